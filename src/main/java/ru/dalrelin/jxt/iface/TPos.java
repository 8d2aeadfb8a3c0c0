/*
 * Pairs a Line and a Row; the empty constructor leaves both zero.
 */
package ru.dalrelin.jxt.iface;

class TPos {
    public int Line;
    public int Row;
    public TPos(int ALine, int ARow) {
        Line = ALine;
        Row = ARow;
    }
    public TPos() {}
}
