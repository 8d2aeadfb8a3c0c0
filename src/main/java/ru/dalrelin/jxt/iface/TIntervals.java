/*
 * Builds and validates a Row-sorted list of seat intervals for a salon grid, and renders row-label
 * and column strings from it. createIntervals scans the salon's visible places into runs. Each run
 * goes through AddNewInterval on a scratch list, which throws on overlaps or mismatched row
 * numbers, and is then appended here. AddNewInterval also keeps the list ordered by Row, chooses
 * which interval in each Row prints its label, and tracks max_col. getRows and getLines turn that
 * state into text.
 */
package ru.dalrelin.jxt.iface;

import java.util.Vector;

class TIntervals extends Vector {
    /**
     * Exclusive right edge of the widest interval, computed as Col + Count * SeatLen; for example
     * Col 2, Count 3, SeatLen 2 gives 8.
     */
    private int max_col = 0;

    public TIntervals() {
        super();
    }
    /**
     * Checks Value against every stored interval and throws with a row-specific message on any
     * conflict. It then inserts Value before the first interval with a larger Row, so the list
     * stays sorted by Row and a new interval lands after existing ones of the same Row. Salon is
     * used only to give readable row names in errors.
     */
    public void AddNewInterval(TInterval Value, TSalon Salon) throws Exception {
        TInterval Interval;
        int Index;
        Index = -1;
        Value.row_print = true;
        for (int i = 0; i < elementCount; i++) {
            if(Value.ColPos <= 0 && TInterval.isStatusPlace(Value.Status)) {
                if (Salon == null) {
                    throw new Exception("Ошибка разбора интервала: в ряду " + Value.Row + " есть места без номеров");
                } else {
                    throw new Exception("Ошибка разбора интервала: в ряду " + Salon.getNameRow(Value.Row) + " есть места без номеров");
                }
            }
            if(Value.RowPos <= 0 && TInterval.isStatusPlace(Value.Status)) {
                if (Salon == null) {
                    throw new Exception("Ошибка разбора интервала: в ряду " +
                                        Value.Row + " есть места без номеров ряда");
                } else {
                    throw new Exception("Ошибка разбора интервала: в ряду " +
                                        Salon.getNameRow(Value.Row) + " есть места без номеров ряда");
                }
            }
            Interval = (TInterval) elementAt(i);
            if(TInterval.isStatusPlace(Value.Status) && TInterval.isStatusPlace(Interval.Status) &&
               (Interval.Row == Value.Row) &&
               (Interval.RowPos != Value.RowPos))
            {
                if (Salon == null) {
                    throw new Exception ("Ошибка разбора интервала: в координатном ряду " +
                                         new Integer(Interval.Row).toString() +
                                         " есть места с разными номерами рядов");
                } else {
                    throw new Exception ("Ошибка разбора интервала: в одном ряду " +
                                         Salon.getNameRow(Interval.Row) + " есть места с разными номерами рядов");
                }
            }
            // Grid overlap within one Row: an interval covers Col to Col + (Count - 1) * SeatLen.
            // A stored Col 2, Count 3, SeatLen 2 spans 2..6, so a new interval at Col 5 collides.
            if (Interval.Row == Value.Row &&
              (Interval.Col <= Value.Col &&
               Interval.Col + (Interval.Count - 1) * Interval.SeatLen >= Value.Col ||
               Interval.Col >= Value.Col &&
               Interval.Col <= Value.Col + (Value.Count - 1) * Value.SeatLen)) {
                if (Salon == null) {
                    throw new Exception("Ошибка разбора интервала: в координатном ряду " +
                                        new Integer(Interval.Row).toString() + " есть пересечение по координатной сетке");
                } else {
                    throw new Exception("Ошибка разбора интервала: в ряду " +
                                         Salon.getNameRow(Interval.Row) +
                                         " есть пересечение по координатам мест");
                }
            }
            // Seat-number overlap: for seat intervals with the same RowPos and Letter, numbers run
            // from ColPos to ColPos + Count - 1. Any shared number is rejected, even when the two
            // intervals sit in different grid Rows.
            if((TInterval.isStatusPlace(Value.Status)) && (TInterval.isStatusPlace(Interval.Status)) &&
               (Interval.RowPos == Value.RowPos) &&
               (Interval.Letter.equals(Value.Letter)) &&
              (Interval.ColPos <= Value.ColPos &&
               Interval.ColPos + Interval.Count - 1 >= Value.ColPos ||
               Interval.ColPos >= Value.ColPos &&
               Interval.ColPos <= Value.ColPos + Value.Count - 1)) {
                if (Salon == null) {
                    throw new Exception("Ошибка разбора интервала: в координатном ряду " +
                                        Interval.Row + " есть пересечение по номерам мест: " +
                                        Interval.ColPos + "/" + Value.ColPos);
                } else {
                    throw new Exception("Ошибка разбора интервала: в ряду " +
                                        Salon.getNameRow(Interval.Row) +
                                        " есть пересечение по номерам мест");
                }
            }
            if (Index == -1) {
                if (Value.Row < Interval.Row) {
                    Index = i;
                }
            }
            // Keeps one label per Row and prefers a numbered one. An equal RowPos drops Value's
            // label, and a numbered Value takes the label from an unnumbered stored interval. An
            // unnumbered Value loses to a numbered stored one, while two different numbered
            // intervals both keep their labels.
            if (Value.row_print && Interval.row_print) {
                if (Interval.Row == Value.Row) {
                    if (Interval.RowPos == Value.RowPos) {
                        Value.row_print = false;
                    } else {
                        if (Value.RowPos > 0 && Interval.RowPos == 0) {
                            Interval.row_print = false;
                        } else {
                            Value.row_print = Value.RowPos > 0 || Interval.RowPos == 0;
                        }
                    }
                }
            }
        }
        if (max_col < (Value.Col + Value.Count * Value.SeatLen)) {
            max_col = (Value.Col + Value.Count * Value.SeatLen);
        }
        if (Index==-1) {
            super.addElement(Value);
        } else {
            insertElementAt(Value, Index);
        }
    }
    public int getMaxLine() {
        return max_col;
    }
    public int getMaxRow() {
        // Relies on the Row ordering, so this is the largest Row; Vector.lastElement throws
        // NoSuchElementException when the list is empty.
        return ((TInterval)lastElement()).Row;
    }
    /**
     * Emits a label for each interval whose row_print is set, in list order, with a '-  ' filler
     * for each skipped Row since the previous label. Labels at Rows 2 and 5 put two fillers
     * between them, for Rows 3 and 4.
     */
    public String getRows() {
        String Value = "";
        TInterval PriorInterval = null;
        for (int i = 0; i < elementCount; i++) {
            TInterval Interval = (TInterval) elementAt(i);
            if (Interval.row_print) {
                int priorrow;
                if (PriorInterval == null) {
                    priorrow = 0;
                } else {
                    priorrow = PriorInterval.Row + 1;
                }
                for (int j = priorrow; j < Interval.Row; j++) {
                    Value = Value + "-  ";
                }
                // Right-aligns to TInterval.NAMEROWLEN using the digit count of RowPos; for 0 the
                // length of "0" matches the one-character '-'.
                int len = String.valueOf(Interval.RowPos).length();
                for (int j = len; j < TInterval.NAMEROWLEN; j++) {
                    Value = Value + " ";
                }
                if(Interval.RowPos > 0) {
                    Value = Value + String.valueOf(Interval.RowPos);
                } else {
                    Value = Value + "-";
                }
                PriorInterval = Interval;
            }
        }
        return Value;
    }
    public String getLines() {
        String Value = "";
        for (int i = 0; i < max_col; i++) {
            Value = Value + " ";
        }
        return Value;
    }
    /**
     * Rebuilds intervals row by row and skips rows named empty or "=". Salon places are addressed
     * from 1, hence col + 1 and row + 1, while intervals store Col and Row from 0.
     */
    public void createIntervals(TSalon Salon) throws Exception {
        // validation-only copy: intervals are checked against it before being added here
        TIntervals tmp;
        tmp = new TIntervals();
        for (int row = 0; row < Salon.getRowsCount(); row++) {
            String RowName = Salon.getNameRow(row);
            if ("".equals(RowName) || "=".equals(RowName)) {
                continue;
            }
            for (int col = 0; col < Salon.getLinesCount(); ) {
                Place pl = Salon.getPlace(col + 1, row + 1);
                if (!pl.FVisible) {
                    col++;
                    continue;
                }
                Place first_pl = pl;
                int Count = 0;
                // A run grows while places stay visible with the same status, Letter and seatLen.
                // Seat places must also share rowPos and notInSale, and their colPos must step by
                // seatLen per cell: a first colPos of 10 with seatLen 2 accepts 10, 12, 14.
                while (pl.FVisible && pl.getStatus().equals(first_pl.getStatus()) && pl.Letter.equals(first_pl.Letter) && pl.seatLen == first_pl.seatLen &&
                       ( TInterval.isStatusPlace(pl.getStatus()) && pl.rowPos == first_pl.rowPos && pl.colPos == first_pl.colPos + Count*first_pl.seatLen && pl.notInSale == first_pl.notInSale ||
                         !TInterval.isStatusPlace(pl.getStatus()) )
                       ) {
                    Count++;
                    // Stops at the line end, so getPlace is never asked for a column past
                    // getLinesCount.
                    if (Count + col >= Salon.getLinesCount()) {
                        break;
                    }
                    pl = Salon.getPlace(col + 1 + Count, row + 1);
                }
                int RowPos, ColPos;
                String Letter;
                boolean NIS;
                if(TInterval.isStatusPlace(first_pl.getStatus())) {
                    RowPos = first_pl.rowPos;
                    ColPos = first_pl.colPos;
                    Letter = first_pl.Letter;
                    NIS = first_pl.notInSale;
                } else {
                    RowPos = 0;
                    ColPos = 0;
                    Letter = "";
                    NIS = true;
                }
                TInterval Interval = new TInterval(col, row, ColPos, RowPos, Count, first_pl.getStatus(), Letter, NIS, first_pl.seatLen);
                // The same TInterval object goes into both lists, so the row_print flags set by
                // tmp are the ones getRows reads here. max_col is copied from tmp because
                // addElement bypasses AddNewInterval's bookkeeping.
                tmp.AddNewInterval(Interval,Salon);
                addElement(Interval);
                max_col = Math.max(max_col, tmp.getMaxLine());
                col += Count;
            }
        }
    }
}
