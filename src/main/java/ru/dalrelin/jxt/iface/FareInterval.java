/*
 * Holds one fare interval and is built in one of two ways. One constructor reads each field from a
 * parsed struct. The other takes the values directly, as FareIntervals.createIntervals does when
 * it groups seats into runs.
 */
package ru.dalrelin.jxt.iface;

import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTvalue;

/**
 * Интервал тарифа: места colPosBegin..colPosEnd с литерой Letter в ряду rowPos имеют тариф ida.
 * Читается под теми же именами, под которыми его пишет JXTsector.createFareMap.
 */
class FareInterval {
    // Field names
    public static final String FARE_PROPERTY            = "fare";
    public static final String ROWPOS_PROPERTY          = "rowPos";
    public static final String COLPOSBEGIN_PROPERTY     = "colPosBegin";
    public static final String COLPOSEND_PROPERTY       = "colPosEnd";
    public static final String LETTER_PROPERTY          = "letter";

    public Integer ida;
    public int rowPos;
    /**
     * Both bounds are inclusive: FareIntervals counts 3..7 and 7..9 in the same row and letter as
     * overlapping.
     */
    public int colPosBegin;
    public int colPosEnd;
    public String Letter;

    /**
     * Fare.getValue converts each field and throws IllegalArgumentException on text that does not
     * parse; integers arrive as Long and are narrowed with intValue.
     */
    public FareInterval(JXTstruct StructInterval) {
        this.ida = Integer.valueOf(((Long)Fare.getValue(StructInterval, FARE_PROPERTY, JXTvalue.INTEGER)).intValue());
        this.rowPos = ((Long)Fare.getValue(StructInterval, ROWPOS_PROPERTY, JXTvalue.INTEGER)).intValue();
        this.colPosBegin = ((Long)Fare.getValue(StructInterval, COLPOSBEGIN_PROPERTY, JXTvalue.INTEGER)).intValue();
        this.colPosEnd = ((Long)Fare.getValue(StructInterval, COLPOSEND_PROPERTY, JXTvalue.INTEGER)).intValue();
        this.Letter = (String)Fare.getValue(StructInterval, LETTER_PROPERTY, JXTvalue.STRING);
    }

    /**
     * Nothing is checked here; FareIntervals.AddNewInterval rejects unknown fares, non-positive
     * row or begin numbers, and an end before its begin.
     */
    public FareInterval(Integer Aida, int ArowPos, int AcolPosBegin, int AcolPosEnd, String ALetter) {
        ida = Aida;
        rowPos = ArowPos;
        colPosBegin = AcolPosBegin;
        colPosEnd = AcolPosEnd;
        Letter = ALetter;
    }
}
