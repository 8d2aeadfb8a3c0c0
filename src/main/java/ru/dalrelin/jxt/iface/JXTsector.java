/*
 * Shows the seat map of one sector as a Swing component built on TSalonList, and lets the user
 * edit its layout, assign fares or pick seats for sale, depending on the editable flag and the
 * mode property. Data arrives through setAnswer, which applies dynamic properties and passes the
 * received object to setData. setData loads fares first, then either the seat layout (with default
 * and per-interval fares) or the sale state, and then builds the popup menu for the current mode.
 * Menu actions go through doPlaces, which walks the selected places of each enabled salon and
 * either edits each one or opens a dialog for the first one found. collect writes the result into
 * a DOM document as layout intervals, fare intervals, selected seats or discount changes, chosen
 * by the same editable flag and Salonsmode that the loading steps use.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ToolTipManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
* <p>Компонент "зал".</p>
**/

public class JXTsector extends TSalonList implements DataWidget, DataProcessor {
    // Source - константы
    private static final String SalonMode = "mode";
    /**
     * Property keys looked up in this.properties by setData; each value is a Path into the
     * received data object. seatsSource points at the array of layout intervals and is read only
     * outside sale mode.
     */
    private static final String seatsSource = "seatsSource";
    /**
     * Array of fares, read whenever the sector is not editable and before the seat or sale data,
     * so that later steps can look fares up by id.
     */
    private static final String fareSource = "fareSource";
    /**
     * Struct naming the fare given to every seat by default; it is applied to the newly built
     * salon before the fare intervals, which then override it.
     */
    private static final String DefaultfareSource = "defaultSource";
    /**
     * Array of fare intervals that bind fares to runs of numbered seats; applied last, after the
     * default fare.
     */
    private static final String fareSeatsSource = "fareSeatsSource";
    /**
     * Array of per-seat sale records, the only source read in sale mode.
     */
    private static final String saleSource = "saleSource";

    /**
     * These labels are also action commands: each ActionListener compares getActionCommand with
     * these strings to choose the action code, so the text shown and the dispatch depend on each
     * other.
     */
    public static final String DO_ADD_PLACES = "Вставить места";
    public static final String DO_INSERT_ROWS = "Вставить ряд мест";
    public static final String DO_INSERT_LINES = "Вставить линию мест";
    public static final String DO_DELETE_PLACES = "Удалить места";
    public static final String DO_DELETE_ROWS = "Удалить ряд мест";
    public static final String DO_DELETE_LINES = "Удалить линию мест";
    public static final String DO_PROPERTY_PLACE = "Свойства места";
    public static final String DO_NUMBER_ROW = "Номер ряда";
    public static final String DO_RECALC_NUMPLACE = "Пронумеровать места";
    public static final String DO_MOVE_ROW = "Сдвиг ряда";
    public static final String DO_CLEAR_FARE = "ОЧИСТИТЬ ТАРИФНУЮ СХЕМУ";
    public static final String DO_BIG_SALON = "УВЕЛИЧИТЬ СХЕМУ";
    public static final String DO_SMALL_SALON = "УМЕНЬШИТЬ СХЕМУ";
    public static final String DO_CLEAR_DISCOUNT = "Удалить скидки";

    /**
     * Action codes passed to doPlaces. A command that matches no label leaves the code at
     * _DO_NOTHING_, which hits no switch case, so doPlaces only deselects the selected places.
     */
    public static final int _DO_NOTHING_ = 0;
    public static final int _DO_ADD_PLACES_ = 1;
    public static final int _DO_INSERT_ROWS_ = 2;
    public static final int _DO_INSERT_LINES_ = 3;
    public static final int _DO_PROPERTY_PLACE_ = 4;
    public static final int _DO_NUMBER_ROW_ = 5;
    public static final int _DO_RECALC_NUMPLACE_ = 6;
    public static final int _DO_MOVE_ROW_ = 7;

    /**
     * These codes are only compared for equality in doPlaces and the listeners, so the gaps
     * between the numeric ranges have no effect in this class.
     */
    public static final int _DO_DELETE_PLACES_ = 101;
    public static final int _DO_DELETE_ROWS_ = 102;
    public static final int _DO_DELETE_LINES_ = 103;
    public static final int _DO_FARE_PLACE_ = 200;
    public static final int _DO_CLEAR_FARE_ = 2001;
    public static final int _DO_BIG_SALON_ = 3000;
    public static final int _DO_SMALL_SALON_ = 3001;
    public static final int _DO_DISCOUNT_PLACE_ = 4000;
    public static final int _DO_CLEAR_DISCOUNT_ = 5000;

    /**
     * Values of Salonsmode. setMode maps the property value "fare" to fareMode and "sale" to
     * saleMode; any other value, including null, gives viewMode.
     */
    public static final int viewMode = 0;
    public static final int fareMode = 1;
    public static final int saleMode = 2;

    /**
     * Takes the id and focus attributes from the element; properties, data and menu items arrive
     * later through setAnswer and setData.
     */
    public JXTsector(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
        super();
        this.parent = parent;
        this.isSlaveForm = isSlaveForm;
        this.id = element.getAttribute("id");
        try {
            this.focus = Integer.parseInt(element.getAttribute("focus"));
        } catch(NumberFormatException e) {
            // A missing or non-numeric focus attribute makes parseInt throw, so focus falls back
            // to -1.
            this.focus = -1;
        }
        // Изображения мест по статусам
        this.setImage("К", InterfaceUtils.createImageIcon("/icons/place.gif", ""));
        // Each place status letter gets its own icon, keyed by the same letters that
        // Place.getStatus returns and setStatus receives elsewhere in this class.
        this.setImage("Т", InterfaceUtils.createImageIcon("/icons/brickplace.gif", ""));
        this.setImage("Л", InterfaceUtils.createImageIcon("/icons/stairplace.gif", ""));
        this.setImage("С", InterfaceUtils.createImageIcon("/icons/chairplace.gif", ""));
        this.setImage("Д", InterfaceUtils.createImageIcon("/icons/sofaplce.gif", ""));
        this.setImage("О", InterfaceUtils.createImageIcon("/icons/foldchairplace.gif", ""));
        this.setImage("Р", InterfaceUtils.createImageIcon("/icons/repairplace.gif", ""));
        this.setOpaque(true);

        // The popup menu that the set...ActionMenu methods refill comes from the enclosing
        // container, which must be a JXTMenuContainer for this cast to succeed; with no container
        // MN is not assigned here.
        JXTMenuContainer MC = (JXTMenuContainer)this.getParentContainer();
        if (MC != null)
            this.MN = MC.getPopupMenu();
    }

    // ДОБАВИТЬ РЯД В ВИДЕ МЕСТ (ARow, ALine - индексы ряда места)
    public void addRow(int ARow, int ALine, boolean insertRow) {
        // Opens the add-rows dialog and inserts rows of places. With insertRow the new rows go
        // below row ARow, the count defaults to the height of the selected block and the number
        // proposed is ARow's. Otherwise they go above the first row, numbered one more than it.
        // Rows named "=" or "-" count as unnumbered, so the proposed name becomes empty.
        JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
        TDialogEdit DialogEdit = new TDialogEdit(JF, "Добавить ряды мест",true);
        Point p = this.getLocationOnScreen();
        String Name;

        if (insertRow) Name = Salon.getNameRow(ARow - 1);
        else if (Salon.getRowsCount() > 0) Name = Salon.getNameRow(0);
        else Name = "0";
        if (Name.equals("=") || Name.equals("-")) Name = "";
        // Adding at the top proposes the first row's number plus one; a non-numeric row name makes
        // the Integer constructor throw NumberFormatException here.
        if (!insertRow && Name.length() > 0) Name = Integer.toString((new Integer(Name)).intValue() + 1);
        int LastRow = ARow;
        // The default row count is the height of the selected block that starts at ARow, so a
        // selection spanning rows 3 to 5 proposes 3.
        if (insertRow) LastRow = this.getLastSelectedRow(ARow, ALine);
        String rowCount = new Integer(LastRow - ARow + 1).toString();
        // Dialog fields in order: row number, row count, places per row (the current line count),
        // number of the first place, and a flag where "1" renumbers the rows above. The dialog
        // returns 1 on confirmation and writes the edited values back into this array.
        String[] Param = new String[]{Name, rowCount, Integer.toString(this.Salon.getLinesCount()), "1", "1"};

        if (DialogEdit.addRowShow(p.x + this.FWidth/2, p.y + this.FHeight/2, Param, Salon.getNameRows(), this.Salon.getLinesCount(), ARow) == 1) {
            int RowNum;
            // An empty row number becomes -1, which keeps the new places invisible because their
            // visibility below requires RowNum > 0.
            if ("".equals(Param[0])) RowNum = -1;
            else RowNum = (new Integer(Param[0])).intValue();
            int RowsCount = (new Integer(Param[1])).intValue();
            int PlacesCount = (new Integer(Param[2])).intValue();
            int PlaceFirst = (new Integer(Param[3])).intValue();
            // проверим на количество мест в ряду
            if (PlacesCount > this.Salon.getLinesCount()) {
                int LinesCount = PlacesCount - this.Salon.getLinesCount();
                for (int i = 0; i < LinesCount; i++)
                    this.addLine(0, false, false, true);
            }
            int Line;
            int Row;
            for(int j = 0; j < RowsCount; j++) {
                Place newpl;
                Place oldpl;
                // Adding one place per line at index 0 pushes every existing row down by one; the
                // copy loop below moves rows 1..ARow back up, which leaves row ARow+1 free for the
                // new row.
                for(Line = 1; Line <= this.Salon.getLinesCount(); Line++) this.Salon.InsertPlace(0, true);
                if (!insertRow) {
                    // Top insertion: the row value goes first and ARow is reset to 0 on every
                    // pass, so each further row lands above the previous one while RowNum grows.
                    // With a first row numbered 5 and two new rows, the top becomes 7, 6, 5.
                    this.Salon.insertRow(new Integer(RowNum), 0);
                    ARow = 0;
                }
                else {
                    // Middle insertion: the value goes at zero-based index ARow, directly under
                    // the clicked row.
                    this.Salon.insertRow(new Integer(RowNum), ARow);
                    // перенумеровать предыдущие ряды
                    if ("1".equals(Param[4])) {
                        // Renumbering adds one to every numbered row at or above the clicked row.
                        // Example: rows 5,4,3,2,1, click row 3, insert one row named 3. The new
                        // row becomes row 4 and the upper rows become 6,5,4, giving 6,5,4,3,2,1.
                        // Rows with a value of zero or less are left alone.
                        for(int i = ARow - 1; i >= 0; i--) {
                            int  Value = ((Integer)this.Salon.getRowValue(i)).intValue();
                            if (Value > 0) this.Salon.setRowValue(new Integer(Value + 1), i);
                        }
                    }
                }
                for(Line = 1; Line <= this.Salon.getLinesCount(); Line++)
                    for(Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
                        newpl = this.Salon.getPlace(Line, Row);
                        // Rows above the new one copy back the content that the insertion shifted
                        // down; rowPos is taken from the row values, which may just have been
                        // renumbered.
                        if (Row <= ARow) {
                            oldpl = this.Salon.getPlace(Line, Row + 1);
                            newpl.colPos = oldpl.colPos;
                            newpl.FColor = oldpl.FColor;
                            newpl.FVisible = oldpl.FVisible;
                            newpl.Letter = oldpl.Letter;
                            newpl.notInSale = oldpl.notInSale;
                            newpl.rowPos = ((Integer)this.Salon.getRowValue(Row - 1)).intValue();
                            newpl.seatLen = oldpl.seatLen;
                            newpl.setStatus(oldpl.getStatus());
                        }
                        // Every place loses its selection, because the shift would otherwise leave
                        // selection flags on the wrong places.
                        newpl.FSelected = false;
                    }
                // The new row is reset to plain places of status "К", numbered from PlaceFirst:
                // with PlaceFirst 1 and 4 lines the numbers are 1,2,3,4.
                for(Line = 1; Line <= this.Salon.getLinesCount(); Line++) {
                    newpl = this.Salon.getPlace(Line, ARow + 1);
                    newpl.colPos = PlaceFirst + Line - 1;
                    newpl.FColor = null;
                    newpl.FSelected = false;
                    // Places beyond the requested count per row, or in an unnumbered row, stay
                    // invisible.
                    newpl.FVisible = ( (PlacesCount >= Line) && (RowNum > 0) );
                    newpl.setStatus("К");
                    newpl.Letter = "";
                    newpl.notInSale = false;
                    newpl.rowPos = RowNum;
                    newpl.seatLen = 1;
                }
                // Each later pass inserts below the row just added. In the middle case RowNum
                // stays fixed, because the rows above are renumbered instead.
                ARow++;
                if (!insertRow) RowNum++;
            }
            this.Salon.clearAllSelected();
        }
    }

    /**
     * Adds one place at the start or end of every row and registers a blank column name. Places
     * are stored row by row, so the insertion index advances by the old width plus one, which is
     * the new width. For 3 rows of 2 lines added at the end, the places go to indices 2 and 5, and
     * AddPlace puts the last one at 8.
     */
    private void addLine(boolean end, boolean Visible) {
        int Index;
        if (end) Index = this.Salon.getLinesCount();
        else Index = 0;
        int Row;
        Place pl;
        int RowPos;
        // место вставляется в каждый ряд, кроме последнего
        for(Row = 1; Row < this.Salon.getRowsCount(); Row++) {
            RowPos = ((Integer)this.Salon.getRowValue(Row - 1)).intValue();
            // Unnumbered rows carry zero or negative values, and a place's rowPos is kept
            // non-negative, so the value is clamped to 0.
            if (RowPos < 0) RowPos = 0;
            pl = this.Salon.InsertPlace(Index, Visible);
            pl.rowPos = RowPos;
            Index += this.Salon.getLinesCount() + 1;
        }
        // The last row's place is handled separately: at the end it is appended, and at the start
        // it goes to the index the loop reached.
        if (end) pl = this.Salon.AddPlace(Visible);
        else pl = this.Salon.InsertPlace(Index, Visible);
        if (this.Salon.getRowsCount() > 0) RowPos = ((Integer)this.Salon.getRowValue(this.Salon.getRowsCount() - 1)).intValue();
        else RowPos = 0;
        if (RowPos < 0) RowPos = 0;
        pl.rowPos = RowPos;
        // The line count changes only here, after all places were inserted, so the loop above
        // worked with a constant width.
        if (end) this.Salon.insertLine(" ", this.Salon.getLinesCount());
        else this.Salon.insertLine(" ", 0);
        this.Salon.clearAllSelected();
    }

    private void addLineEnd(boolean Visible) {
        this.addLine(true, Visible);
    }

    private void addLineBegin(boolean Visible) {
        this.addLine(false, Visible);
    }

    /**
     * Opens a gap at line ALine of every row: it appends an invisible column, then shifts every
     * place right of ALine by one. ALine 0 means the end. With recalc, the shifted seats' numbers
     * go up by one and the new place is numbered after the nearest visible place to its left.
     * Without recalc, only its colPos is cleared and it keeps the attributes it had before the
     * shift.
     */
    public void addLine(int ALine, boolean insertLine, boolean Visible, boolean recalc) {
        this.addLineEnd(Visible);
        // ALine - индекс линии мест
        if (ALine == 0) ALine = this.Salon.getLinesCount();
        int  Line;
        int  Row;
        Place newpl;
        Place oldpl;
        // Walking from the right end leftwards reads each source before it is overwritten.
        for(Row = 1; Row <= this.Salon.getRowsCount(); Row++)
            for(Line = this.Salon.getLinesCount(); Line > 1; Line--) {
                 newpl = this.Salon.getPlace(Line, Row);
                 if (Line > ALine) {
                    oldpl = this.Salon.getPlace(Line -1, Row);
                    newpl.colPos = oldpl.colPos;
                    // Example: a row numbered 1,2,3,4 with ALine 3 becomes 1,2,_,4,5 here, and the
                    // new place then gets 3.
                    if (newpl.colPos > 0 && recalc) newpl.colPos++;
                    newpl.FColor = oldpl.FColor;
                    newpl.FVisible = oldpl.FVisible;
                    newpl.Letter = oldpl.Letter;
                    newpl.notInSale = oldpl.notInSale;
                    newpl.rowPos = oldpl.rowPos;
                    newpl.seatLen = oldpl.seatLen;
                    newpl.setStatus(oldpl.getStatus());
                 }
                 newpl.FSelected = false;
            }
        for(Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
            newpl = this.Salon.getPlace(ALine, Row);
            newpl.rowPos = ((Integer)this.Salon.getRowValue(Row - 1)).intValue();
            if (newpl.rowPos < 0) newpl.rowPos = 0;
            if (recalc) {
                oldpl = null;
                for(Line = ALine - 1; Line > 0; Line--) {
                   oldpl = this.Salon.getPlace(Line, Row);
                   if (oldpl.FVisible) break;
                }
                // Numbering restarts at 1 when there is nothing visible to the left to continue
                // from.
                if (oldpl == null || (!oldpl.FVisible && Visible)) newpl.colPos = 1;
                else newpl.colPos = oldpl.colPos + 1;
                newpl.FColor = null;
                newpl.FSelected = false;
                // A place shows only when asked for and when it has a positive number.
                newpl.FVisible = Visible && (newpl.colPos > 0);
                newpl.setStatus("К");
                newpl.Letter = "";
                newpl.notInSale = false;
                newpl.seatLen = 1;
            }
            else newpl.colPos = 0;
        }
    }

    // ДОБАВИТЬ ЛИНИЮ В ЗАЛЕ (ALine, ARow - индексы места)
    public void addLine(int ALine, int ARow, boolean insertLine) {
        // Opens the add-lines dialog and inserts that many columns at ALine. The count defaults to
        // the width of the selected block; Param[1] "1" makes the new places invisible and
        // Param[2] "1" renumbers the seats.
        JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
        TDialogEdit DialogEdit = new TDialogEdit(JF,"Добавить линии мест",true);
        Point p = this.getLocationOnScreen();
        int LastLine = ALine;
        if (insertLine) LastLine = this.getLastSelectedLine(ARow, ALine);
        String lineCount = new Integer(LastLine - ALine + 1).toString();
        String[] Param = new String[]{lineCount, "0", "1"};
        if (DialogEdit.addLineShow(p.x + this.FWidth/2, p.y + this.FHeight/2, Param) == 1) {
            int LinesCount = (new Integer(Param[0])).intValue();
            // Each pass inserts at the same ALine, pushing the columns inserted earlier to the
            // right.
            for(int i = 0; i < LinesCount; i++)
                this.addLine(ALine, insertLine, !"1".equals(Param[1]), "1".equals(Param[2]));
            this.Salon.clearAllSelected();
        }
    }

    // СДВИГ РЯДА
    public void moveRow(int ARow, int PosCount, boolean right) {
        // Вставил пустые места
        for(int i = 0; i < PosCount; i++) {
            // Shifts row ARow sideways by PosCount positions. Invisible columns are first added to
            // the whole salon: at the right end for a right move, so only this row moves. For a
            // left move they go at the start, every row moves right, and this row's content is
            // then pulled back by PosCount, so it ends up PosCount positions left of the others.
            if (right) this.addLineEnd(false);
            else this.addLineBegin(false);
        }
        Place newpl, oldpl;
        int Line, diff;
        if (right) {
            Line = this.Salon.getLinesCount();
            diff = -1;
        }
        else {
            Line = 1;
            diff = 1;
        }
        for(int i = 1; i <= this.Salon.getLinesCount() - PosCount; i++) {
            newpl = this.Salon.getPlace(Line, ARow);
            oldpl = this.Salon.getPlace(Line + PosCount*diff, ARow);
            newpl.colPos = oldpl.colPos;
            newpl.FColor = oldpl.FColor;
            newpl.FVisible = oldpl.FVisible;
            // The copy is never selected, so a selected source lowers the salon's selection count.
            if (oldpl.FSelected) Salon.selectedCount--;
            newpl.FSelected = false;
            newpl.setStatus(oldpl.getStatus());
            newpl.Letter = oldpl.Letter;
            newpl.notInSale = oldpl.notInSale;
            newpl.rowPos = oldpl.rowPos;
            newpl.seatLen = oldpl.seatLen;
            Line = Line + diff;
        }
        // After the loop, Line points at the first vacated position; PosCount positions from there
        // are cleared and made invisible.
        for(int i = 0; i < PosCount; i++) {
            oldpl = this.Salon.getPlace(Line + i*diff, ARow);
            oldpl.FVisible = false;
            if (oldpl.FSelected) {
                oldpl.FSelected = false;
                Salon.selectedCount--;
            }
            oldpl.colPos = 0;
        }
    }

    // УДАЛИТЬ РЯД В ВИДЕ МЕСТ (ARow, ALine - индексы места)
    public void deleteRow(int ARow, int ALine) {
        // Opens the delete-rows dialog and removes rows starting at ARow; the count defaults to
        // the height of the selected block. Param[2] "1" lowers by one every row number above ARow
        // that is greater than 1, once per deleted row.
        JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
        TDialogEdit DialogEdit = new TDialogEdit(JF, "Удалить ряды мест",true);
        Point p = this.getLocationOnScreen();
        String Name;
        Name = Salon.getNameRow(ARow - 1);
        if (Name.equals("=") || Name.equals("-")) Name = "";
        int LastRow = this.getLastSelectedRow(ARow, ALine);
        String StrCount = new Integer(LastRow - ARow + 1).toString();
        String[] Param = new String[]{Name, StrCount, "1"};
        if (DialogEdit.deleteRowShow(p.x + this.FWidth/2, p.y + this.FHeight/2, Param, Salon.getNameRows(), ARow) == 1) {
            int RowsCount = (new Integer(Param[1])).intValue();
            for(int j = 0; j < RowsCount; j++) {
                if ("1".equals(Param[2])) {
                    // Example: rows 5,4,3,2,1, delete row 2 with renumbering. Row 1 becomes 4, the
                    // values then shift up and the last row is dropped, leaving 4,3,2,1.
                    for(int i = ARow - 2; i >= 0; i--) {
                        Integer  R = (Integer)this.Salon.getRowValue(i);
                        if (R.intValue() > 1) this.Salon.setRowValue(new Integer(R.intValue() - 1), i);
                    }
                }
                int  Row;
                int  Line;
                Place oldpl;
                // Each pass deletes row ARow by copying rows ARow+1 onward up one step, in
                // ascending order, and dropping the last row; the next pass then deletes the row
                // that moved into ARow.
                for(Line = 1; Line <= this.Salon.getLinesCount(); Line++)
                    for(Row = 1; Row < this.Salon.getRowsCount(); Row++) {
                        oldpl = this.Salon.getPlace(Line, Row);
                        if (Row >= ARow) {
                            Place newpl = this.Salon.getPlace(Line, Row + 1);
                            oldpl.colPos = newpl.colPos;
                            oldpl.FColor = newpl.FColor;
                            oldpl.FSelected = newpl.FSelected;
                            oldpl.FVisible = newpl.FVisible;
                            oldpl.Letter = newpl.Letter;
                            oldpl.notInSale = newpl.notInSale;
                            // Row values have not been shifted yet, so the next row's value is
                            // read at zero-based index Row.
                            oldpl.rowPos = ((Integer)this.Salon.getRowValue(Row)).intValue();
                            oldpl.seatLen = newpl.seatLen;
                            oldpl.setStatus(newpl.getStatus());
                        } else oldpl.rowPos = ((Integer)this.Salon.getRowValue(Row - 1)).intValue();
                        if (oldpl.rowPos < 0) oldpl.rowPos = 0;
                        oldpl.FSelected = false;
                    }
                // Row values move up only after the places were copied, because the copy loop
                // reads the old positions.
                for(int i = ARow - 1; i < this.Salon.getRowsCount() - 1; i++)
                    this.Salon.setRowValue(this.Salon.getRowValue(i + 1), i);
                this.Salon.removeRow(this.Salon.getRowsCount());
            }
            this.Salon.clearAllSelected();
        }
    }

    // УДАЛИТЬ ЛИНИЮ В ВИДЕ МЕСТ (ALine, ARow - индексы места)
    public void deleteLine(int ALine, int ARow) {
        // Opens the delete-lines dialog and removes columns starting at ALine; the count defaults
        // to the width of the selected block. Param[2] "1" renumbers the seats afterwards.
        JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
        TDialogEdit DialogEdit = new TDialogEdit(JF,"Удалить линии мест",true);
        Point p = this.getLocationOnScreen();
        String Name = "";
        int LastLine = this.getLastSelectedLine(ARow, ALine);
        String StrCount = new Integer(LastLine - ALine + 1).toString();
        String[] Param = new String[]{Name, StrCount, "1"};
        if (DialogEdit.deleteLineShow(p.x + this.FWidth/2, p.y + this.FHeight/2, Param, ALine, this.Salon.getLinesCount()) == 1) {
            int LinesCount = (new Integer(Param[1])).intValue();
            for(int i = 0; i < LinesCount; i++) {
                int  Row;
                int  Line;
                Place oldpl;
                Place newpl;
                for(Row = 1; Row <= this.Salon.getRowsCount(); Row++)
                    for(Line = 1; Line < this.Salon.getLinesCount(); Line++) {
                        oldpl = this.Salon.getPlace(Line, Row);
                        // Columns right of ALine move one step left. When renumbering, a place
                        // that already has a positive number keeps it and only unnumbered places
                        // take their neighbour's number; a place whose new status is not a seat
                        // always ends with colPos 0.
                        if (Line>=ALine) {
                            newpl = this.Salon.getPlace(Line+1, Row);
                            if (oldpl.colPos <= 0 || !"1".equals(Param[2])) oldpl.colPos = newpl.colPos;
                            oldpl.FColor = newpl.FColor;
                            oldpl.FSelected = newpl.FSelected;
                            oldpl.FVisible = newpl.FVisible;
                            oldpl.Letter = newpl.Letter;
                            oldpl.notInSale = newpl.notInSale;
                            oldpl.rowPos = newpl.rowPos;
                            oldpl.seatLen = newpl.seatLen;
                            oldpl.setStatus(newpl.getStatus());
                            if (!TInterval.isStatusPlace(oldpl.getStatus())) oldpl.colPos = 0;
                        }
                        oldpl.FSelected = false;
                    }
                this.Salon.removeLine(this.Salon.getLinesCount());
            }
            if ("1".equals(Param[2])) // нумеровать места
                for(int Row = 1; Row <= this.Salon.getRowsCount(); Row++)
                    for(int Line = ALine; Line <= this.Salon.getLinesCount(); Line++) {
                        Place newpl = this.Salon.getPlace(Line, Row);
                        if (TInterval.isStatusPlace(newpl.getStatus())) {
                            int PlaceNum = newpl.colPos;
                            if (PlaceNum == 0) PlaceNum = 1;
                            // The run ends at the first non-seat place, or when getPlace returns
                            // null past the end of the row.
                            while((newpl != null) && TInterval.isStatusPlace(newpl.getStatus())) {
                                newpl.colPos = PlaceNum;
                                PlaceNum++;
                                newpl = this.Salon.getPlace(++Line, Row);
                            }
                        }
                    }
            this.Salon.clearAllSelected();
        }
    }

    // ВЫЗВАТЬ ДИАЛОГ СВОЙСТВА В ВИДЕ МЕСТА ... (ALine, ARow - индексы места)
    public void propertyPlace(int ALine, int ARow, Place pl) {
         // Opens the place-properties dialog for pl, which doPlaces passes as the first selected
         // place in row order. The fields are row name, place number, seat length, status, letter,
         // visible flag and not-for-sale flag; a zero seatLen shows as 1 and an empty status as
         // "К". After confirmation the values go to pl and, when more places are selected, to
         // every later selected place.
         JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
         TDialogEdit DialogEdit = new TDialogEdit(JF, "Свойства места",true);
         Point p = this.getLocationOnScreen();
         String NameRow, NameCol, PlaceLen, NameStatus;
         String Visible, notInSale;
         // The row shown is the place's own row number; failing that, the row's name, unless it is
         // "=" or "-".
         if (pl.rowPos > 0) NameRow = (new Integer(pl.rowPos)).toString();
         else if (!"=".equals(Salon.getNameRow(ARow - 1)) && !"-".equals(Salon.getNameRow(ARow - 1))) NameRow = Salon.getNameRow(ARow - 1);
              else NameRow = "";
         if (pl.colPos > 0) NameCol = (new Integer(pl.colPos)).toString();
         else NameCol = "";
         if (pl.seatLen == 0) PlaceLen = "1";
         else PlaceLen = (new Integer(pl.seatLen)).toString();
         NameStatus = pl.getStatus();
         if (NameStatus.length() == 0) NameStatus = "К";
         if (pl.FVisible) Visible = "1";
         else Visible = "0";
         if (pl.notInSale) notInSale = "1";
         else notInSale = "0";
         String[] Param = new String[]{NameRow, NameCol, PlaceLen, NameStatus, pl.Letter, Visible, notInSale};
         // The last argument tells the dialog whether more than one place is selected.
         if (DialogEdit.propertyPlaceShow(p.x + this.FWidth/2, p.y + this.FHeight/2, Param, ALine, ARow, this.Salon.selectedCount > 1) == 1) {
             pl.seatLen = (new Integer(Param[2])).intValue();
             pl.setStatus(Param[3]);
             pl.Letter = Param[4];
             pl.FVisible = "1".equals(Param[5]);
             pl.FSelected = false;
             Salon.selectedCount--;
             // Only places with a seat status can be marked not for sale.
             pl.notInSale = "1".equals(Param[6]) && TInterval.isStatusPlace(pl.getStatus());
             if (pl.FVisible && pl.rowPos == 0) pl.rowPos = Salon.getRowValue(ARow - 1).intValue();
             // A place number is applied only when pl was the only selected place. With several
             // selected, numbers are kept, and only places whose status is not a seat lose theirs.
             if (this.Salon.selectedCount < 1) {
                 if (Param[1].length() > 0) pl.colPos = (new Integer(Param[1])).intValue();
             }
             else {
                 if (!TInterval.isStatusPlace(pl.getStatus())) pl.colPos = 0;
                 // Later selected places are found by scanning the row-by-row place list after pl,
                 // stopping once the selection count reaches 0.
                 int index = ((TSalonList)this).Salon.indexPlace(pl) + 1;
                 while(index < ((TSalonList)this).Salon.getLength()) {
                     pl = ((TSalonList)this).Salon.getPlace(index);
                     if (pl.FSelected) {
                         // Zero-based row of a flat index: with 10 lines, index 23 is in row index
                         // 2, the third row.
                         int indexRow = index/((TSalonList)this).Salon.getLinesCount();
                         pl.seatLen = (new Integer(Param[2])).intValue();
                         pl.setStatus(Param[3]);
                         if (!TInterval.isStatusPlace(pl.getStatus())) pl.colPos = 0;
                         pl.Letter = Param[4];
                         pl.FVisible = "1".equals(Param[5]);
                         if (pl.FVisible && pl.rowPos == 0) pl.rowPos = ((TSalonList)this).Salon.getRowValue(indexRow).intValue();
                         pl.FSelected = false;
                         ((TSalonList)this).Salon.selectedCount--;
                         pl.notInSale = "1".equals(Param[6]) && TInterval.isStatusPlace(pl.getStatus());
                         if (((TSalonList)this).Salon.selectedCount == 0) break;
                     }
                     index++;
                 }
             }
         }
     }

    // ИЗМЕНИТЬ НОМЕР У РЯДА  ... (ARow - индекс ряда)
    public void numberRow(int ARow) {
         // Opens the row-number dialog for row ARow. "=" is stored as 0 and "-" as -1; with
         // Param[1] "1" the rows above are numbered upward as well.
         boolean existsPlace = false;
         JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
         TDialogEdit DialogEdit = new TDialogEdit(JF, "Номер ряда",true);
         Point p = this.getLocationOnScreen();
         int  Line;
         for(Line = 1; Line <= this.Salon.getLinesCount(); Line++)
            if (((Place)this.Salon.getPlace(Line, ARow)).FVisible) {
                existsPlace = true;
                break;
         }
         String[] Param = new String[]{"", "1"};
         Param[0] = this.Salon.getNameRow(ARow - 1);
         if ("-".equals(Param[0]) || "=".equals(Param[0])) Param[0] = "";
         // existsPlace tells the dialog whether the row has any visible place.
         if (DialogEdit.numberRowShow(p.x + this.FWidth/2, p.y + this.FHeight/2, Param, ARow, this.Salon.getNameRows(), existsPlace) == 1) {
             Integer  NumRow;
             if ("=".equals(Param[0])) NumRow = new Integer(0);
             else
                if ("-".equals(Param[0])) NumRow = new Integer(-1);
                else NumRow = new Integer(Param[0]);
             // Example: ARow 3, number 7, sequential: rows 3, 2 and 1 get 7, 8 and 9. Without the
             // flag only row 3 changes.
             for(int Row = ARow; Row > 0; Row--) {
                 this.Salon.setRowValue(NumRow, Row - 1);
                 if ("1".equals(Param[1])) NumRow = new Integer(NumRow.intValue() + 1);
                 else break;
            }
             // Places in the renumbered rows take the new value as rowPos, with negatives clamped
             // to 0, and are deselected.
             for(int Row = ARow; Row > 0; Row--) {
                 for(int j = 1; j <= this.Salon.getLinesCount(); j++) {
                     Place pl = this.Salon.getPlace(j, Row);
                     pl.rowPos = ((Integer)this.Salon.getRowValue(Row - 1)).intValue();
                     if (pl.rowPos < 0) pl.rowPos = 0;
                     if (pl.FSelected) {
                         pl.FSelected = false;
                         this.Salon.selectedCount--;
                     }
                 }
                 if (!"1".equals(Param[1])) break;
            }
         }
    }

    // ПРОНУМЕРОВАТЬ МЕСТА (ALine, ARow - индексы места)
    public void recalc_numPlace(int ALine, int ARow) {
        // Renumbers the visible seats of row ARow from line ALine, and only when the clicked place
        // is itself a visible seat. The dialog proposes the place's number and the count of
        // visible seats from ALine to the row end. Confirmed numbers are assigned consecutively,
        // skipping invisible and non-seat places.
        JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
        TDialogEdit DialogEdit = new TDialogEdit(JF, "Нумерация мест",true);
        Point p = this.getLocationOnScreen();
        Place pl=(Place)this.Salon.getPlace(ALine, ARow);
        if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) {
             String NameNumPlace, NameRow;
             if (pl.colPos > 0) NameNumPlace = (new Integer(pl.colPos)).toString();
             else NameNumPlace = "";
             int CountPlace = 0;
             for(int Line = ALine; Line <= this.Salon.getLinesCount(); Line++) {
                 pl = this.Salon.getPlace(Line, ARow);
                 if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus()))
                    CountPlace++;
             }
             NameRow = this.Salon.getNameRow(ARow - 1);
             if ("-".equals(NameRow) || "=".equals(NameRow)) NameRow = "";
             String[] Param = new String[]{NameRow, NameNumPlace, (new Integer(CountPlace)).toString()};
             if (DialogEdit.recalc_numplaceShow(p.x + this.FWidth/2
                     , p.y + this.FHeight/2
                     , Param
                     , ALine
                     , this.Salon.getLinesCount()) == 1) {
                 int NumPlace = (new Integer(Param[1])).intValue();
                 CountPlace = (new Integer(Param[2])).intValue();
                 int i = 0;
                 int Line = ALine;
                 while(i < CountPlace && Line <= this.Salon.getLinesCount()) {
                     pl = this.Salon.getPlace(Line, ARow);
                     if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) {
                         pl.colPos = NumPlace + i;
                         if (pl.FSelected) {
                             pl.FSelected = false;
                             this.Salon.selectedCount--;
                         }
                         i++;
                     }
                     Line++;
                }
            }
        }
    }

    private boolean isSelectedPlaceInRow(int Row, int[] Pos) {
        int FirstLine = Pos[0] - 1;
        int LastLine = Pos[1] + 1;
        // A row past the last one ends the downward walk in getLastSelectedRow.
        if (Row > this.Salon.getRowsCount()) return false;
        if (FirstLine < 1) FirstLine = 1;
        if (LastLine > this.Salon.getLinesCount()) LastLine = this.Salon.getLinesCount();
        int FN = -1;
        int LN = -1;
        // Pos 0 - FirstLine, 1 - LastLine
        for(int Line = FirstLine;  Line <= LastLine; Line++) {
            if (this.Salon.getPlace(Line, Row).FSelected) {
                if (FN == -1) FN = Line;
                LN = Line;
            }
        }
        if (FN != -1) {
            // Проверяем наличие выделения больше первоначального
            for(int Line = LN; Line < this.Salon.getLinesCount() && Row < this.Salon.getRowsCount(); Line++)
                if (this.Salon.getPlace(Line, Row + 1).FSelected) LN++;
                else break;
            Pos[0] = FN;
            Pos[1] = LN;
            return true;
        }
        else return false;
    }

    /**
     * Same search as isSelectedPlaceInRow with rows and lines swapped: Pos is a row span, and the
     * line is examined within it, widened by one row on each side.
     */
    private boolean isSelectedPlaceInLine(int Line, int[] Pos) {
        int FirstRow = Pos[0] - 1;
        int LastRow = Pos[1] + 1;

        if (Line > this.Salon.getLinesCount()) return false;
        if (FirstRow < 1) FirstRow = 1;
        if (LastRow > this.Salon.getRowsCount()) LastRow = this.Salon.getRowsCount();
        int FN = -1;
        int LN = -1;
        // Pos 0 - FirstRow, 1 - LastRow 
        for(int Row = FirstRow;  Row <= LastRow; Row++) {
            if (this.Salon.getPlace(Line, Row).FSelected) {
                if (FN == -1) FN = Row;
                LN = Row;
            }
        }
        if (FN != -1) {
            // Проверяем наличие выделения больше первоначального
            for(int Row = LN; Row < this.Salon.getRowsCount() && Line < this.Salon.getLinesCount(); Row++)
                if (this.Salon.getPlace(Line + 1, Row).FSelected) LN++;
                else break;
            Pos[0] = FN;
            Pos[1] = LN;
            return true;
        }
        else return false;
    }

    private int getLastSelectedRow(int ARow, int ALine) {
        int LastRow = ARow;
        int LastLine = ALine;
        // Проверим на выделение ширину
        int Line = ALine;
        while(Line < this.Salon.getLinesCount() && (this.Salon.getPlace(Line + 1, ARow).FSelected)) {
              LastLine++;
              Line++;
        }
        int[] Pos = new int[]{ALine, LastLine};
        int Row = LastRow;
        while(this.isSelectedPlaceInRow(Row + 1, Pos)) {
            LastRow++;
            Row++;
        }
        return LastRow;
    }

    /**
     * Mirror of getLastSelectedRow: measures the selection height down line ALine, then accepts
     * lines to the right while each overlaps the previous span.
     */
    private int getLastSelectedLine(int ARow, int ALine) {
        int LastLine = ALine;
        int LastRow = ARow;
        // Проверим на выделение длину
        int Row = ARow;
        while(Row < this.Salon.getRowsCount() && (this.Salon.getPlace(ALine, Row + 1).FSelected)) {
              LastRow++;
              Row++;
        }
        int[] Pos = new int[]{ARow, LastRow};
        int Line = LastLine;
        while(this.isSelectedPlaceInLine(Line + 1, Pos)) {
            LastLine++;
            Line++;
        }
        return LastLine;
    }

    public void moveRow(int ARow, int ALine) {
        // The shift applies to every row of the selected block starting at ARow. The dialog fields
        // are the row name, the direction ("1" means right) and the number of positions.
        int LastRow = this.getLastSelectedRow(ARow, ALine);
        JFrame JF = InterfaceUtils.getParentWindow(this.parent).getWindow().getMainWindow();
        TDialogEdit DialogEdit = new TDialogEdit(JF,"Сдвиг ряда",true);
        Point p = this.getLocationOnScreen();
        String[] Param = new String[]{this.Salon.getNameRow(ARow - 1), "1", "1"};
        if (DialogEdit.moverowShow(p.x + this.FWidth/2
                                 , p.y + this.FHeight/2
                                 , Param
                                 , ARow, Salon.getLinesCount()) == 1) {
            int PosCount = (new Integer(Param[2])).intValue();
            for(int Row = ARow; Row <= LastRow; Row++)
                 this.moveRow(Row, PosCount, "1".equals(Param[1]));
        }
    }

    /**
     * Gives a visible seat the chosen fare's id and colour; selectedFare must be a key of
     * fareHashMap, which holds fares by their ida.
     */
    public void farePlace(int Line, int Row, Integer selectedFare) {
        Place pl = this.Salon.getPlace(Line, Row);
        if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) {
            Fare fare = (Fare)this.fareHashMap.get(selectedFare);
            pl.fare = fare.ida.intValue();
            pl.FColor = fare.FColor;
        }
    }

    public void clearFare() {
        // Resets seats to the default fare, or to fare -1 with its colour taken as null when no
        // default is in the map. With nothing selected every visible seat is reset, otherwise only
        // the selected ones. Every place ends deselected and selectedCount is zeroed, which is why
        // doPlaces calls this once and stops.
        Fare DefaultFare = (Fare)this.fareHashMap.get(this.fareDefault);
        Color DefaultColor = DefaultFare == null ? null : DefaultFare.FColor;
        for(int Line = 1; Line <= this.Salon.getLinesCount(); Line++)
            for(int Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
               Place pl = this.Salon.getPlace(Line, Row);
               if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus()))
                 if (this.Salon.selectedCount == 0 || pl.FSelected) {
                     pl.fare = this.fareDefault == null ? -1 : this.fareDefault.intValue();
                     pl.FColor = DefaultColor;
                 }
               pl.FSelected = false;
             }
         this.Salon.selectedCount = 0;
    }

    /**
     * Applies a discount to a visible seat in sale state "О", and only when the discount belongs
     * to that seat's fare. Each changed place is added to the DiscountPlace list, which collect
     * later writes out.
     */
    public void DiscountPlace(int Line, int Row, Integer selectedDiscount) {
        if (this.DiscountPlace == null) this.DiscountPlace = new Vector();
        Place pl = this.Salon.getPlace(Line, Row);
        if (pl.FVisible && pl.Sale.equals("О") && TInterval.isStatusPlace(pl.getStatus())) {
            Fare fare = (Fare)this.fareHashMap.get(new Integer(pl.fare));
            if (fare.discount != null && fare.discount.size() > 0) {
               for(int i = 0; i < fare.discount.size(); i++)        //Проверка на выбранную скидку
                   if(((Discount)fare.discount.get(i)).ida.equals(selectedDiscount)) {
                       pl.discount = (Integer)selectedDiscount;
                       pl.DiscountColor = ((Discount)fare.discount.get(i)).FColor;
                       this.DiscountPlace.add(pl);
                       break;
                   }
            }
        }
    }

    public void clearDiscount() {
        // Removes discounts from "О" seats: all of them when nothing is selected, otherwise only
        // the selected ones. Each such seat is recorded in the DiscountPlace list so that the
        // removal is written out. Every place is deselected and the superclass deselection hook is
        // called for it; a RuntimeException from the hook is only logged.
        if (this.DiscountPlace == null) this.DiscountPlace = new Vector();
        for(int Line = 1; Line <= this.Salon.getLinesCount(); Line++)
            for(int Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
               Place pl = this.Salon.getPlace(Line, Row);
               if (pl.Sale.equals("О") && pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) 
                 if (this.Salon.selectedCount == 0 || pl.FSelected) {
                     pl.discount = -1;
                     pl.DiscountColor = null;
                     this.DiscountPlace.add(pl);
                 }
                       pl.FSelected = false;
                       try { super.afterdeSelectPlace(pl); }
                       catch(RuntimeException r) { System.err.println(r); }
             }
         this.Salon.selectedCount = 0;
    }

    /**
     * Counts visible seats; in sale mode only those that are enabled and in state "С".
     * afterViewSalonList calls it with 0 for the total and with the current mode for the available
     * count.
     */
    private int getPlaceCount(int mode) {
         int Count = 0;
         for(int Line = 1; Line <= this.Salon.getLinesCount(); Line++)
            for(int Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
                  Place pl = this.Salon.getPlace(Line, Row);
                  if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus()))
                     if (mode != JXTsector.saleMode) Count++;
                     else if (pl.FEnabled && pl.Sale.equals("С")) Count++;
            }
         return Count;
    }

    /**
     * Totals prices and counts for the sale header. "Б" places count as reservations and "З" as
     * orders. Selected places and "О" or "П" places are priced from their fare; for "О" and "П"
     * places a matching discount's rate replaces the base rate. "П" places are left out of the
     * overall and in-progress sums. The result also carries the discounts common to the
     * contributing places' fares, and a tally per discount.
     */
    private TPriceCount getPlaceprice() {
          TPriceCount priceCount = new TPriceCount();
          priceCount.count_reg = 0;             //Кол-во мест на оформлении
          priceCount.count_res = 0;             //Кол-во мест на бронь
          priceCount.count_order = 0;           //Кол-во мест на заказ
          priceCount.selected_price = 0.F;
          priceCount.app_price = 0.F;
          priceCount.all_price = 0.F;
          priceCount.Currency = "";
          priceCount.CurrentDiscount = null;
          priceCount.Discount = null; 

          for(int i = 0; i < this.Salon.getLength(); i++) {
              Place pl = this.Salon.getPlace(i);
              if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus()))
                  if (pl.Sale.equals("Б")) priceCount.count_res++;
                  else if (pl.Sale.equals("З")) priceCount.count_order++;
                       else if (pl.FSelected || pl.Sale.equals("О") || pl.Sale.equals("П")) {
                                  Fare f = (Fare)this.fareHashMap.get(new Integer(pl.fare));
                                  float price = f.rate;
                                  Discount d = null;
                                  // The discount is matched by id in the fare's list. j equal to
                                  // the list size means no match, and d is then reset, because the
                                  // loop leaves it on the last entry.
                                  if (pl.discount != -1)
                                     if (f.discount != null && f.discount.size() > 0) {

                                         int j = -1;
                                         for(j = 0; j < f.discount.size(); j++) {
                                             d = (Discount)f.discount.get(j);
                                             if(d.ida.intValue() == pl.discount) break;
                                         }
                                         if (j == f.discount.size()) d = null;
                                     }

                                  // A selected place in any other state is priced at the base rate
                                  // and counts only toward the overall and selected sums.
                                  if (pl.FSelected && !(pl.Sale.equals("О") || pl.Sale.equals("П"))) {
                                      priceCount.all_price += price;
                                      priceCount.selected_price += price;
                                   }
                                  else {
                                      if (d != null) price = d.rate;
                                      if (!pl.Sale.equals("П")){
                                          priceCount.all_price += price;
                                          priceCount.app_price += price;
                                      }
                                      if (pl.FSelected)  priceCount.selected_price += price;
                                      if (pl.Sale.equals("О")) priceCount.count_reg++;
                                    }

                                  // The discount set is built from selected places, or from "О"
                                  // places when nothing is selected.
                                  boolean setkey = (pl.FSelected || (pl.Sale.equals("О") && Salon.selectedCount == 0));

                                  if (priceCount.Currency.length() == 0) priceCount.Currency = f.currency;

                                  if (setkey) {
                                      // The first contributing place seeds the set with a copy of
                                      // its fare's discounts. Each later one keeps only the ids
                                      // its own fare also offers, and an empty list on either side
                                      // clears the set. Example: fares offering {1,2,3} and
                                      // {2,3,4} leave {2,3}.
                                      if (priceCount.Discount == null) {
                                          if (f.discount != null) priceCount.Discount = (Vector)f.discount.clone();
                                          else priceCount.Discount = new Vector();
                                      }
                                      else
                                          if (f.discount != null && f.discount.size() != 0 && priceCount.Discount.size() != 0) {
                                            for(int j = 0; j < priceCount.Discount.size(); j++)     // Удаляем скидки которых нет в тарифе
                                              {
                                                int k;
                                                for(k = 0; k < f.discount.size(); k++)              
                                                    if(((Discount)f.discount.get(k)).ida.equals((((Discount)priceCount.Discount.get(j)).ida))) break;
                                                // Entries are first set to null and then removed in
                                                // one pass, so indices stay valid during the scan.
                                                if(k == f.discount.size()) priceCount.Discount.set(j,null);
                                              }
                                            while(priceCount.Discount.removeElement(null));
                                          }
                                          else priceCount.Discount.clear();
                                      // Заполнение массива CurrentDiscount с текущими скидками
                                           if (d != null) {
                                             // Tally per discount id of how many places use it and
                                             // their summed discounted price; each becomes a
                                             // separate tooltip line.
                                             if (priceCount.CurrentDiscount == null) priceCount.CurrentDiscount = new HashMap();
                                             CurrentD Value = (CurrentD)priceCount.CurrentDiscount.get(d.ida);
                                             if(Value == null) {
                                               Value = new CurrentD();
                                               Value.count = 1;
                                               Value.Name = d.Name;
                                               Value.price = price;
                                               Value.FColor = d.FColor;
                                               }
                                             else {
                                                Value.count++;
                                                Value.price += price;
                                                }
                                             priceCount.CurrentDiscount.put(d.ida, Value);
                                           }
                                      //Конец заполнения массива CurrentDiscount
                                      }
                              }
          }

          // An empty set becomes null so that setSaleActionMenu leaves out the discount submenu.
          if (priceCount.Discount != null && priceCount.Discount.size() == 0) priceCount.Discount = null;
          return priceCount;
    }

    // ДЕЙСТВИЯ С МЕСТОМ (whatdo - действие, BDown, BUp - положения кнопки мыши)
    public void doPlaces(int whatdo, Point BDown, Point BUp) {
        // Carries out a menu action on the selected places of every enabled salon. Per-place
        // actions run for every selected place and deselect it. Dialog actions and whole-salon
        // actions run once, for the first selected place in row order, and stop scanning that
        // salon.
        TSalon OldSalon = this.Salon;
        TRect PlaceRect = new TRect();
        new TRect(BDown.x, BUp.x, BDown.y, BUp.y);
        if (this.FirstSalon()) {
            // From the current salon, NextSalon is called until an enabled one is reached; the
            // first salon is enabled if none is. The salon reached is remembered and made current
            // again after the loop.
            if (OldSalon != null) this.Salon = OldSalon;
            while (!this.Salon.GetEnabled() && this.NextSalon());
            if (!this.Salon.GetEnabled()) {
                this.FirstSalon();
                this.Salon.SetEnabled(true);
            }
            OldSalon = this.Salon;
            this.FirstSalon();
            // Visits every salon from the first, stopping when NextSalon returns false.
            for(;;) {
                if (this.Salon.GetEnabled()) {
                    boolean keybreak = false;
                    for(int Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
                        for(int Line = 1; Line <= this.Salon.getLinesCount(); Line++) {
                            this.Salon.PlaceXY(Line, Row, PlaceRect, this.getPosition());
                            Place pl = this.Salon.getPlace(Line, Row);
                            // Unselected places are skipped. The exceptions are clearing fares or
                            // discounts with nothing selected, and resizing, which act on the very
                            // first place, because those actions cover the whole salon.
                            if (pl == null || !pl.FSelected &&
                                  !(whatdo == JXTsector._DO_CLEAR_FARE_ && this.Salon.selectedCount == 0) &&
                                  !(whatdo == JXTsector._DO_CLEAR_DISCOUNT_ && this.Salon.selectedCount == 0) &&
                                           !(whatdo == JXTsector._DO_BIG_SALON_ || whatdo == JXTsector._DO_SMALL_SALON_)
                                           ) continue;
                            switch(whatdo) {
                             case _DO_ADD_PLACES_:
                                         if (!pl.FVisible) {
                                             pl.FVisible = true;
                                             pl.setStatus("К");
                                             pl.seatLen = 1;
                                             pl.colPos = 0;
                                             String NameRow = this.Salon.getNameRow(Row - 1);
                                             // Row names must be numeric here, unless they are "="
                                             // or "-", which mark unnumbered rows.
                                             if (!"=".equals(NameRow) && !"-".equals(NameRow)) pl.rowPos = new Integer(NameRow);
                                             else pl.rowPos = 0;
                                             this.changed = true;
                                         }
                                        break;
                             case _DO_INSERT_ROWS_:
                                         this.addRow(Row, Line, true); 
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_INSERT_LINES_:
                                         this.addLine(Line, Row, true);
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_PROPERTY_PLACE_:
                                         this.propertyPlace(Line, Row, pl);
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_NUMBER_ROW_:
                                         this.numberRow(Row);
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_RECALC_NUMPLACE_:
                                         this.recalc_numPlace(Line, Row);
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_MOVE_ROW_:
                                         this.moveRow(Row, Line);
                                         this.changed = true;
                                         keybreak = true; 
                                         break;
                             case _DO_DELETE_PLACES_:
                                         if (pl.FVisible) {
                                             pl.FVisible = false;
                                             this.changed = true;
                                         }
                                         break;
                             case _DO_DELETE_ROWS_:
                                         this.deleteRow(Row, Line);
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_DELETE_LINES_:
                                         this.deleteLine(Line, Row);
                                         this.changed = true;
                                         keybreak = true; 
                                         break;
                             case _DO_FARE_PLACE_:
                                         this.farePlace(Line, Row, this.selectedFare);
                                         this.changed = true;
                                         break;
                             case _DO_CLEAR_FARE_:
                                         this.clearFare();
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                             case _DO_BIG_SALON_:
                                         this.Salon.big();
                                         keybreak = true; 
                                         break;
                             case _DO_SMALL_SALON_:
                                         this.Salon.small();
                                         keybreak = true; 
                                         break;
                             case _DO_DISCOUNT_PLACE_:
                                         this.DiscountPlace(Line, Row, selectedDiscount);
                                         this.changed = true;
                                         break;
                             case _DO_CLEAR_DISCOUNT_:
                                         this.clearDiscount();
                                         this.changed = true;
                                         keybreak = true;
                                         break;
                            }
                            // Per-place actions deselect the place and lower the selection count;
                            // dialog actions have already handled the selection.
                            if (!keybreak ) {
                                if (pl.FSelected) {
                                    pl.FSelected = false;
                                    try { super.afterdeSelectPlace(pl); }
                                    catch(RuntimeException r) { System.err.println(r); }
                                }
                                this.Salon.selectedCount--;
                            }
                            else {
                                   break;
                            }
                        }
                        if (keybreak) break;
                    }
                    // When no selected place triggered an insert in this salon, rows are added
                    // above the first row and lines at the end.
                    if (whatdo == JXTsector._DO_INSERT_ROWS_ && !keybreak) this.addRow(0, 0, false);
                    if (whatdo == JXTsector._DO_INSERT_LINES_ && !keybreak) this.addLine(0, 0, false);
                }
                if (!this.NextSalon()) break;
            }
            this.Salon = OldSalon;
            // Actions that change the grid's dimensions or its scale rebuild the layout; the
            // others only repaint.
            if (whatdo == JXTsector._DO_INSERT_ROWS_ || whatdo == JXTsector._DO_INSERT_LINES_ || whatdo == JXTsector._DO_DELETE_ROWS_ ||
                whatdo == JXTsector._DO_DELETE_LINES_ || whatdo == JXTsector._DO_NUMBER_ROW_ || whatdo == JXTsector._DO_MOVE_ROW_ ||
                whatdo == JXTsector._DO_BIG_SALON_ || whatdo == JXTsector._DO_SMALL_SALON_) this.showSalons(0,0);
            else this.repaintSalons();
        }
    }

    public void beforeSelectedPlaces() {
    }

    /**
     * A selection that mixes "П" places with others is dropped as a whole; the counts come from
     * afterSelectPlace and afterdeSelectPlace.
     */
    public void afterSelectedPlaces() {
        if (this.count_free > 0 && this.count_sale > 0) this.Salon.clearAllSelected();
    }

    /**
     * Keeps count_sale and count_free in step with the selection, so that mixing can be detected
     * and the discount menu is offered only when no "П" place is selected.
     */
    public void afterSelectPlace(Place pl) {
        if (pl.Sale.equals("П")) this.count_sale++;
        else this.count_free++;
    }

    public void afterdeSelectPlace(Place pl) {
        if (pl.Sale.equals("П")) this.count_sale--;
        else this.count_free--;
    }

    /**
     * Formats an amount with two decimals by rounding to hundredths: 7.5 becomes 750 and prints as
     * 7.50, and 0.09 becomes 9 and prints as 0.09.
     */
    private String getprice(float price) {
            int k=Math.round(price*100);
            String Str = String.valueOf(k/100);
            Str = Str + ".";
            k = k%100;
            if (k < 10) Str = Str + "0";
            Str = Str + String.valueOf(k);
            return Str;
    }

   // ВЫВОД ИНФОРМАЦИИ НА ЭКРАН
    public void afterViewSalonList(java.awt.Graphics g) {
        // Draws the caption with place counts when getPosition returns 0, and sets an HTML tooltip
        // with the same counts and the mode. In sale mode it also draws the total on a second
        // caption line and rebuilds the popup menu from the current discount set on every call.
        String Header = "";
        java.awt.FontMetrics FM = g.getFontMetrics();
        java.awt.Color oldcl = g.getColor();
        java.awt.Font oldFn = g.getFont();
        int r1 = this.Salon.getTop();
        int xpos = this.Salon.LineX + this.Salon.WidthPlace;
        int ypos;
        // In sale mode the first line sits a quarter of the way down the caption, leaving room for
        // the sum line added below; setSaleData doubles CaptionHeight for the salons it builds.
        if (Salonsmode == saleMode) ypos = (r1 + java.lang.Math.round((this.Salon.CaptionHeight + FM.getHeight())/4));
        else  ypos = (r1 + java.lang.Math.round((this.Salon.CaptionHeight + FM.getHeight())/2));
        if (this.getPosition() == 0) {
            java.awt.Font newFn = new java.awt.Font(oldFn.getName(), java.awt.Font.BOLD, oldFn.getSize());
            g.setFont(newFn);
            g.setColor(java.awt.Color.white);
            // 20 - длина ряда мест, если больше - заполняем всю ширину
            if (this.getPosition() == 0 && this.Salon.getLinesCount() >= 20
                || this.getPosition() == 1 && this.Salon.getRowsCount() >= 20)
               g.fillRect(this.Salon.LineX + 1, this.Salon.getTop() + 1, this.Salon.getWidth() - this.Salon.LineX*2 - 1, this.Salon.CaptionHeight - 1);
            else g.fillRect(this.Salon.LineX + 1, this.Salon.getTop() + 1, this.Salon.getWidth() - this.Salon.LineX - 2, this.Salon.CaptionHeight - 1);
            g.setColor(java.awt.Color.black);
            Header = "Места: ";
            g.drawString(Header, xpos, ypos);
            xpos += g.getFontMetrics().stringWidth(Header);
            g.setColor(java.awt.Color.black);
            Header = String.valueOf(this.getPlaceCount(0));
            g.drawString(Header, xpos, ypos);
            xpos += g.getFontMetrics().stringWidth(Header);
            if (this.Salon.selectedCount > 0) {
                g.setColor(java.awt.Color.black);
                Header = ", выд. ";
                g.drawString(Header, xpos, ypos);
                xpos += g.getFontMetrics().stringWidth(Header);
                g.setColor(java.awt.Color.red);
                Header = String.valueOf(this.Salon.selectedCount);
                g.drawString(Header, xpos, ypos);
                xpos += g.getFontMetrics().stringWidth(Header);
            }
        }
        String Str = "<html>";
        Str += "Места: <b>" + this.getPlaceCount(0) + "</b>";
        if (this.Salon.selectedCount > 0) Str += ", выд. <b>" + this.Salon.selectedCount + "</b>";

        if (!this.editable) switch(this.Salonsmode) {
            case viewMode: Str += "<br>Режим просмотра мест"; break;
            case fareMode: Str += "<br>Режим назначения тарифа"; break;
            case saleMode: {
                Str += ", доступно: ";              
                Str += "<b>" + this.getPlaceCount(this.Salonsmode) + "</b>"+"<br>";
                TPriceCount PriceCount = this.getPlaceprice();
                 if (this.Salon.selectedCount > 0) {
                    Str += "цена выделенных билетов: <b>" + this.getprice(PriceCount.selected_price) + "</b>";
                    Str += " " + PriceCount.Currency + "<br>";
                }
                if ( PriceCount.count_reg > 0 ) {
                     Str += "оформляется: <b>" + PriceCount.count_reg + "</b>" + "  цена: ";
                     Str += "<b>" + this.getprice(PriceCount.app_price) + "</b>";
                     Str += " "+PriceCount.Currency + "<br>";
                }

                if ( PriceCount.count_res > 0 )
                     Str += "бронь: <b>" + PriceCount.count_res + "</b>" + "<br>";

                if ( PriceCount.count_order > 0 )
                     Str += "заказ: <b>" + PriceCount.count_order + "</b>" + "<br>";

                if (PriceCount.CurrentDiscount != null  && PriceCount.CurrentDiscount.size() > 0) {
                   for(int t = 0; t < PriceCount.CurrentDiscount.size(); t++) {
                       // Discounts appear in the HashMap's iteration order, not sorted by id.
                       CurrentD Value = (CurrentD)PriceCount.CurrentDiscount.values().toArray()[t];
                       Str += "<b>" + Value.Name + ":" + "</b>" + " места " + "<b>" + Value.count + "</b>" + ", цена " + "<b>" + this.getprice(Value.price) + "</b>";
                       if (t < PriceCount.CurrentDiscount.size() - 1) Str += "<br>";
                     }
                }

                g.setColor(java.awt.Color.black);
                // The comma continues the first caption line at the x position reached after the
                // counts.
                g.drawString(",", xpos, ypos);
                Header =  "Сумма: " + this.getprice(PriceCount.all_price);
                Header += " " + PriceCount.Currency;
                ypos +=  FM.getHeight();
                g.drawString(Header, this.Salon.LineX + this.Salon.WidthPlace, ypos);
                // включение возможности наложения скидок
                    setSaleActionMenu(PriceCount.Discount);
                break;
            }
            default: Str += "Режим неизвестен"; break;
          } 
        g.setColor(oldcl);
        g.setFont(oldFn);
        Str += "</html>";
        // The dismiss delay is set on the shared ToolTipManager, so it affects every tooltip in
        // the application.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        this.setToolTipText(Str);
    }

    /**
     * The menu is emptied before the null check, so even a null value clears it; null leaves
     * editable as it was.
     */
    public void setEditable(String property) {
        MN.removeAll();
        if (property == null) return;
        this.editable = property.equalsIgnoreCase("true");
    }

    /**
     * The mode is reset to view first, so a missing or unknown value never keeps an earlier fare
     * or sale mode.
     */
    public void setMode(String property) {
        this.Salonsmode = JXTsector.viewMode;
        if (property == null) return;
        if (property.equals("fare")) this.Salonsmode = JXTsector.fareMode;
        if (property.equals("sale")) this.Salonsmode = JXTsector.saleMode;
    }

    /**
     * editable is set before the mode is considered, so an editable sector ignores the mode
     * property and keeps its previous Salonsmode.
     */
    public void setProperties(Properties properties, Set keys) {
        InterfaceUtils.setCommonProperties(this, properties, keys);
        this.setClassCode(properties.getProperty("classcode"));
        this.setEditable(properties.getProperty("editable"));
        this.setregularColor(properties.getProperty("placeColor"));
        if (!editable) this.setMode(properties.getProperty(SalonMode));
    }

    /**
     * Disposable properties from the previous answer are undone before the new answer is
     * processed.
     */
    public void newAnswer() {
        if (this.dispose) this.recover();
    }

    /**
     * Applies this id's properties from the answer: persistent ones are merged into properties;
     * disposable ones are applied but not stored, and their keys are kept so that recover can
     * reapply the stored values. A new DataLink wraps the previous one; if that fails the error is
     * logged and the data is not touched. setData runs only when the link is ready and has new
     * data.
     */
    public void setAnswer(Answer answer) {
        Hashtable propertiesMap = answer.getPropertiesMap();
        if (propertiesMap.size() != 0) {
            Properties dynamicProperties = (Properties)(propertiesMap.get(this.id));
            if (dynamicProperties != null) {
                this.setProperties(dynamicProperties, dynamicProperties.keySet());
                this.properties.putAll(dynamicProperties);
            }
        }
        Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
        if (disposablePropertiesMap.size() != 0) {
            Properties prop = (Properties)(disposablePropertiesMap.get(this.id));
            if (prop != null) {
                this.recoverKeys = prop.keySet();
                this.setProperties(prop, this.recoverKeys);
                this.dispose = true;
            }
        }
        try {
            this.dataLink = new DataLink(this, this.dataLink, answer);
        }
        catch(DataLinkException e) {
            System.err.println(e.getMessage());
            return;
        }
        if (this.dataLink.ready() && this.dataLink.newData())
		    this.setData(this.dataLink.getData());
    }

    /**
     * Placeholder salon, created by setData when an editable sector has no salon after loading.
     */
    private void createEmptySalons() {
        TSalon salon = new TSalon();
        salon.SetLines("  ");
        salon.SetRows("-  -  ");
        salon.createAllPlace(false);
        this.addSalon(salon);
    }

    /**
     * Rebuilds the salon list from layout intervals. The grid size comes from the parsed
     * intervals. Each interval names a zero-based start cell and a run of Count places that follow
     * it in row order. Intervals that fail to parse are logged and skipped, and an empty array
     * leaves no salon.
     */
    private void setSeatsData(JXTobject object, boolean editable, int mode) {
        if (object == null || !(object instanceof JXTarray)) {
            System.err.println("Data class cast exception! Element salons (id=" + this.id + ")");
            return;
        }
        JXTarray array = (JXTarray)object;
        this.clearSalons();
        if (array.toArray().length == 0) return;
        TSalon salon = new TSalon();
        TIntervals Intervals = new TIntervals();

        for(int i = 0; i < array.toArray().length; i++) {
            JXTstruct StructInterval = (JXTstruct)array.toArray()[i];
            TInterval  Interval = new TInterval(StructInterval);
            try { Intervals.AddNewInterval(Interval, null); }
            catch(Exception e) { System.err.println(e); }
        }
        salon.SetLines(Intervals.getLines());
        salon.SetRows(Intervals.getRows());
        salon.createAllPlace(false);

        for(int i = 0; i < Intervals.size(); i++) {
            TInterval Interval = (TInterval)Intervals.elementAt(i);
            // Interval coordinates are zero-based, while getPlace takes a 1-based line and row.
            Place pl = salon.getPlace(Interval.Col + 1, Interval.Row + 1);
            if (pl != null) {
                int Index = salon.indexPlace(pl);
                for(int j = Index; j < Index + Interval.Count; j++) {
                    pl = salon.getPlace(j);
                    pl.FVisible = true;
                    // Seats get numbers and are always enabled; places whose status is not a seat
                    // are enabled only while editing.
                    if (TInterval.isStatusPlace(Interval.Status)) {
                        // Seats in a run are numbered in steps of the seat length: ColPos 5,
                        // SeatLen 2 and Count 3 give 5, 7 and 9.
                        pl.colPos = Interval.ColPos + (j - Index)*Interval.SeatLen;
                        pl.rowPos = Interval.RowPos;
                        pl.FEnabled = true;
                    }
                    else pl.FEnabled = editable;
                    pl.seatLen = Interval.SeatLen;
                    pl.setStatus(Interval.Status);
                    pl.Letter = Interval.Letter;
                    pl.notInSale = Interval.notInSale;
                    if (!editable && mode == JXTsector.saleMode && pl.notInSale)
                        pl.FEnabled = false;
                }
            }
            else System.out.println("Ошибка разбора мест");
        }
        this.addSalon(salon);
    }

    /**
     * Adds or replaces fares by ida in fareHashMap. The map is created once, and fares from
     * earlier answers stay unless overwritten.
     */
    private void setfareData(JXTobject object) {
        if (object == null || !(object instanceof JXTarray)) {
            System.err.println("Data class cast exception! Element salons (id=" + this.id + ")");
            return;
        }
        if (this.fareHashMap == null) this.fareHashMap = new HashMap();
        JXTarray array = (JXTarray)object;
        for(int i = 0; i < array.toArray().length; i++) {
            JXTstruct StructFare = (JXTstruct)array.toArray()[i];
            Fare fare = new Fare(StructFare, this.Salonsmode);
            this.fareHashMap.put(fare.ida, fare);
        }
    }

    /**
     * Sets fareDefault from the struct's "fare" field and colours every visible seat with that
     * fare. fareDefault stays null for a wrong object type, an empty fare map, an empty field or
     * an id absent from the map. A field that cannot be typed as an integer throws
     * IllegalArgumentException, which setData catches and logs.
     */
    private void setDefaultfareData(JXTobject object, TSalon salon, HashMap fareHashMap) {
        this.fareDefault = null;
        if (object == null || !(object instanceof JXTstruct) || fareHashMap == null || fareHashMap.isEmpty()) {
            System.err.println("Data class cast exception! Element salons (id=" + this.id + ")");
            return;
        }
        JXTstruct defaultFarestruct = (JXTstruct)object;
        JXTfield field = (JXTfield)defaultFarestruct.getObject("fare");
        if (field.getValue().isEmpty()) return;
        try { field.setType("", JXTvalue.INTEGER, ""); }
        catch(ParseException e) { throw new IllegalArgumentException(e); }
        this.fareDefault = new Integer(((Long)field.getValue().getValue()).intValue());
        if (fareHashMap.get(fareDefault) == null) this.fareDefault = null;
        if (this.fareDefault != null) {
            Color FColor = ((Fare)fareHashMap.get(this.fareDefault)).FColor;
            for(int Line = 1; Line <= salon.getLinesCount(); Line++)
                for(int Row = 1; Row <= salon.getRowsCount(); Row++) {
                    Place pl = salon.getPlace(Line, Row);
                    if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) {
                        pl.fare = this.fareDefault.intValue();
                        pl.FColor = FColor;
                    }
                }
        }
    }

    /**
     * Applies fare intervals on top of the default fare. Each interval is located by row number,
     * first place number and letter, and then colPosEnd - colPosBegin + 1 consecutive places from
     * there get its fare; for row 4, places 10 to 13, four places are set. A place whose number
     * falls outside the range stops that interval with an error message.
     */
    private void setfareSeatsData(JXTobject object, TSalon salon, HashMap fareHashMap) {
        if (object == null || !(object instanceof JXTarray) || salon == null || fareHashMap == null || fareHashMap.isEmpty())
            return;
        FareIntervals Intervals = new FareIntervals();
        JXTarray array = (JXTarray)object;

        for(int i = 0; i < array.toArray().length; i++) {
            JXTstruct StructFare = (JXTstruct)array.toArray()[i];
            FareInterval Interval = new FareInterval(StructFare);
            try { Intervals.AddNewInterval(Interval, fareHashMap); }
            catch(Exception e) { System.err.println(e); }
        }
        int Line, Row;
        Place pl;
        for(int i = 0; i < Intervals.size(); i++) {
            FareInterval Interval = (FareInterval)Intervals.elementAt(i);
            Line = 0;
            if ( (Row = salon.getRowIndex(Interval.rowPos)) >= 0 &&
                 (Line = salon.getLine(Row, Interval.colPosBegin, Interval.Letter)) >= 0)
            {
                pl = salon.getPlace(Line, Row);
                if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) {
                    int Index = salon.indexPlace(pl);
                    Fare fare = (Fare)fareHashMap.get(Interval.ida);
                    for(int j = 0; j < Interval.colPosEnd - Interval.colPosBegin + 1; j++) {
                        pl = salon.getPlace(Index + j);
                        if (pl.colPos < Interval.colPosBegin || pl.colPos > Interval.colPosEnd) {
                            System.err.println("Ошибка разбора интервала тарифа");
                            break;
                        }
                        pl.fare = fare.ida.intValue();
                        pl.FColor = fare.FColor;
                    }
                }
            }
        }
    }

    /**
     * Used when a sale answer only refreshes state. Seats get back their fare colour and an
     * enabled state from notInSale, lose any selection and discount, and return to state "С"; the
     * selection counters restart from zero. Each seat's fare must be present in fareHashMap.
     */
    private void clearSaleData() {
        if (this.Salon == null ) return;
        for(int index = 0; index < this.Salon.getLength(); index++) {
            Place pl = this.Salon.getPlace(index);
            if (pl.FVisible && TInterval.isStatusPlace(pl.getStatus())) {
                Fare fare = (Fare)this.fareHashMap.get(new Integer(pl.fare));
                pl.FColor = fare.FColor;
                pl.FEnabled = !pl.notInSale;
                pl.FSelected = false;
                pl.discount = -1;
                pl.DiscountColor = null;
                pl.Sale = "С";
            }
        }
        this.count_sale = 0;
        this.count_free = 0;
        this.Salon.selectedCount = 0;
    }
    

    /**
     * Parses sale records into StructPlace objects ordered by grid row, and derives the grid size.
     * Each record is inserted before the first earlier one with a larger row, which keeps the list
     * sorted by row and in arrival order within a row. Two records on the same grid cell, or two
     * seats with the same row and place numbers, abort the whole parse with an exception.
     */
    private TLinesRows DescribePlace_forSale(JXTarray array, Vector places) throws Exception {
        StructPlace pl;
        JXTstruct StructSale;
        JXTfield field;
        TLinesRows LR;
        int max_col = 0;
        for(int i = 0; i < array.toArray().length; i++) {
            int Index = -1;
            pl = new StructPlace();
            pl.row_print = true;
            StructSale = (JXTstruct)array.toArray()[i];
            field = (JXTfield)StructSale.getObject("row");
            try { field.setType("", JXTvalue.INTEGER, ""); }
            catch(ParseException e) { throw new IllegalArgumentException(e); }
            pl.Row = ((Long)field.getValue().getValue()).intValue();

            field = (JXTfield)StructSale.getObject("col");
            try { field.setType("", JXTvalue.INTEGER, ""); }
            catch(ParseException e) { throw new IllegalArgumentException(e); }
            pl.Col = ((Long)field.getValue().getValue()).intValue();

            field = (JXTfield)StructSale.getObject("status");
            try { field.setType("", JXTvalue.STRING, ""); }
            catch(ParseException e) { System.err.println(e); }
            pl.Status = (String)field.getValue().getValue();

            field = (JXTfield)StructSale.getObject("seatLen");
            try { field.setType("", JXTvalue.INTEGER, ""); }
            catch(ParseException e) { throw new IllegalArgumentException(e); }
            pl.SeatLen = ((Long)field.getValue().getValue()).intValue();
            pl.NotInSale = false;

            // Non-seat places carry no numbers, letter, fare, discount or selection; they are
            // unavailable ("В").
            if (!TInterval.isStatusPlace(pl.Status)) {
                pl.ColPos = 0;
                pl.RowPos = 0;
                pl.Letter = ""; pl.Sale = "В"; pl.Discount = -1;
            }
            else {
                field = (JXTfield)StructSale.getObject("letter");
                try { field.setType("", JXTvalue.STRING, ""); }
                catch(ParseException e) { System.err.println(e); }
                pl.Letter = (String)field.getValue().getValue();

                field = (JXTfield)StructSale.getObject("rowPos");
                try { field.setType("", JXTvalue.INTEGER, ""); }
                catch(ParseException e) { throw new IllegalArgumentException(e); }
                pl.RowPos = ((Long)field.getValue().getValue()).intValue();

                field = (JXTfield)StructSale.getObject("colPos");
                try { field.setType("", JXTvalue.INTEGER, ""); }
                catch(ParseException e) { throw new IllegalArgumentException(e); }
                pl.ColPos = ((Long)field.getValue().getValue()).intValue();

                field = (JXTfield)StructSale.getObject("fare");
                try { field.setType("", JXTvalue.INTEGER, ""); }
                catch(ParseException e) { throw new IllegalArgumentException(e); }
                pl.Fare = ((Long)field.getValue().getValue()).intValue();

                field = (JXTfield)StructSale.getObject("sale");
                try { field.setType("", JXTvalue.STRING, ""); }
                catch(ParseException e) { System.err.println(e); }
                pl.Sale = (String)field.getValue().getValue();

                field = (JXTfield)StructSale.getObject("discount");
                if (field != null) {
                     try { field.setType("", JXTvalue.INTEGER, ""); }
                     catch(ParseException e) { throw new IllegalArgumentException(e); }
                     if (!field.getValue().isEmpty()) pl.Discount = ((Long)field.getValue().getValue()).intValue();
                     else pl.Discount = -1;
                }
                else pl.Discount = -1;

                field = (JXTfield)StructSale.getObject("selected");
                if (field != null) {
                     try { field.setType("", JXTvalue.BOOLEAN, ""); }
                     catch(ParseException e) { System.err.println(e); }
                     if (!field.getValue().isEmpty()) pl.FSelected = ((Boolean)field.getValue().getValue()).booleanValue();
                     else pl.FSelected = false;
                }
                else pl.FSelected = false;

            }
            // An empty sale state defaults to "С", which also keeps the later charAt(0) switch in
            // setSaleData from reading an empty string.
            if (pl.Sale.length() == 0) pl.Sale = "С";
            // The width is the furthest column reached by any place, including its seat length: a
            // place at column 8 with seat length 2 makes at least 10 columns.
            if (max_col < pl.Col + pl.SeatLen)
               max_col = pl.Col + pl.SeatLen;
            for(int j = 0; j < places.size(); j++) {
               StructPlace priorpl = (StructPlace)places.get(j);
               if (priorpl.Col == pl.Col && priorpl.Row == pl.Row)
                    throw new Exception("Ошибка разбора мест: в ряду " + pl.RowPos + "место " + pl.ColPos + " есть места пересечение мест по координатам");
               if (priorpl.ColPos == pl.ColPos && priorpl.RowPos == pl.RowPos && TInterval.isStatusPlace(priorpl.Status))
                    throw new Exception("Ошибка разбора мест: в ряду " + pl.RowPos + "место " + pl.ColPos + " есть места пересечение мест по номерам");
                    
               if (Index == -1 && pl.Row < priorpl.Row) Index = j;
               // row_print picks which place in a grid row supplies the row label. A place
               // repeating a number that is already printing is dropped, and a numbered place
               // displaces an unnumbered one. Otherwise the new place prints if it is numbered or
               // if the earlier one was unnumbered. Example: an unnumbered place followed by one
               // numbered 7 leaves only the second printing.
               if (priorpl.row_print && priorpl.Row == pl.Row) {
                   if (priorpl.RowPos == pl.RowPos) pl.row_print = false;
                   else if (pl.RowPos > 0 && priorpl.RowPos == 0) priorpl.row_print = false;
                        else pl.row_print = (pl.RowPos > 0) || (priorpl.RowPos == 0);
               }
            }
            if (Index == -1) places.addElement(pl);
            else places.insertElementAt(pl, Index);
        } 
//-------------- Строим LR
        String Lines = "";
        for(int i = 0; i < max_col; i++) 
             Lines += " ";
        String Rows = "";
        int priorrow, len;
        pl = null;
        StructPlace priorpl = null;
        for(int i = 0; i < places.size(); i++) {
           pl = (StructPlace)places.elementAt(i);
           if (pl.row_print) {
                // Начальное значение для первого выводимого ряда
                if (priorpl == null) priorrow = 0;
                else priorrow = priorpl.Row + 1;

                // Grid rows with no printing place since the previous label are filled with "-  "
                // entries.
                for(int j = priorrow; j < pl.Row; j++) Rows += "-  ";
                len = String.valueOf(pl.RowPos).length();

                // Labels are right-aligned to TInterval.NAMEROWLEN characters, so 12 gets
                // NAMEROWLEN - 2 leading spaces; a number of 0 or less is written as "-".
                for(int j = len; j < TInterval.NAMEROWLEN; j++) Rows += " ";
                if (pl.RowPos > 0) Rows += String.valueOf(pl.RowPos);
                else Rows += "-";
                priorpl = pl;  
            }
        }
        LR = new TLinesRows();
        LR.Lines = Lines;
        LR.Rows = Rows;
        return LR;
    }

    // Строим SalonList , состоящий из одного Salon
    private void setSaleData(JXTobject object, TSalon salon) {
        // Loads sale state into a salon. When the data element's refresh attribute is "true", the
        // salon passed in is kept and only its sale state is reset. Otherwise all salons are
        // dropped and a new one is built with a doubled caption height. A parse error stops the
        // load after the reset or clearing.
        if (object == null ) {
           System.err.println("Data class cast exception! Element salons (id=" + this.id + ")");
           return;
        }
        
        TLinesRows LR = null;
        boolean refresh = object.getXMLDescription().getAttribute("refresh").equals("true");
        if (refresh) this.clearSaleData();
        else this.clearSalons();
        Vector places = new Vector();
        try { LR = this.DescribePlace_forSale((JXTarray)object, places); }
        catch(Exception e) {
            System.err.println(e);
            return;
        }
        if (!refresh) {
            salon = new TSalon();
            salon.CaptionHeight *= 2;
            if (LR == null) System.err.println("Data class cast exception! Element sector (id="+ this.id + "), refresh=false and LR is null");
            salon.SetLines(LR.Lines);
            salon.SetRows(LR.Rows);
            salon.createAllPlace(false);
            this.addSalon(salon);
        }
        //Зальём информацию в место
        super.beforeSelectedPlaces();
        // Freshly loaded state counts as unchanged, so MODE_CHANGED collection skips it until the
        // user acts.
        this.changed = false;
        for(int i = 0; i < places.size(); i++) {
           StructPlace structplace = (StructPlace)places.elementAt(i);

           Place pl = salon.getPlace(structplace.Col + 1, structplace.Row + 1);
           if (pl != null) {
                pl.colPos = structplace.ColPos;
                pl.rowPos = structplace.RowPos;
                pl.seatLen = structplace.SeatLen;
                pl.FVisible = true;
                pl.setStatus(structplace.Status);
                pl.Letter = structplace.Letter;
                pl.Sale = structplace.Sale;
                pl.notInSale = structplace.NotInSale;
                pl.fare = structplace.Fare;
                pl.discount = structplace.Discount;
                // Each place's fare must be in fareHashMap; when the place has a discount, the
                // fare's discount list supplies its colour.
                Fare fare = (Fare)fareHashMap.get(new Integer(pl.fare));
              // Установим цвет скидки
                if (pl.discount != -1) {
                    for(int t = 0; t < fare.discount.size(); t++)
                          if (pl.discount == ((Discount)fare.discount.get(t)).ida.intValue())
                             {
                              pl.DiscountColor = ((Discount)fare.discount.get(t)).FColor;
                              break;
                             }
                }
                // Colour by sale state: "С" shows its fare colour, "В" and "П" the regular class
                // colour, "О" white, "Б" yellow and "З" red.
                switch (pl.Sale.charAt(0)) {
                        case 'С': pl.FColor = fare.FColor; break;
                        case 'В': pl.FColor = this.REGULAR_CLASS_COLOR; break;
                        // Переоформление
                        case 'П': pl.FColor = this.REGULAR_CLASS_COLOR; break;
                        case 'О': pl.FColor = Color.white; break;
                        case 'Б': pl.FColor = Color.yellow; break;
                        case 'З': pl.FColor = Color.red; break;
                }
                // Places in state "В" or marked not for sale cannot be picked.
                pl.FEnabled = !(pl.Sale.equals("В") || pl.notInSale);
                // Places that arrive already selected are counted and reported to
                // afterSelectPlace, so the mixing check works from the start.
                if (structplace.FSelected) {
                    pl.FSelected = true;
                    salon.selectedCount++; this.afterSelectPlace(pl);
                }
           }
           else System.out.println("Ошибка разбора мест");
        }
        super.afterSelectedPlaces();
    }

     // Установить меню в режиме редактирования
    private void setEditActionMenu() {
        // Rebuilds the edit popup: a size submenu, plus submenus for places, rows and lines. One
        // listener serves every item; it maps the item's label to an action code and calls
        // doPlaces with the positions of the last mouse press and release.
        this.MN.removeAll();
        ActionListener lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int whatdo = 0;
                if (e.getActionCommand().equals(JXTsector.DO_DELETE_PLACES))      whatdo = JXTsector._DO_DELETE_PLACES_;
                if (e.getActionCommand().equals(JXTsector.DO_DELETE_ROWS))        whatdo = JXTsector._DO_DELETE_ROWS_;
                if (e.getActionCommand().equals(JXTsector.DO_DELETE_LINES))       whatdo = JXTsector._DO_DELETE_LINES_;
                if (e.getActionCommand().equals(JXTsector.DO_ADD_PLACES))         whatdo = JXTsector._DO_ADD_PLACES_;
                if (e.getActionCommand().equals(JXTsector.DO_INSERT_ROWS))        whatdo = JXTsector._DO_INSERT_ROWS_;
                if (e.getActionCommand().equals(JXTsector.DO_INSERT_LINES))       whatdo = JXTsector._DO_INSERT_LINES_;
                if (e.getActionCommand().equals(JXTsector.DO_PROPERTY_PLACE))     whatdo = JXTsector._DO_PROPERTY_PLACE_;
                if (e.getActionCommand().equals(JXTsector.DO_NUMBER_ROW))         whatdo = JXTsector._DO_NUMBER_ROW_;
                if (e.getActionCommand().equals(JXTsector.DO_RECALC_NUMPLACE))    whatdo = JXTsector._DO_RECALC_NUMPLACE_;
                if (e.getActionCommand().equals(JXTsector.DO_MOVE_ROW))           whatdo = JXTsector._DO_MOVE_ROW_;
                if (e.getActionCommand().equals(JXTsector.DO_SMALL_SALON))        whatdo = JXTsector._DO_SMALL_SALON_;
                if (e.getActionCommand().equals(JXTsector.DO_BIG_SALON))          whatdo = JXTsector._DO_BIG_SALON_;
                 JXTsector.this.doPlaces(whatdo, JXTsector.this.getPosMouseDown(), JXTsector.this.getPosMouseUp());
            }
        };
        JMenu JFI;
        int separatorcount = 0;
        JFI = new JMenu("Размеры схемы");
        JMenuItem JI = new JMenuItem(JXTsector.DO_SMALL_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_BIG_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        this.MN.add(JFI);
        this.MN.addSeparator();
        separatorcount++;
        JFI = new JMenu("Места");
        JI = new JMenuItem(JXTsector.DO_PROPERTY_PLACE);
        JI.addActionListener(lst);
        JFI.add(JI);
        this.MN.add(JFI);
        this.MN.addSeparator();
        separatorcount++;
        // Items are still added to the places submenu after that submenu was put into MN.
        JI = new JMenuItem(JXTsector.DO_RECALC_NUMPLACE);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_ADD_PLACES);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_DELETE_PLACES);
        JI.addActionListener(lst);
        JFI.add(JI);
        JFI = new JMenu("Ряды мест");
        this.MN.add(JFI);
        this.MN.addSeparator();
        separatorcount++;
        JI = new JMenuItem(JXTsector.DO_NUMBER_ROW);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_MOVE_ROW);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_INSERT_ROWS);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_DELETE_ROWS);
        JI.addActionListener(lst);
        JFI.add(JI);
        JFI = new JMenu("Линии мест");
        this.MN.add(JFI);
        JI = new JMenuItem(JXTsector.DO_INSERT_LINES);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_DELETE_LINES);
        JI.addActionListener(lst);
        JFI.add(JI);
        // The height is 30 pixels per entry, not counting separators: 7 components including 3
        // separators give 120.
        this.MN.setPopupSize(200, 30*(this.MN.getComponents().length - separatorcount));
    }

 // Установить меню в режиме просмотра
    private void setViewActionMenu() {
        this.MN.removeAll();
        ActionListener lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int whatdo = 0;
                if (e.getActionCommand().equals(JXTsector.DO_SMALL_SALON))        whatdo = JXTsector._DO_SMALL_SALON_;
                if (e.getActionCommand().equals(JXTsector.DO_BIG_SALON))          whatdo = JXTsector._DO_BIG_SALON_;
                 JXTsector.this.doPlaces(whatdo, JXTsector.this.getPosMouseDown(), JXTsector.this.getPosMouseUp());
            }
        };
        JMenu JFI = new JMenu("Размеры схемы");
        JMenuItem JI = new JMenuItem(JXTsector.DO_SMALL_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_BIG_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        this.MN.add(JFI);
        // A single size submenu gives a height of 30.
        this.MN.setPopupSize(200, 30*this.MN.getComponents().length);
    }

    // Установить меню в Fare - режиме
    private void setFareActionMenu() {
        this.MN.removeAll();
        // A fare item is recognised by its label matching a fare's Name; the first match in the
        // map's iteration order sets selectedFare. The clear item sets selectedFare to -1.
        ActionListener lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int whatdo = 0;
                Object[] FareArray = JXTsector.this.fareHashMap.values().toArray();
                if (!e.getActionCommand().equals(JXTsector.DO_CLEAR_FARE)) {
                    for(int i = 0; i < FareArray.length; i++) {
                        Fare fare = (Fare)FareArray[i];
                        if (fare.Name.equals(e.getActionCommand())) {
                            JXTsector.this.selectedFare = fare.ida;
                            whatdo = JXTsector._DO_FARE_PLACE_;
                            break;
                        }
                    }
                    if (e.getActionCommand().equals(JXTsector.DO_SMALL_SALON))        whatdo = JXTsector._DO_SMALL_SALON_;
                    if (e.getActionCommand().equals(JXTsector.DO_BIG_SALON))          whatdo = JXTsector._DO_BIG_SALON_;
                }
                else {
                   JXTsector.this.selectedFare = new Integer(-1);
                   whatdo = JXTsector._DO_CLEAR_FARE_;
                }
                 JXTsector.this.doPlaces(whatdo, JXTsector.this.getPosMouseDown(), JXTsector.this.getPosMouseUp());
            }
        };
        JMenu JFI;
        int separatorcount = 0;
        JFI = new JMenu("Размеры схемы");
        JMenuItem JI = new JMenuItem(JXTsector.DO_SMALL_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_BIG_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        this.MN.add(JFI);
        this.MN.addSeparator();
        separatorcount++;
        Object[] FareArray = this.fareHashMap.values().toArray();
        java.awt.image.BufferedImage Icon;
        ImageIcon PlaceImage = this.getPlaceImageIcon();
        Rectangle visibleRect = new Rectangle(0, 0, 20, 20);
        // Each fare item shows a 20x20 icon filled with the fare colour and overlaid with the
        // place image.
        for(int i = 0; i < FareArray.length; i++) {
                Fare fare = (Fare)FareArray[i];
                JI = new JMenuItem(fare.Name);
                Icon = new java.awt.image.BufferedImage(visibleRect.width, visibleRect.height, BufferedImage.TYPE_3BYTE_BGR);
                Graphics g = Icon.getGraphics();
                g.setColor(fare.FColor);
                g.fillRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
                g.drawImage(PlaceImage.getImage(), visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height, null);
                JI.setIcon(new ImageIcon(Icon));
                JI.addActionListener(lst);
                this.MN.add(JI);
                this.MN.addSeparator();
        }
        JI = new JMenuItem(JXTsector.DO_CLEAR_FARE);
        JI.addActionListener(lst);
        this.MN.add(JI);
        // With F fares there are 2F + 3 components; subtracting F, one, and the separator count
        // leaves F + 1 rows of 30 pixels, so three fares give 120.
        this.MN.setPopupSize(220, 30*(this.MN.getComponents().length - FareArray.length - 1 - separatorcount));
    }

    // Установить меню  в режиме продажи
    private void setSaleActionMenu(Vector discounts) {
        // Rebuilds the sale popup on each paint. The sizes submenu is always present; the discount
        // submenu appears only when no "П" place is selected and the discount set is non-empty.
        // SaleActionListener receives this component and the discounts.
        this.MN.removeAll();
        SaleActionListener lst = new SaleActionListener(this, discounts);
        JMenu JFI;
        int separatorcount = 0;
        JFI = new JMenu("Размеры схемы");
        JMenuItem JI = new JMenuItem(JXTsector.DO_SMALL_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        JI = new JMenuItem(JXTsector.DO_BIG_SALON);
        JI.addActionListener(lst);
        JFI.add(JI);
        this.MN.add(JFI);                  
        // Меню скидок
        if (count_sale == 0 && discounts != null && discounts.size() > 0) {
            JFI = new JMenu("Скидки");

            java.awt.image.BufferedImage Icon;
            ImageIcon PlaceImage = this.getPlaceImageIcon();
            Rectangle visibleRect = new Rectangle(0, 0, 20, 20);
            for(int i = 0; i < discounts.size(); i++) {
                    Discount d = (Discount)discounts.get(i);
                    JI = new JMenuItem(d.Name);

                    Icon = new java.awt.image.BufferedImage(visibleRect.width, visibleRect.height, BufferedImage.TYPE_3BYTE_BGR);
                    Graphics g = Icon.getGraphics();
                    g.setColor(d.FColor);
                    g.fillRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
                    g.drawImage(PlaceImage.getImage(), visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height, null);
                    JI.setIcon(new ImageIcon(Icon));
                    JI.addActionListener(lst);

                    JFI.add(JI);
            }
            JI = new JMenuItem(JXTsector.DO_CLEAR_DISCOUNT);
            JI.addActionListener(lst);
            JFI.add(JI);
            this.MN.addSeparator();
            separatorcount++;
            this.MN.add(JFI);
        }
        // Without discounts the menu is 30 pixels high; with them there are three components
        // including one separator, which gives 60.
        this.MN.setPopupSize(200, 30*(this.MN.getComponents().length - separatorcount));
    }

    /**
     * Loads a received object. Outside editing, fares come first so that the seat or sale steps
     * can look them up. Outside sale mode the layout is rebuilt, FirstSalon selects it, and then
     * the default fare and the fare intervals are applied to it. In sale mode the sale records go
     * into the current salon. Menus for edit, view and fare modes are built here, while
     * afterViewSalonList builds the sale menu; the layout is recomputed last.
     */
    public void setData(JXTobject object) {
        if (!this.editable) { // Установим тариф в любом режиме, кроме редактирования
            String src = this.properties.getProperty(fareSource);
            if (src != null)
               try { this.setfareData(object.getObject(new Path(src))); }
               catch(RuntimeException r) { System.err.println(r.getMessage()); }
        }            
        if (this.Salonsmode != JXTsector.saleMode) {
            String src = this.properties.getProperty(seatsSource);
            // Outside sale mode the object must be a struct and seatsSource must be set; otherwise
            // nothing more is loaded.
            if (object == null ||
                !(object instanceof JXTstruct) ||
                src == null ||
                src.length() == 0) {
                System.err.println("Data class cast exception! Element salons (id=" + this.id + ")");
                return;
            }
            try { this.setSeatsData(object.getObject(new Path(src)), this.editable, this.Salonsmode); }
            catch(RuntimeException r) { System.err.println(r.getMessage()); }
            // Salon must refer to the new salon before the fare steps, which receive it as an
            // argument.
            this.FirstSalon();
            src = this.properties.getProperty(DefaultfareSource);
            if (src != null) 
               try { this.setDefaultfareData(object.getObject(new Path(src)), Salon, this.fareHashMap); }
               catch(RuntimeException r) { System.err.println(r.getMessage()); }
            src = this.properties.getProperty(fareSeatsSource);
            if (src != null)
               try { this.setfareSeatsData(object.getObject(new Path(src)), Salon, this.fareHashMap); }
               catch(RuntimeException r) { System.err.println(r.getMessage()); }
       }
       else {
           String src = this.properties.getProperty(saleSource);
           if (src == null) {
               System.err.println("Data class cast exception! Element sale (id=" + this.id + ")");
               return;
           }
           try { this.setSaleData(object.getObject(new Path(src)), Salon); }
           catch(RuntimeException r) { System.err.println(r.getMessage()); }
           this.FirstSalon();
       }
       if (!this.editable)
           switch(this.Salonsmode) {
                  case viewMode                    : this.setViewActionMenu(); break;
                  case JXTsector.fareMode          : this.setFareActionMenu(); break;
           }
       else {
            // An editable sector always ends up with at least a placeholder salon.
            if (!this.FirstSalon()) {
                System.err.println("Element sector is empty");
                this.createEmptySalons();
                this.FirstSalon();
            }
            this.setEditActionMenu();
       }
       this.showSalons(0, 0);
    }

	/**
	 * Always returns null; this sector's data is written to the request document by collect
	 * instead.
	 */
	public JXTobject getData() {
    	return null;
	}

	public void updateData(JXTobject data) {
        this.setData(data);
	}

    /**
     * Reapplies the stored persistent properties for the keys that a disposable answer changed,
     * and ends the disposable state.
     */
    public void recover() {
        this.setProperties(this.properties, this.recoverKeys);
        this.dispose = false;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

	public void invalidInput(InvalidDataException e) {}

    /**
     * Writes the layout as interval elements under sector. TIntervals splits the salon into
     * intervals, and each one becomes an element with an index attribute and children row, col,
     * count, rowPos, colPos, status, letter, seatLen and notInSale ("1" or "0"). A failure to form
     * the intervals becomes an InvalidDataException carrying a user-facing message.
     */
    private void createGeometricMap(TSalon salon, Document doc, Element sector) throws InvalidDataException {
	    TInterval Interval;
	    TIntervals Intervals = new TIntervals();
        int i = 0;
   	    try { Intervals.createIntervals(this.Salon); }
		catch(Exception e) { throw new InvalidDataException(this, e.getMessage(), "Ошибка формирования макета мест"); }
	    for(; i < Intervals.size(); i++) {
	        Interval = (TInterval)Intervals.get(i);
		    Element IntervalNode = doc.createElement("interval");
		    IntervalNode.setAttribute("index", Integer.toString(i));
		    Element tmpNode = doc.createElement("row");
		    Text text = doc.createTextNode(Integer.toString(Interval.Row));
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("col");
		    text = doc.createTextNode(Integer.toString(Interval.Col));
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("count");
		    text = doc.createTextNode(Integer.toString(Interval.Count));
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("rowPos");
		    text = doc.createTextNode(Integer.toString(Interval.RowPos));
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("colPos");
		    text = doc.createTextNode(Integer.toString(Interval.ColPos));
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("status");
		    text = doc.createTextNode(Interval.Status);
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("letter");
		    text = doc.createTextNode(Interval.Letter);
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("seatLen");
		    text = doc.createTextNode(Integer.toString(Interval.SeatLen));
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    tmpNode = doc.createElement("notInSale");
		    if (Interval.notInSale) text = doc.createTextNode("1");
		    else text = doc.createTextNode("0");
		    tmpNode.appendChild(text);
		    IntervalNode.appendChild(tmpNode);
		    sector.appendChild(IntervalNode);
        }
	}

    /**
     * Writes fare intervals, leaving out those that use the default fare, and numbers the written
     * ones consecutively. allAssign is 1 when no interval carries the default fare and 0
     * otherwise; with no default fare every interval is written.
     */
    private void createFareMap(TSalon salon, Document doc, Element sector) throws InvalidDataException {
        int i = 0;
        int index = 0;
        FareInterval Interval;
        FareIntervals Intervals = new FareIntervals();
        int allAssign = 1;
   	    try { Intervals.createIntervals(this.Salon, this.fareHashMap); }
		catch(Exception e) { throw new InvalidDataException(this, e.getMessage(), "Ошибка формирования макета мест"); }
      	for(; i < Intervals.size(); i++) {
            Interval = (FareInterval)Intervals.get(i);
            if (Interval.ida.equals(this.fareDefault)) allAssign = 0;
            else {
	            Element IntervalNode = doc.createElement("interval");
	            IntervalNode.setAttribute("index", Integer.toString(index));
	            index++;
	            Element tmpNode = doc.createElement("fare");
	            Text text = doc.createTextNode(Interval.ida.toString());
	            tmpNode.appendChild(text);
	            IntervalNode.appendChild(tmpNode);
	            tmpNode = doc.createElement("rowPos");
	            text = doc.createTextNode(Integer.toString(Interval.rowPos));
	            tmpNode.appendChild(text);
	            IntervalNode.appendChild(tmpNode);
	            tmpNode = doc.createElement("colPosBegin");
	            text = doc.createTextNode(Integer.toString(Interval.colPosBegin));
	            tmpNode.appendChild(text);
	            IntervalNode.appendChild(tmpNode);
	            tmpNode = doc.createElement("colPosEnd");
	            text = doc.createTextNode(Integer.toString(Interval.colPosEnd));
	            tmpNode.appendChild(text);
	            IntervalNode.appendChild(tmpNode);
	            tmpNode = doc.createElement("letter");
	            text = doc.createTextNode(Interval.Letter);
	            tmpNode.appendChild(text);
	            IntervalNode.appendChild(tmpNode);
		        sector.appendChild(IntervalNode);
            }
        }
        Element tmpNode = doc.createElement("allAssign");           // Привязка тарифа ко всем местам(1 или 0)
        Text text = doc.createTextNode(Integer.toString(allAssign));
        tmpNode.appendChild(text);
        sector.appendChild(tmpNode);
    }


   /**
    * Writes one seat element for each selected, enabled, visible seat, walking line by line, with
    * its place number, row number and letter; fare and discount children are added only for a
    * discounted seat.
    */
   private void createSaleMap(TSalon salon, Document doc, Element sector) throws InvalidDataException {
       Place pl;
       Element PlaceNode, tmpNode;
       Text text;

       int index = 0;
        for(int Line = 1; Line <= this.Salon.getLinesCount(); Line++)
             for(int Row = 1; Row <= this.Salon.getRowsCount(); Row++) {
                  pl = this.Salon.getPlace(Line, Row);
                  if (pl.FVisible && pl.FEnabled && pl.FSelected && TInterval.isStatusPlace(pl.getStatus())) {
                    PlaceNode = doc.createElement("seat");
                    PlaceNode.setAttribute("index", Integer.toString(index));
                    PlaceNode.setAttribute("selected", Boolean.toString(pl.FSelected));
                    index++;
                    tmpNode = doc.createElement("col");
                    text = doc.createTextNode(String.valueOf(pl.colPos));
                    tmpNode.appendChild(text);
                    PlaceNode.appendChild(tmpNode);
                    tmpNode = doc.createElement("row");
                    text = doc.createTextNode(String.valueOf(pl.rowPos));
                    tmpNode.appendChild(text);
                    PlaceNode.appendChild(tmpNode);
                    tmpNode = doc.createElement("letter");
                    text = doc.createTextNode(pl.Letter);
                    tmpNode.appendChild(text);
                    PlaceNode.appendChild(tmpNode);
                    if (pl.discount != -1) {
                        tmpNode = doc.createElement("fare");
                        text = doc.createTextNode(Integer.toString(pl.fare));
                        tmpNode.appendChild(text);
                        PlaceNode.appendChild(tmpNode);
                        tmpNode = doc.createElement("discount");
                        text = doc.createTextNode(Integer.toString(pl.discount));
                        tmpNode.appendChild(text);
                    }
                    PlaceNode.appendChild(tmpNode);
                    sector.appendChild(PlaceNode); 
                 }
             }
    }

   /**
    * Writes every recorded discount change as a seat element; an empty discount child marks a
    * removed discount. A place changed more than once appears once per change.
    */
   private void createDiscountMap(Document doc, Element ElementDiscounts) {
     int index = 0;
     Element PlaceNode, tmpNode;
     Text text;
     Place pl;
     if (this.DiscountPlace != null && this.DiscountPlace.size() > 0)
        for(int i = 0; i < this.DiscountPlace.size(); i++) {
            pl = (Place)this.DiscountPlace.get(i);
            PlaceNode = doc.createElement("seat");
            PlaceNode.setAttribute("index", Integer.toString(index));
            PlaceNode.setAttribute("selected", Boolean.toString(pl.FSelected));
            index++;
            tmpNode = doc.createElement("col");
            text = doc.createTextNode(String.valueOf(pl.colPos));
            tmpNode.appendChild(text);
            PlaceNode.appendChild(tmpNode);

            tmpNode = doc.createElement("row");
            text = doc.createTextNode(String.valueOf(pl.rowPos));
            tmpNode.appendChild(text);
            PlaceNode.appendChild(tmpNode);
            tmpNode = doc.createElement("letter");
            text = doc.createTextNode(pl.Letter);
            tmpNode.appendChild(text);
            PlaceNode.appendChild(tmpNode);
            tmpNode = doc.createElement("discount");
            if (pl.discount != -1) {
                text = doc.createTextNode(Integer.toString(pl.discount));
                tmpNode.appendChild(text);
            }
            PlaceNode.appendChild(tmpNode);
            ElementDiscounts.appendChild(PlaceNode); 
         }
    }

	/**
	 * Adds this sector's data to the request document under the path from the query property,
	 * which defaults to the id. MODE_CLEAR empties the view; MODE_CHANGED sends nothing unless
	 * something changed; MODE_LIST sends only when this id is listed. In sale mode with
	 * MODE_CHANGED only discount changes are written. Otherwise the layout is written when
	 * editable, fare intervals in fare mode, and selected seats in sale mode when any are
	 * selected.
	 */
	public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) throws InvalidDataException {
        if(mode == InterfaceUtils.MODE_CLEAR) {
            this.clearSalons();
            this.showSalons(0, 0);
            return;
        }
        if (mode == InterfaceUtils.MODE_CHANGED && !this.changed) return;           // Не передавать на ядро
        if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(this.getID())) return;
        String query = this.properties.getProperty("query", this.id);
        if (mode == InterfaceUtils.MODE_CHANGED && this.Salonsmode == saleMode) {
             Element ElementDiscounts = InterfaceUtils.createElement(doc, ascend, new Path(query));
             createDiscountMap(doc, ElementDiscounts);
        }
        else {
	        Element sector = InterfaceUtils.createElement(doc, ascend, new Path(query));
        	if (this.editable) createGeometricMap(this.Salon, doc, sector);
        	else
               switch(this.Salonsmode) {
                   case fareMode: createFareMap(this.Salon, doc, sector); break;
                   case saleMode: if (this.Salon.selectedCount > 0) createSaleMap(this.Salon, doc, sector);
               }
        }
    }

	public boolean isScrollable() {
        return false;
    }

    public Object getConstraints() {
    	return this.constraints;
    }

    public String getID() {
        return this.id;
    }

    public JXTcontainer getParentContainer() {
        return this.parent;
    }

    public Widget clone(int batchHeight, int batchCount) {
        return null;
    }

    /**
     * Always -2, whatever focus holds.
     */
    public int getFocusPosition() {
        return -2;
    }

    public void setFocusPosition(int focus) {
        this.focus = focus;
    }
    
    public void setConstraints(Object c) {
        this.constraints = c;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    public String getProperty(String key, String def) {
        return this.properties.getProperty(key, def);
    }

    public void setProperty(String key, String value) {
        this.properties.setProperty(key, value);
    }

    public void setType(Identity identity, JXTtype type) {}

    public JXTtype getType() {
        return this.type;
    }

    public boolean isSlaveForm() {
        return this.isSlaveForm;
    }

    /**
     * Delegates to the data link, returning false when there is none.
     */
    public boolean setLocalFile(LocalFile localFile) {
		if(this.dataLink != null && this.dataLink.setLocalFile(localFile))
            return true;
        return false;
    }
    int count_free = 0;                         // Количество выделенных мест, кроме переоформляемых
    int count_sale = 0;                         // Количество выделенных переоформляемых мест
    /**
     * Places whose discount was set or cleared, in the order of the changes; createDiscountMap
     * writes them out.
     */
    Vector DiscountPlace = null;
    int Salonsmode = viewMode;                  // режим (по умолчанию - просмотр)
    HashMap fareHashMap;                        // массив типов тарифов со свойствами
    Integer fareDefault = null;                 // тариф установленный по умолчанию
    /**
     * Set by the fare menu listener just before doPlaces reads it.
     */
    Integer selectedFare;                       // идентификатор (fare) выбранного тарифа
    /**
     * doPlaces reads this for the discount action and passes it to DiscountPlace.
     */
    Integer selectedDiscount;                   // идентификатор (discount) выбранной скидки
    String id;
    JXTcontainer parent;
    Object constraints;
    /**
     * Persistent properties merged by setAnswer; the data sources and the query path are read from
     * here.
     */
    Properties properties = new Properties();
    /**
     * True while disposable properties are applied; newAnswer calls recover before the next answer
     * is handled.
     */
    boolean dispose;
    Set recoverKeys;
    boolean mask;
    boolean send;
    int focus;
    /**
     * Replaced on each answer, with the previous link passed to the new one.
     */
    DataLink dataLink;
	JXTtype type;
    boolean isSlaveForm;
}
