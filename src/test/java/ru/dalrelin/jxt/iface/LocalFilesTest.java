/*
 * Tests how an open window uses local files of data, types, interfaces and binaries. A window that
 * names missing files is expected to query the server for each of them. Files served or answered
 * on handle 0 then reach the widgets that name them. Other tests cover version handling: the
 * newest local version is kept and named in a request, a kept binary is read again after
 * reconnecting, and a higher data version reaches an open window without a new request.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.InterfaceFile;
import ru.dalrelin.jxt.local.LocalFileManager;

/**
 * Локальные файлы открытого окна: окно запрашивает недостающие файлы данных и типов, а пришедшие
 * на handle 0 файлы доходят до виджетов, которые их называют; версии файлов.
 */
class LocalFilesTest extends WidgetsFixture {
    /**
     * Writes an answers file under the given name that wraps the answer as handle 0.
     */
    static void serve(String name, String answer) throws Exception {
        Files.writeString(new File(dir, "answers/" + name).toPath(), "<term><answer handle=\"0\">" + answer + "</answer></term>");
    }

    /**
     * towns and rows name data files with versions, and kind names the type file kinds. None of
     * them is local at first, so the window must ask for all three.
     */
    static final String LOCALS = "<interface id=\"locals\" ver=\"1\"><properties>"
            + "<property id=\"towns\" name=\"id\" v=\"towns\"/><property id=\"towns\" name=\"ver\" v=\"1\"/>"
            + "<property id=\"rows\" name=\"id\" v=\"rows\"/><property id=\"rows\" name=\"ver\" v=\"1\"/>"
            + "<property id=\"rows\" name=\"queryMode\" v=\"row\"/>"
            + "<property id=\"kind\" name=\"type\" v=\"kinds\"/><property id=\"kind\" name=\"tver\" v=\"1\"/>"
            + "<property id=\"kind\" name=\"query_value\" v=\"code\"/>"
            + "</properties>"
            + "<list id=\"towns\" left=\"0\" top=\"0\"/><listbox id=\"kind\" left=\"0\" top=\"1\"/>"
            + "<table id=\"rows\" left=\"0\" top=\"2\"><column id=\"c1\"/></table></interface>";

    @Test
    void missingFilesAreAskedForAndReachTheirWidgets() throws Exception {
        serve("data-towns.xml", "<data id=\"towns\" ver=\"1\" reset=\"true\"><update>"
                + "<town><code>1</code><name>Москва</name></town><town><code>2</code><name>Тверь</name></town></update></data>");
        serve("data-rows.xml", "<data id=\"rows\" ver=\"1\" reset=\"true\"><update>"
                + "<r><c index=\"0\">a</c></r><r><c index=\"0\">b</c></r><r><c index=\"0\">c</c></r></update></data>");
        serve("type-kinds.xml", "<type id=\"kinds\" ver=\"1\"><properties><property name=\"show\" v=\"name\"/></properties></type>");
        int sent = server.getQueries().size();
        // The answer gives only kind's items; towns and rows wait for their files.
        JXTwindow window = open(5, LOCALS, "<data><kind><k index=\"0\"><code>1</code><name>Один</name></k></kind></data>");
        JXTlist towns = widget(window, "towns");
        JXTlistbox kind = widget(window, "kind");
        JXTtable rows = widget(window, "rows");

        // One query for each missing file; their order is not fixed, so they are sorted before
        // comparing.
        waitFor(() -> server.getQueries().size() >= sent + 3);
        java.util.List<String> asked = new java.util.ArrayList<String>();
        for (int i = sent + 1; i <= sent + 3; i++)
            asked.add(query(i));
        asked.sort(null);
        assertEquals("[<data><update id=\"rows\"/></data>, <data><update id=\"towns\"/></data>, <type><update id=\"kinds\"/></type>]",
                asked.toString());

        // The files come back as handle 0 answers and reach the widgets asynchronously, hence the
        // polling.
        waitFor(() -> towns.getModel().getSize() == 2 && rows.getRowCount() == 3 && kind.getType() != null);
        assertEquals("kinds", kind.getType().getIdentity().getID());
        // выбор из данных локального файла посылается в запросе
        onEDT(() -> towns.setSelectedIndex(1));
        // Choosing index 1 of towns sends code 2, kind sends code 1 through query_value, and rows
        // in row query mode sends an empty element.
        assertEquals("<q><towns>2</towns><kind>1</kind><rows/></q>", collect(window, "all", null));
    }

    @Test
    void newestVersionIsUsedAndNamedInTheRequest() throws Exception {
        LocalFileManager files = main.getLocalFileManager();
        // Versions arrive out of order (1, 3, 2), and the lookup with version 0 must still return
        // 3 as the last local file.
        answer("<answer handle=\"0\"><interface id=\"v\" ver=\"1\"/></answer>");
        answer("<answer handle=\"0\"><interface id=\"v\" ver=\"3\"/></answer>");
        answer("<answer handle=\"0\"><interface id=\"v\" ver=\"2\"/></answer>");
        assertEquals(3, files.getLastLocalFile(new Identity(InterfaceFile.class, "v", 0)).getIdentity().getVersion());
        // An identity built from the file name v-2.xml equals the one built from id v and version
        // 2.
        assertEquals(new Identity(InterfaceFile.class, "v", 2), new Identity(InterfaceFile.class, "v-2.xml"));
        // The older version 2 stays retrievable.
        assertNotNull(files.getLocalFile(new Identity(InterfaceFile.class, "v", 2), false, null));

        // окно с интерфейсом v-4 его запрашивает, называя новейшую локальную версию
        int sent = server.getQueries().size();
        answer("<answer handle=\"6\"><interface id=\"v\" ver=\"4\"/></answer>");
        // Window 6 needs version 4, which is not local, so it asks for it and names the newest
        // local version, 3.
        assertEquals("<interface><update id=\"v\" ver=\"3\"/></interface>", query(sent + 1));
    }

    static final String HINTS = "<interface id=\"hints\" ver=\"1\"><properties>"
            + "<property id=\"e\" name=\"type\" v=\"hint\"/><property id=\"e\" name=\"tver\" v=\"1\"/>"
            + "</properties><edit id=\"e\" left=\"0\" top=\"0\"/></interface>";

    @Test
    void typeFileGivesItsPropertiesAndMenuToTheWidget() throws Exception {
        // The type file gives a tip property and a menu whose ask item sends all fields as the
        // query ask.
        serve("type-hint.xml", "<type id=\"hint\" ver=\"1\"><properties><property name=\"tip\" v=\"Подсказка\"/></properties>"
                + "<menu><properties><property id=\"ask\" name=\"click\" v=\"all\"/><property id=\"ask\" name=\"query\" v=\"ask\"/>"
                + "</properties><menuitem id=\"ask\"/></menu></type>");
        JXTedit e = widget(open(8, HINTS, "<data><e>1</e></data>"), "e");
        // The type file arrives asynchronously, so the test waits for its tooltip.
        waitFor(() -> "Подсказка".equals(e.getToolTipText()));
        JXTmenuitem ask = (JXTmenuitem) e.getPopupMenu().getComponent(0);
        assertEquals("ask", ask.getID());
        int sent = server.getQueries().size();
        onEDT(() -> ask.doClick());
        assertEquals("<ask><e>1</e></ask>", query(sent + 1));

        // следующий ответ строит связь с тем же типом: пункт меню не повторяется
        int items = e.getPopupMenu().getComponentCount();
        // The same interface and version answered again, which builds the link to the type a
        // second time.
        answer("<answer handle=\"8\"><interface id=\"hints\" ver=\"1\"/><data><e>2</e></data></answer>");
        assertEquals(items, e.getPopupMenu().getComponentCount());
        // тип, уже локальный при построении связи, тоже доходит до виджета
        JXTedit other = widget(open(9, HINTS, "<data/>"), "e");
        // No waiting is needed, because the type is already local when window 9 is built.
        assertEquals("Подсказка", other.getToolTipText());
        assertEquals("ask", ((JXTmenuitem) other.getPopupMenu().getComponent(0)).getID());
    }

    @Test
    void keptBinaryIsReloadedOnTheNextStart() throws Exception {
        // Binary logo is kept locally from a handle 0 answer.
        answer("<answer handle=\"0\"><binary id=\"logo\" ver=\"1\" mime=\"image/gif\">"
                + "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7</binary></answer>");
        // следующий старт с той же домашней папкой: локальные файлы читаются заново
        onEDT(() -> { main.disconnect(); main.connect(); });
        // The window links logo, which is already local after the reconnect.
        JXTwindow window = open(10, "<interface id=\"logos\" ver=\"1\"><links><binary id=\"logo\" ver=\"1\" mime=\"image/gif\"/></links>"
                + "<properties><property id=\"ok\" name=\"icon1\" v=\"logo\"/></properties><button id=\"ok\" left=\"0\" top=\"0\"/></interface>", "");
        // false means nothing needs asking for, because the binary was read again from home.
        assertFalse(main.getLocalFileManager().updateLocalFiles(window));
        assertNotNull(((JXTbutton) widget(window, "ok")).getIcon());
    }

    @Test
    void dataUpdateToAHigherVersionReachesTheOpenWindowAndIsNotAskedForAgain() throws Exception {
        // Data up at version 2 is kept locally with one row.
        answer("<answer handle=\"0\"><data id=\"up\" ver=\"2\" reset=\"true\"><update><t><code>1</code></t></update></data></answer>");
        String up = "<interface id=\"up\" ver=\"1\"><properties><property id=\"towns\" name=\"id\" v=\"up\"/>"
                + "<property id=\"towns\" name=\"ver\" v=\"2\"/></properties><list id=\"towns\" left=\"0\" top=\"0\"/></interface>";
        JXTwindow window = open(11, up, "");
        JXTlist towns = widget(window, "towns");
        // The update to version 3 adds a row with code 2, and the window opened on version 2
        // receives it.
        answer("<answer handle=\"0\"><data id=\"up\" ver=\"3\" name=\"code\"><update value=\"2\"><t><code>2</code></t></update></data></answer>");
        assertEquals(2, towns.getModel().getSize());
        // ответ окна с новой версией берет ее из локальных файлов: окну нечего запрашивать
        answer("<answer handle=\"11\"><properties><property id=\"towns\" name=\"ver\" v=\"3\"/></properties></answer>");
        // false, because version 3 is already local and there is nothing to request.
        assertFalse(main.getLocalFileManager().updateLocalFiles(window));
        // Still two rows: the new version neither resets nor duplicates the items.
        assertEquals(2, towns.getModel().getSize());
    }
}
