package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dalrelin.jxt.iface.table.JXTtableModel;

/** Таблица: строки из массива данных, новые данные, выбранная строка в запросе по queryMode. */
class TableTest {
    @TempDir
    static File dir;

    @BeforeAll
    static void setUp() throws Exception {
        start(dir);
    }

    @AfterAll
    static void tearDown() throws Exception {
        stop();
    }

    static final String TABLE = "<interface id=\"table\" ver=\"1\"><properties>"
            + "<property id=\"tbl\" name=\"queryMode\" v=\"row\"/>"
            + "<property id=\"tbl\" name=\"rowSelection\" v=\"true\"/>"
            + "</properties>"
            + "<table id=\"tbl\" left=\"0\" top=\"0\"><column id=\"c1\"/><column id=\"c2\"/></table>"
            + "</interface>";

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
        assertEquals("<q><tbl><row index=\"1\"><col index=\"0\">1</col><col index=\"1\">x1</col></row></tbl></q>",
                collect(window, "all", null));
    }
}
