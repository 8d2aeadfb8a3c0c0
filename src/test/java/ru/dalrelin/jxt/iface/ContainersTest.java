/*
 * Tests for groups, tabbed and split panes, button confirmation dialogs, window menus and widget
 * popup menus. Tests open windows through the fixture with interface XML and answer data, then
 * click widgets on the event thread. They compare the text of each sent query, read by its index
 * after a count of queries taken before the click. The confirm helper drives a modal dialog by
 * polling the open windows, because the click that shows the dialog blocks until it closes.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Контейнеры, подтверждение кнопки, меню окна и контекстные меню виджетов. */
class ContainersTest extends WidgetsFixture {
    /**
     * Group g has the query property person, so its children a and m are collected nested under
     * person. The edits inside the tab and split panes appear directly in the query.
     */
    static final String CONTAINERS = "<interface id=\"containers\" ver=\"1\"><properties>"
            + "<property id=\"g\" name=\"query\" v=\"person\"/>"
            + "</properties>"
            + "<group id=\"g\" left=\"0\" top=\"0\"><edit id=\"a\" left=\"0\" top=\"0\"/>"
            + "<multiline id=\"m\" left=\"0\" top=\"1\" scroll=\"true\"/></group>"
            + "<tabbedPane id=\"tp\" left=\"0\" top=\"1\"><tab id=\"t1\" title=\"Один\"><edit id=\"b\" left=\"0\" top=\"0\"/></tab>"
            + "<tab id=\"t2\" title=\"Два\"><edit id=\"c\" left=\"0\" top=\"0\"/></tab></tabbedPane>"
            + "<splitPane id=\"sp\" left=\"0\" top=\"2\"><group id=\"l\"><edit id=\"d\" left=\"0\" top=\"0\"/></group>"
            + "<group id=\"r\"><edit id=\"e\" left=\"0\" top=\"0\"/></group></splitPane>"
            + "</interface>";

    @Test
    void containersPassAnswerAndCollectChildren() throws Exception {
        JXTwindow window = open(5, CONTAINERS, "<data><a>1</a><m>2</m><b>3</b><c>4</c><d>5</d><e>6</e></data>");
        // Values reach the edits inside every kind of container, and only group g wraps its fields
        // in an element of its own.
        assertEquals("<q><person><a>1</a><m>2</m></person><b>3</b><c>4</c><d>5</d><e>6</e></q>", collect(window, "all", null));
        // the split pane takes the cell its left/top name
        Component splitPane = (Component) widget(window, "sp");
        assertEquals(2, ((GridBagLayout) splitPane.getParent().getLayout()).getConstraints(splitPane).gridy);
    }

    @Test
    void tabPlacementCenterPutsTheTabsOnTop() throws Exception {
        // The properties part of the answer sets tabPlacement to center, which has no Swing tab
        // position, and the widget is expected to fall back to TOP.
        JXTwindow window = open(8, CONTAINERS, "<properties><property id=\"tp\" name=\"tabPlacement\" v=\"center\"/></properties>"
                + "<data><b>3</b></data>");
        assertEquals(JTabbedPane.TOP, ((JXTtabbedPane) widget(window, "tp")).getTabPlacement());
        // Data still reaches edit b inside the first tab when properties come in the same answer.
        assertEquals("3", ((JXTedit) widget(window, "b")).getText());
    }

    /** Обработчик пунктов меню, записывающий вызовы */
    public static class Recorder {
        /**
         * Static, so the count outlives whatever handler instance the menu factory creates from
         * the class name. It is never reset, so only this test clicks record.
         */
        static int calls;

        public void record(java.awt.event.ActionEvent e) {
            calls++;
        }
    }

    @Test
    void menuItemsOfDifferentHandlersEachReachTheirOwn() throws Exception {
        // The two items name different handler classes and methods, so the test checks that each
        // click reaches its own handler. Only Recorder counts its calls.
        ru.dalrelin.jxt.factory.menu.ToolBean tools = new ru.dalrelin.jxt.factory.menu.MenuFactory().createTools(parse("<menu>"
                + "<item text=\"a\" handler=\"ru.dalrelin.jxt.iface.action.AbstractHandler\" method=\"doAction\"/>"
                + "<item text=\"b\" handler=\"" + Recorder.class.getName() + "\" method=\"record\"/></menu>"));
        onEDT(() -> {
            // doClick(0) fires each item's action without a visible press delay.
            for (Component item : tools.getPopupMenu().getComponents())
                ((javax.swing.JMenuItem) item).doClick(0);
        });
        // Exactly one call shows that item b reached Recorder.record and that item a did not call
        // it as well.
        assertEquals(1, Recorder.calls);
    }

    /**
     * ok sends all fields as save, but only after its yes/no dialog. print is a window menu item
     * that sends all fields as print. copy is a popup item of edit a that sends only the fields
     * named in its list property (a) as copy.
     */
    static final String CONFIRM = "<interface id=\"confirm\" ver=\"1\"><properties>"
            + "<property id=\"ok\" name=\"click\" v=\"all\"/><property id=\"ok\" name=\"query\" v=\"save\"/>"
            + "<property id=\"print\" name=\"click\" v=\"all\"/><property id=\"print\" name=\"query\" v=\"print\"/>"
            + "<property id=\"copy\" name=\"click\" v=\"list\"/><property id=\"copy\" name=\"list\" v=\"a\"/>"
            + "<property id=\"copy\" name=\"query\" v=\"copy\"/>"
            + "</properties><group id=\"g\">"
            + "<edit id=\"a\" left=\"0\" top=\"0\"><menuitem id=\"copy\"/></edit><edit id=\"b\" left=\"0\" top=\"1\"/>"
            + "<button id=\"ok\" left=\"0\" top=\"2\"><dialog id=\"dlg\" title=\"Сохранить?\">"
            + "<button id=\"yes\" dialogType=\"YES\" left=\"0\" top=\"0\"/><button id=\"no\" dialogType=\"NO\" left=\"1\" top=\"0\"/>"
            + "</dialog></button></group>"
            + "<menu id=\"file\"><menuitem id=\"print\"/></menu></interface>";

    /** Нажимает кнопку ok и в ее диалоге кнопку choice */
    static void confirm(JXTwindow window, String choice) throws Exception {
        // invokeLater rather than onEDT, because the click shows a modal dialog that blocks until
        // answered, and waiting for it would hang.
        SwingUtilities.invokeLater(() -> ((JXTbutton) widget(window, "ok")).doClick());
        JDialog[] dialog = new JDialog[1];
        // Polls all windows for the showing dialog with the title from CONFIRM. The dialog is held
        // in a one-element array because the lambda cannot assign a local variable.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Сохранить?".equals(((JDialog) w).getTitle()))
                    dialog[0] = (JDialog) w;
            return dialog[0] != null;
        });
        // The dialog's content pane is the JXTdialog, which finds the chosen button by its id.
        onEDT(() -> ((JXTbutton) ((JXTdialog) dialog[0].getContentPane()).getWidget(choice)).doClick());
        // Waiting for the dialog to close keeps the next confirm call from finding this one again.
        waitFor(() -> !dialog[0].isShowing());
    }

    @Test
    void buttonSendsOnlyWhenConfirmed() throws Exception {
        JXTwindow window = open(6, CONFIRM, "<data><a>1</a><b>2</b></data>");
        // Queries are counted first, so the query sent by the confirmation is read at index sent +
        // 1.
        int sent = server.getQueries().size();
        // Answering no must send nothing, so the first query after it comes from yes.
        confirm(window, "no");
        confirm(window, "yes");
        assertEquals("<save><a>1</a><b>2</b></save>", query(sent + 1));
        // The pause gives any late extra query time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(sent + 1, server.getQueries().size());
    }

    @Test
    void windowMenuAndWidgetPopupMenuSend() throws Exception {
        JXTwindow window = open(7, CONFIRM, "<data><a>1</a><b>2</b></data>");
        JMenuBar bar = ((JInternalFrame) window).getJMenuBar();
        // The file menu from the interface is expected to be the last menu in the bar.
        JXTmenu menu = (JXTmenu) bar.getMenu(bar.getMenuCount() - 1);
        assertEquals("file", menu.getID());
        int sent = server.getQueries().size();
        onEDT(() -> ((JXTmenuitem) menu.getItem(0)).doClick());
        assertEquals("<print><a>1</a><b>2</b></print>", query(sent + 1));

        // контекстное меню поля; режим list посылает только названные в свойстве list поля
        JXTpopupMenu popup = ((JXTedit) widget(window, "a")).getPopupMenu();
        // The copy item is expected to be the last component of the popup.
        JXTmenuitem copy = (JXTmenuitem) popup.getComponent(popup.getComponentCount() - 1);
        Thread.sleep(400); // интервал задержки кнопок окна
        onEDT(() -> copy.doClick());
        assertEquals("<copy><a>1</a></copy>", query(sent + 2));
    }
}
