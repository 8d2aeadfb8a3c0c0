/*
 * Holds a Lines string and a Rows string as plain public fields.
 */
package ru.dalrelin.jxt.iface;

class TLinesRows {
    public String Lines;
    public String Rows;
}
