/*
 * Holds one run of places: grid row and column, screen position, seat count, status, letter, sale
 * flag and seat length. One constructor reads these from a JXTstruct by coercing each named field
 * to INTEGER or STRING and unboxing the result. The other constructor copies the given values.
 * Position and notInSale are read only for statuses that isStatusPlace accepts.
 */
package ru.dalrelin.jxt.iface;

import java.text.ParseException;

import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTvalue;

/**
 * Interval of places read from a JXTstruct
 *
 */
class TInterval {
    // Field, Property names
    public static final String ROW_PROPERTY             = "row";
    public static final String COL_PROPERTY             = "col";
    public static final String ROWPOS_PROPERTY          = "rowPos";
    public static final String COLPOS_PROPERTY          = "colPos";
    public static final String SEATCOUNT_PROPERTY       = "count";
    public static final String STATUS_PROPERTY          = "status";
    public static final String LETTER_PROPERTY          = "letter";
    public static final String NOTINSALE_PROPERTY       = "notInSale";
    public static final String SEATLEN_PROPERTY         = "seatLen";

    public static final String SALE_PROPERTY         = "sale";
    public static final String DISCOUNT_PROPERTY      = "discount";
    public static final String DISCOUNTCOLOR_PROPERTY      = "color";
    public static final String SELECTED_PROPERTY      = "selected";

    public static final int NAMEROWLEN = 3;

    public int Col;
    public int Row;
    public int ColPos;
    public int RowPos;
    public int Count;
    public String Status;
    public String Letter;
    public boolean notInSale;
    public int SeatLen;

    public boolean row_print;


        public static final boolean isStatusPlace(String Status) {
                // Only the first character is tested, so Status must be non-empty; charAt(0)
                // throws on an empty string.
                switch (Status.charAt(0)) {
                        case 'К':
                        case 'С':
                        case 'О':
                        case 'Д': return true;
                }
                return false;
        }


    public TInterval(JXTstruct StructInterval) {
        JXTfield field;

            field = (JXTfield)StructInterval.getObject(ROW_PROPERTY);
            try {
                // Each integer field is coerced in place and then read as a Long. A coercion
                // failure is rethrown as IllegalArgumentException with the parse error as its
                // cause, aborting construction.
                field.setType("", JXTvalue.INTEGER, "");
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
            this.Row = ((Long)field.getValue().getValue()).intValue();

            field = (JXTfield)StructInterval.getObject(COL_PROPERTY);
            try {
                field.setType("", JXTvalue.INTEGER, "");
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
            this.Col = ((Long)field.getValue().getValue()).intValue();


            field = (JXTfield)StructInterval.getObject(STATUS_PROPERTY);
            try {
                // A STRING coercion failure is only printed to stderr, so construction continues
                // and the following cast uses whatever value the field holds.
                field.setType("", JXTvalue.STRING, "");
            } catch (ParseException ex) {
                System.err.println(ex);
            }
            this.Status = (String) field.getValue().getValue();


            // Status has to be read before this branch, because it decides whether rowPos, colPos
            // and notInSale are looked up at all. For other statuses those fields are not required
            // and are set to 0, 0 and false.
            if (isStatusPlace(Status)){
                field = (JXTfield)StructInterval.getObject(ROWPOS_PROPERTY);
                try {
                    field.setType("", JXTvalue.INTEGER, "");
                } catch (ParseException ex) {
                    throw new IllegalArgumentException(ex);
                }
                this.RowPos = ((Long)field.getValue().getValue()).intValue();

                field = (JXTfield)StructInterval.getObject(COLPOS_PROPERTY);
                try {
                    field.setType("", JXTvalue.INTEGER, "");
                } catch (ParseException ex) {
                    throw new IllegalArgumentException(ex);
                }
                this.ColPos = ((Long)field.getValue().getValue()).intValue();


                    field = (JXTfield)StructInterval.getObject(NOTINSALE_PROPERTY);
                    try {
                        field.setType("", JXTvalue.INTEGER, "");
                    } catch (ParseException ex) {
                        throw new IllegalArgumentException(ex);
                    }
                    // Only the exact value 1 gives true; 0, 2 or -1 all give false.
                    this.notInSale = "1".equals(String.valueOf(((Long)field.getValue().getValue()).intValue()));

            } else {
                this.RowPos = 0;
                this.ColPos = 0;
                this.notInSale=false;
            }




            // count, letter and seatLen are read for every status.
            field = (JXTfield)StructInterval.getObject(SEATCOUNT_PROPERTY);
            try {
                field.setType("", JXTvalue.INTEGER, "");
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
            this.Count = ((Long)field.getValue().getValue()).intValue();


            field = (JXTfield)StructInterval.getObject(LETTER_PROPERTY);
            try {
                field.setType("", JXTvalue.STRING, "");
            } catch (ParseException ex) {
                System.err.println(ex);
            }
            this.Letter = (String) field.getValue().getValue();

            field = (JXTfield)StructInterval.getObject(SEATLEN_PROPERTY);
            try {
                field.setType("", JXTvalue.INTEGER, "");
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
            this.SeatLen = ((Long)field.getValue().getValue()).intValue();

    }

    /**
     * Values are stored as given, with no checks. row_print is left false, both here and in the
     * struct constructor.
     */
    public TInterval(int ACol,
       int ARow,
       int AColPos,
       int ARowPos,
       int ACount,
       String AStatus,
       String ALetter,
       boolean AnotInSale, int ASeatLen) {
      Col = ACol;
      Row = ARow;
      ColPos = AColPos;
      RowPos = ARowPos;
      Count = ACount;
      Status = AStatus;
      Letter = ALetter;
      notInSale = AnotInSale;
      SeatLen = ASeatLen;
    }
 }
