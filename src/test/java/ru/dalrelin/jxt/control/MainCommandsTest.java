/*
 * Drives commands from the main window's Control menu and toolbar through WidgetsFixture: logout
 * confirmation, a server error on handle 0, the about box and the preferences dialog. A command is
 * found by the class of the Action bound to a menu item or toolbar button and clicked on the event
 * thread. Modal JOptionPane dialogs are answered by a Swing timer that scans the open windows
 * every 100 ms; this works because timer events still run while a modal dialog pumps events. Sent
 * queries are checked by their index in the server's query list, counted from the size read before
 * the click.
 */
package ru.dalrelin.jxt.control;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.comm.CommPortIdentifier;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.control.prefs.PreferencesDialog;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.WidgetsFixture;

/** Команды главного окна (меню и тулбар Control): выход из системы, ошибка сервера, о программе, настройки. */
class MainCommandsTest extends WidgetsFixture {
    /**
     * Depth-first search for the first descendant of the given type that passes the test. The
     * container itself is not checked, and null means nothing matched.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Пункт меню или кнопка тулбара главного окна с командой этого класса */
    static AbstractButton command(Class<?> type) {
        // Menus are searched before the toolbar, so a command present in both resolves to its menu
        // item. Null items, entries that are not menu items such as separators, are skipped.
        for (int i = 0; i < main.getControl().getMenuBar().getMenuCount(); i++) {
            JMenu menu = main.getControl().getMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++)
                if (menu.getItem(j) != null && type.isInstance(menu.getItem(j).getAction()))
                    return menu.getItem(j);
        }
        // Falls back to the toolbar, again matching buttons by the class of their Action.
        return find(main.getControl().getToolBar(), AbstractButton.class, b -> type.isInstance(b.getAction()));
    }

    /**
     * Title and message of one answered option dialog, kept for the assertions.
     */
    record Shown(String title, Object message) {}

    /** Отвечает value на каждый показанный диалог JOptionPane и запоминает его заголовок и сообщение. */
    static Timer answer(List<Shown> dialogs, Object value) {
        // Each tick answers every showing option dialog at once, and setting the pane's value
        // makes its modal call return with that value. The timer keeps running after answering, so
        // one timer can answer several dialogs in a row, and the caller must stop it.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, p -> true) : null;
                if (pane != null) {
                    dialogs.add(new Shown(((JDialog) w).getTitle(), pane.getMessage()));
                    pane.setValue(value);
                }
            }
        });
        timer.start();
        return timer;
    }

    @Test
    void logoutSendsLogoutOnlyAfterYes() throws Exception {
        AbstractButton logout = command(LogoutCommand.class);
        // The query count is taken before the first click, so later queries are addressed as sent
        // + n.
        int sent = server.getQueries().size();
        List<Shown> asked = new ArrayList<>();
        Timer no = answer(asked, JOptionPane.NO_OPTION);
        // doClick blocks inside the modal confirmation until the timer answers No.
        onEDT(logout::doClick);
        no.stop();
        // свой запрос отмечает в очереди сервера место, до которого ответ «Нет» ничего не послал
        onEDT(() -> {
            Document doc = JXT.getDocumentBuilder().newDocument();
            main.getNet().query(doc, doc.createElement("mark"), 0, null);
        });
        // The mark query must be the very next one after the count. If logout had gone out after
        // No, it would sit at sent + 1 and the check below would fail.
        Timer yes = answer(asked, JOptionPane.YES_OPTION);
        onEDT(logout::doClick);
        yes.stop();
        // One confirmation per click; the second must ask whether the user really wants to log
        // out.
        assertEquals(2, asked.size());
        assertEquals("Вы действительно хотите выйти из системы?", asked.get(1).message());
        assertEquals("<mark/>", query(sent + 1));
        assertEquals("<logout/>", query(sent + 2));
    }

    @Test
    void serverErrorOnHandleZeroOpensErrorDialog() throws Exception {
        // Writes the answer for init_main into the fixture's answers directory, with a handle-0
        // answer that carries an error command.
        Files.writeString(new File(dir, "answers/init_main.xml").toPath(),
                "<term><answer handle=\"0\"><command><error>Нет доступа к базе</error></command></answer></term>");
        List<Shown> shown = new ArrayList<>();
        Timer ok = answer(shown, JOptionPane.OK_OPTION);
        try {
            onEDT(command(TaskListCommand.class)::doClick);
            // The error dialog opens when the answer arrives, not during the click, so the test
            // waits until the timer has seen a dialog. The finally block stops the timer even if
            // the wait fails.
            waitFor(() -> !shown.isEmpty());
        } finally {
            ok.stop();
        }
        assertEquals("Ошибка", shown.get(0).title());
        assertEquals("Нет доступа к базе", shown.get(0).message());
    }

    @Test
    void otherButtonsStillAnswerSpace() throws Exception {
        // A fresh JButton must still map the SPACE press to the standard "pressed" action, so
        // default button key bindings stay in effect.
        onEDT(() -> assertEquals("pressed", new JButton().getInputMap().get(KeyStroke.getKeyStroke("pressed SPACE"))));
    }

    @Test
    void aboutShowsItsDialog() throws Exception {
        List<Shown> shown = new ArrayList<>();
        Timer ok = answer(shown, JOptionPane.OK_OPTION);
        onEDT(command(AboutCommand.class)::doClick);
        ok.stop();
        assertEquals(1, shown.size());
        assertEquals("О программе", shown.get(0).title());
        // The about message is a component tree that must hold a label with the program name.
        assertNotNull(find((Container) shown.get(0).message(), JLabel.class, l -> "JAVA XML Terminal".equals(l.getText())));
    }

    @Test
    void preferencesListThePortAndOkSavesPultAndPort() throws Exception {
        // Saves the connection list URL, the print port name and the pult so the finally block can
        // restore them. The stored port name is then removed before the dialog opens.
        Preferences base = Preferences.userRoot().node(Prefs.BASE), port = base.node(Prefs.PRINT_PORT);
        String url = base.get(Prefs.CONNECTION_LIST_URL, null), portName = port.get(Prefs.PORT_NAME, null), pult = JXT.pult;
        port.remove(Prefs.PORT_NAME);
        // настройки пользователя (границы диалога, интервал, панель задач) пишутся в узел тестового пользователя
        JXT.getCommandLineParameters().setProperty("user", "jxt-main-commands-test");
        try {
            // invokeLater is used instead of onEDT because the click opens a modal dialog that
            // would block until closed. The test instead polls for the dialog window.
            SwingUtilities.invokeLater(command(EditPreferencesCommand.class)::doClick);
            PreferencesDialog[] dialog = new PreferencesDialog[1];
            waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof PreferencesDialog && w.isShowing())
                        dialog[0] = (PreferencesDialog) w;
                return dialog[0] != null;
            });
            onEDT(() -> {
                find(dialog[0], JTree.class, t -> true).setSelectionRow(1); // Терминал
                JComboBox ports = find(dialog[0], JComboBox.class, c -> true);
                // The port list must hold a single entry, named LPT1.
                assertEquals(1, ports.getItemCount());
                assertEquals("LPT1", ((CommPortIdentifier) ports.getItemAt(0)).getName());
                ports.setSelectedIndex(0);
                // The pult field is found by its current text, "TEST" padded with spaces to eight
                // characters. After OK, "AB12" comes back padded the same way to "AB12    ", both
                // in Prefs and in JXT.pult.
                find(dialog[0], JTextField.class, f -> "TEST    ".equals(f.getText())).setText("AB12");
                find(dialog[0], JButton.class, b -> "OK".equals(b.getText())).doClick();
            });
            waitFor(() -> !dialog[0].isShowing());
            assertEquals("AB12    ", Prefs.getPult());
            assertEquals("AB12    ", JXT.pult);
            assertEquals("LPT1", Prefs.getPrintPort().getPortId().getName());
        } finally {
            // Removes the test user's preference node and restores each saved value. A key that
            // was absent before is deleted rather than written.
            Preferences.userRoot().node(Prefs.BASE + "/users/" + JXT.getUserEntry()).removeNode();
            JXT.getCommandLineParameters().remove("user");
            JXT.pult = pult;
            if (url == null)
                base.remove(Prefs.CONNECTION_LIST_URL);
            else
                base.put(Prefs.CONNECTION_LIST_URL, url);
            if (portName == null)
                port.remove(Prefs.PORT_NAME);
            else
                port.put(Prefs.PORT_NAME, portName);
        }
    }
}
