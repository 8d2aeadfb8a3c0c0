/*
 * Tests for list and listbox widgets whose items come from a data array and whose current value is
 * picked by key_path. Each test opens a server window through the inherited fixture, using
 * interface XML plus answer data. It then checks the widgets' item counts and the query text that
 * collect builds. The second test instead serves the interface as an answer file and watches every
 * repaint request, to check that the widgets are built on the Swing event thread.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Выбор из списка (list) и выпадающего списка (listbox): значения из массива данных, текущее значение по key_path. */
class ChoicesTest extends WidgetsFixture {
    /**
     * Three roles with codes 1 to 3, which both widgets draw their items from.
     */
    static final String ROLES = "<roles><role index=\"0\"><code>1</code><name>Кассир</name></role>"
            + "<role index=\"1\"><code>2</code><name>Администратор</name></role>"
            + "<role index=\"2\"><code>3</code><name>Гость</name></role></roles>";

    /**
     * Both widgets read the roles array through source, take code as the value through code_path
     * and take the current value from the current element through key_path. Only the box also sets
     * query_value.
     */
    static final String CHOICES = "<interface id=\"choices\" ver=\"1\"><properties>"
            + "<property id=\"list\" name=\"source\" v=\"roles\"/>"
            + "<property id=\"list\" name=\"code_path\" v=\"code\"/>"
            + "<property id=\"list\" name=\"key_path\" v=\"current\"/>"
            + "<property id=\"box\" name=\"source\" v=\"roles\"/>"
            + "<property id=\"box\" name=\"code_path\" v=\"code\"/>"
            + "<property id=\"box\" name=\"key_path\" v=\"current\"/>"
            + "<property id=\"box\" name=\"query_value\" v=\"code\"/>"
            + "</properties><group id=\"main\">"
            + "<list id=\"list\" left=\"0\" top=\"0\"/>"
            + "<listbox id=\"box\" left=\"0\" top=\"1\"/>"
            + "</group></interface>";

    @Test
    void itemsFromArrayCurrentValueByKeyAndSelectionSent() throws Exception {
        JXTwindow window = open(5, CHOICES, "<data>" + ROLES + "<current>2</current></data>");
        JXTlist list = widget(window, "list");
        JXTlistbox box = widget(window, "box");
        assertEquals(3, list.getModel().getSize());
        assertEquals(3, box.getItemCount());
        // With current set to 2, both widgets select the role with code 2, so each sends 2.
        assertEquals("<q><list>2</list><box>2</box></q>", collect(window, "all", null));
        onEDT(() -> {
            // Index 2 is the third role (code 3) and index 0 the first (code 1), so the expected
            // query becomes 3 and 1.
            list.setSelectedIndex(2);
            box.setSelectedIndex(0);
        });
        assertEquals("<q><list>3</list><box>1</box></q>", collect(window, "all", null));
    }

    @Test
    void interfaceFromTheNetworkIsBuiltOnTheEventThread() throws Exception {
        // виджеты, которые перерисовываются вне потока событий Swing
        List<String> offEventThread = Collections.synchronizedList(new ArrayList<String>());
        // Kept so that the finally block can put the global manager back for the other tests.
        RepaintManager previous = RepaintManager.currentManager((JComponent) null);
        RepaintManager.setCurrentManager(new RepaintManager() {
            // Each dirty region that a Widget asks for outside the event thread is logged by class
            // name, then passed on so that painting still works.
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (c instanceof Widget && !SwingUtilities.isEventDispatchThread())
                    offEventThread.add(c.getClass().getSimpleName());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            // The same interface is served under a new id as a handle 0 answer file, so window 6
            // builds from an interface that arrives as an answer rather than through open.
            Files.writeString(new File(dir, "answers/interface-netchoices.xml").toPath(), "<term><answer handle=\"0\">"
                    + CHOICES.replace("id=\"choices\"", "id=\"netchoices\"") + "</answer></term>");
            // The answer names only the interface id and version, so building depends on the
            // served file, while the data supplies the roles and the current value.
            answer("<answer handle=\"6\"><interface id=\"netchoices\" ver=\"1\"/><data>" + ROLES + "<current>2</current></data></answer>");
            // Polls until the box exists and holds all three roles, which means the whole build,
            // item loading included, has finished.
            waitFor(() -> main.getWindow(6).getWidget("box") != null
                    && ((JXTlistbox) main.getWindow(6).getWidget("box")).getItemCount() == 3);
        } finally {
            // Restored in finally, so that a timeout cannot leave the recording manager installed.
            RepaintManager.setCurrentManager(previous);
        }
        // An empty list means that no widget asked for a repaint off the event thread.
        assertEquals("[]", offEventThread.toString());
    }
}
