package ru.dalrelin.jxt.iface;

import java.util.HashMap;
import java.util.Vector;

/**
 * Интервалы тарифов в порядке поступления.
 */
class FareIntervals extends Vector {

    public FareIntervals() {
        super();
    }

    /**
     * Throws on an interval with an unknown fare, with no row or seat number, with its end before
     * its begin, or with seat numbers that overlap a stored interval of the same row and letter.
     * Otherwise stores it.
     */
    public void AddNewInterval(FareInterval Value, HashMap fareHashMap) throws Exception {
        if (fareHashMap == null || fareHashMap.get(Value.ida) == null)
            throw new Exception("Ошибка разбора интервала тарифа: неизвестный тариф " + Value.ida);
        if (Value.rowPos <= 0 || Value.colPosBegin <= 0)
            throw new Exception("Ошибка разбора интервала тарифа: в ряду " + Value.rowPos + " есть места без номеров");
        if (Value.colPosBegin > Value.colPosEnd)
            throw new Exception("Ошибка разбора интервала тарифа: в ряду " + Value.rowPos +
                                " начало интервала " + Value.colPosBegin + " больше конца " + Value.colPosEnd);
        for (int i = 0; i < elementCount; i++) {
            FareInterval Interval = (FareInterval) elementAt(i);
            if (Interval.rowPos == Value.rowPos && Interval.Letter.equals(Value.Letter) &&
                Interval.colPosBegin <= Value.colPosEnd && Value.colPosBegin <= Interval.colPosEnd)
                throw new Exception("Ошибка разбора интервала тарифа: в ряду " + Value.rowPos +
                                    " есть пересечение по номерам мест: " + Interval.colPosBegin + "/" + Value.colPosBegin);
        }
        addElement(Value);
    }

    /**
     * Splits each salon row into runs of visible seats with the same fare, row number and letter,
     * numbered one by one, as JXTsector.setfareSeatsData reads them back. Seats whose fare is not
     * in fareHashMap (no fare assigned) are left out.
     */
    public void createIntervals(TSalon Salon, HashMap fareHashMap) throws Exception {
        for (int row = 1; row <= Salon.getRowsCount(); row++) {
            for (int col = 1; col <= Salon.getLinesCount(); ) {
                Place first_pl = Salon.getPlace(col, row);
                if (!first_pl.FVisible || !TInterval.isStatusPlace(first_pl.getStatus()) ||
                    fareHashMap.get(Integer.valueOf(first_pl.fare)) == null) {
                    col++;
                    continue;
                }
                int Count = 1;
                while (col + Count <= Salon.getLinesCount()) {
                    Place pl = Salon.getPlace(col + Count, row);
                    if (!pl.FVisible || !TInterval.isStatusPlace(pl.getStatus()) || pl.fare != first_pl.fare ||
                        pl.rowPos != first_pl.rowPos || !pl.Letter.equals(first_pl.Letter) ||
                        pl.colPos != first_pl.colPos + Count)
                        break;
                    Count++;
                }
                AddNewInterval(new FareInterval(Integer.valueOf(first_pl.fare), first_pl.rowPos,
                                                first_pl.colPos, first_pl.colPos + Count - 1, first_pl.Letter), fareHashMap);
                col += Count;
            }
        }
    }
}
