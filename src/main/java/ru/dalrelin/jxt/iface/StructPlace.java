/*
 * Plain data holder for one place, with public fields only and no methods or constructors. Every
 * field starts at the Java default: 0, false or null.
 */
package ru.dalrelin.jxt.iface;

/**
 * State of a single place
 *
 */
class StructPlace  {
    public int Col;
    public int Row;
    public int ColPos;
    public int RowPos;
    public int SeatLen;
    public String Letter;
    public boolean FSelected;
    public String Status;
    public String Sale;
    public boolean NotInSale;
    public int Fare;
    public int Discount;

    public boolean row_print;

}
