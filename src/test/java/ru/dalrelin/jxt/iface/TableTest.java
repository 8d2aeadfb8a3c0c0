/*
 * Tests the table widget, which is built from interface XML and filled from an XML row array. It
 * checks the query the window collects for the row chosen by queryMode and the data that replaces
 * the rows. It also covers column hiding and menus, scrolling, filtering, model events after a
 * deletion, and checkbox editing. Each test opens its own window through the fixture. Model column
 * 0 is the row-selection column, so the declared columns c1 and c2 sit at indices 1 and 2.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.iface.table.JXTtableModel;

/** Таблица: строки из массива данных, новые данные, выбранная строка в запросе по queryMode. */
class TableTest extends WidgetsFixture {
    /**
     * Sets query mode row with row selection on. The columns carry no index, and later tests
     * change the text to vary this.
     */
    static final String TABLE = "<interface id=\"table\" ver=\"1\"><properties>"
            + "<property id=\"tbl\" name=\"queryMode\" v=\"row\"/>"
            + "<property id=\"tbl\" name=\"rowSelection\" v=\"true\"/>"
            + "</properties>"
            + "<table id=\"tbl\" left=\"0\" top=\"0\"><column id=\"c1\"/><column id=\"c2\"/></table>"
            + "</interface>";

    /**
     * Row i has cell 0 with code i and name Ni, and cell 1 with code xi and name Xi. The expected
     * queries show that a query carries the code, not the name.
     */
    static String rows(int n) {
        String s = "<tbl>";
        for (int i = 0; i < n; i++)
            s += "<r index=\"" + i + "\"><c index=\"0\"><code>" + i + "</code><name>N" + i + "</name></c>"
                    + "<c index=\"1\"><code>x" + i + "</code><name>X" + i + "</name></c></r>";
        return s + "</tbl>";
    }

    @Test
    void rowsFromArraySelectedRowSent() throws Exception {
        JXTwindow window = open(5, TABLE, "<data>" + rows(3) + "</data>");
        JXTtable table = widget(window, "tbl");
        assertEquals(3, table.getRowCount());
        onEDT(() -> table.setRowSelectionInterval(1, 1));
        // столбец -1 - системный столбец выбора строк
        assertEquals("<q><tbl><row index=\"1\"><col index=\"-1\"/><col index=\"0\">1</col><col index=\"1\">x1</col></row></tbl></q>",
                collect(window, "all", null));
    }

    @Test
    void newDataGetsCellsOfItsOwnRows() throws Exception {
        JXTwindow window = open(6, TABLE, "<data>" + rows(3) + "</data>");
        // refresh true makes the answer replace the three rows with two, so each column's cell
        // widgets must shrink with them.
        answer("<answer handle=\"6\"><data>" + rows(2).replace("<tbl>", "<tbl refresh=\"true\">") + "</data></answer>");
        JXTtable table = widget(window, "tbl");
        assertEquals(2, table.getRowCount());
        // Index 2 is c2. Its renderer id is the column id followed by the row in brackets.
        JXTcolumn column = (JXTcolumn) table.getColumnModel().getColumn(2);
        assertEquals(2, column.cells.size());
        assertEquals("c2[1]", ((Widget) table.getCellRenderer(1, 2)).getID());
    }

    @Test
    void columnMenuHidesTheColumnAndKeepsOneSeparator() throws Exception {
        String iface = "<interface id=\"tablemenu\" ver=\"1\"><table id=\"tbl\" left=\"0\" top=\"0\">"
                + "<column id=\"c1\"/><column id=\"c2\"/><menuitem id=\"mi\"/></table></interface>";
        JXTwindow window = open(8, iface, "<data>" + rows(2) + "</data>");
        JXTtable table = widget(window, "tbl");
        JXTcolumn column = (JXTcolumn) table.getColumnModel().getColumn(1);
        // таблица шире своих столбцов: лишняя ширина делится между столбцами
        onEDT(() -> {
            table.setSize(400, 100);
            column.setHidden();
            table.doLayout();
        });
        assertTrue(column.getWidth() <= 1);
        onEDT(() -> {
            column.restore();
            table.doLayout();
        });
        assertTrue(column.getWidth() > 1);

        onEDT(() -> main.setVisible(true)); // меню показывается только на экране
        long[] separators = new long[2];
        // The menu is shown twice, and equal separator counts prove a second showing adds none.
        for (int i = 0; i < 2; i++) {
            int show = i;
            onEDT(() -> {
                column.showPopupMenu(1, 1);
                column.getPopupMenu().setVisible(false);
                separators[show] = Arrays.stream(column.getPopupMenu().getComponents())
                        .filter(JPopupMenu.Separator.class::isInstance).count();
            });
        }
        assertEquals(separators[0], separators[1]);
    }

    @Test
    void tallTableScrollsInItsWindow() throws Exception {
        JXTwindow window = open(9, TABLE, "<data>" + rows(40) + "</data>");
        JXTtable table = widget(window, "tbl");
        onEDT(() -> {
            ((java.awt.Component) window).setSize(300, 200); // окно меньше таблицы
            ((java.awt.Component) window).validate();
        });
        // The table keeps its full height of 40 rows inside a shorter parent, which lets it
        // scroll.
        assertEquals(40 * table.getRowHeight(), table.getHeight());
        assertTrue(table.getParent().getHeight() < table.getHeight());
    }

    @Test
    void filterLeavesTheRowsOfTheValueAndItsRemovalAllRows() throws Exception {
        // Column c1 gets index 0 and the interface gets a new id. Replacing N2 with N1 makes rows
        // 1 and 2 share a name.
        String iface = TABLE.replace("<column id=\"c1\"/>", "<column id=\"c1\" index=\"0\"/>");
        JXTwindow window = open(10, iface.replace("\"table\"", "\"filter\""), "<data>" + rows(3).replace("N2", "N1") + "</data>");
        JXTtable table = widget(window, "tbl");
        JXTcolumn column = (JXTcolumn) table.getColumnModel().getColumn(1);
        onEDT(() -> table.setRowSelectionInterval(1, 1));
        // The click is posted, because the filter item opens a modal dialog that press then
        // accepts.
        SwingUtilities.invokeLater(() -> column.tableContextMenu.filterItem.doClick());
        // предложено значение выбранной строки: N1
        SectorTest.press("Фильтр", UIManager.getString("OptionPane.okButtonText"));
        onEDT(() -> column.tableContextMenu.prepare());
        // A row the filter leaves out gets height 1 rather than being removed. Rows 1 and 2 match
        // N1 and keep their height.
        assertEquals(1, table.getRowHeight(0));
        assertTrue(table.getRowHeight(1) > 1 && table.getRowHeight(2) > 1);
        onEDT(() -> column.tableContextMenu.removeFilterItem.doClick());
        assertTrue(table.getRowHeight(0) > 1);
        assertFalse(column.isFilterSet());
    }

    @Test
    void afterADeletionEditAndNewRowReportTheirDisplayRows() throws Exception {
        JXTwindow window = open(11, TABLE, "<data>" + rows(3) + "</data>");
        JXTtable table = widget(window, "tbl");
        JXTtableModel model = (JXTtableModel) table.getModel();
        List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        onEDT(() -> {
            // The listener is added after the deletion, so events holds only the edit and the new
            // row.
            model.deleteRow(0);
            model.addTableModelListener(events::add);
            model.setValueAt(model.getValueAt(0, 1), 0, 1); // строка 0 - данные строки 1
            model.addRow();
        });
        assertEquals(0, events.get(0).getFirstRow());
        // Two rows remain after the deletion, so the added row is at index 2.
        assertEquals(2, events.get(events.size() - 1).getFirstRow()); // новая строка - последняя
        assertEquals(3, table.getRowCount());
    }

    @Test
    void queryModeWithSpacesInTheBrackets() throws Exception {
        // Spaces around the number in the brackets still pick row 1, with no selection made in the
        // table.
        JXTwindow window = open(12, TABLE.replace("v=\"row\"", "v=\"row[ 1 ]\""), "<data>" + rows(3) + "</data>");
        assertEquals("<q><tbl><row index=\"1\"><col index=\"-1\"/><col index=\"0\">1</col><col index=\"1\">x1</col></row></tbl></q>",
                collect(window, "all", null));
    }

    @Test
    void checkboxCellClickedAfterARepaintTogglesItsOwnRow() throws Exception {
        String iface = "<interface id=\"ticks\" ver=\"1\"><table id=\"tbl\" left=\"0\" top=\"0\">"
                + "<column id=\"c1\" index=\"0\"><checkbox id=\"cb\"/></column></table></interface>";
        JXTwindow window = open(13, iface, "<data><tbl><r index=\"0\"><c index=\"0\">true</c></r>"
                + "<r index=\"1\"><c index=\"0\">false</c></r></tbl></data>");
        JXTtable table = widget(window, "tbl");
        onEDT(() -> {
            table.setSize(200, 100);
            // Column 1 is c1, because model column 0 is the selection column.
            table.editCellAt(0, 1);
            // the table paints its other rows with the same checkbox while row 0 is edited
            table.paint(new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
            ((JXTcheckbox) table.getEditorComponent()).doClick(0);
        });
        // Only row 0 flips, from true to false. Row 1 was painted with the same checkbox and keeps
        // false.
        assertEquals("<q><tbl><row index=\"0\"><col index=\"-1\"/><col index=\"0\">false</col></row>"
                + "<row index=\"1\"><col index=\"-1\"/><col index=\"0\">false</col></row></tbl></q>", collect(window, "all", null));
    }

    @Test
    void tableWithoutItsDataFileStaysEmpty() throws Exception {
        // свойство data называет файл данных, ссылки на который в ответе нет
        JXTwindow window = open(7, TABLE, "<properties><property id=\"tbl\" name=\"data\" v=\"none\"/></properties>");
        // The table shows no rows when the answer has no data for it.
        assertEquals(0, ((JXTtable) widget(window, "tbl")).getRowCount());
    }
}
