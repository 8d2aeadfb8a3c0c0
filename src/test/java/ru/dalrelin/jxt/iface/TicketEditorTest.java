/*
 * Drives the ticket pattern editor through Swing on the event thread. A toolbar
 * CreatePatternCommand makes the main window send a pattern query and open a window holding a
 * TicketEditorPanel, whose field combo lists the answer's field entries. Other tests build a
 * TicketEditorPanel directly, add a data field and a text constant through its "Добавить" buttons,
 * and select them with a mouse band drawn on the GridPanel. They also cancel a font dialog and
 * check that the printer type saved in the terminal preferences enables or disables the rotate and
 * font size controls.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.control.CreatePatternCommand;
import ru.dalrelin.jxt.control.prefs.TerminalPanel;
import ru.dalrelin.jxt.iface.action.EditorActionHandler;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.ListPattern;

/** Редактор шаблона билета: поля из данных ответа, текстовая константа, рамка выделения. */
class TicketEditorTest extends WidgetsFixture {
    @Test
    void patternCommandOpensTheEditorWithTheAnswersFields() throws Exception {
        // Written before the click so the server has an answer for the pattern query; the answer
        // for handle 7 carries both the ticketPattern marker and the field data.
        java.nio.file.Files.writeString(new File(dir, "answers/ticketPattern.xml").toPath(),
                "<term><answer handle=\"7\"><ticketPattern/><data><ticketPattern>"
                + "<f index=\"0\"><code>FIO</code><name>Пассажир</name></f></ticketPattern></data></answer></term>");
        // Baseline count: query(sent + 1) waits for and reads the first query made after this
        // point, the one the click sends.
        int sent = server.getQueries().size();
        // Picks the toolbar button whose action is a CreatePatternCommand; get() fails the test
        // when no such button exists.
        onEDT(() -> ((JButton) find(main.getControl().getToolBar(), JButton.class, new ArrayList<>()).stream()
                .filter(b -> ((JButton) b).getAction() instanceof CreatePatternCommand).findFirst().get()).doClick());
        assertEquals("<ticketPattern/>", query(sent + 1));
        // The answer arrives asynchronously, so the window for handle 7 is polled, for up to about
        // 5 seconds.
        waitFor(() -> main.getWindow(7) != null);
        onEDT(() -> {
            List<Component> editors = find((Component) main.getWindow(7), TicketEditorPanel.class, new ArrayList<>());
            assertEquals(1, editors.size());
            JComboBox fields = ((TicketEditorPanel) editors.get(0)).getFields();
            // The selected item is rendered through a ListPattern on "name", so it shows the
            // field's name rather than its code.
            assertEquals("Пассажир", ((JXTobject) fields.getSelectedItem()).toString(new ListPattern("name")));
        });
    }


    /**
     * Parses the text as UTF-8 so the Cyrillic names keep their characters, and wraps the document
     * element in a JXTroot.
     */
    static JXTroot data(String xml) throws Exception {
        return new JXTroot(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), false);
    }

    /**
     * Depth-first walk that adds c and each descendant that is an instance of type to found, in
     * component order, and returns found; callers pick results by index and so rely on that order.
     */
    static List<Component> find(Component c, Class<?> type, List<Component> found) {
        if (type.isInstance(c)) found.add(c);
        if (c instanceof java.awt.Container)
            for (Component child : ((java.awt.Container) c).getComponents()) find(child, type, found);
        return found;
    }

    /** Текстовая константа "Итого" на бланке, через второй "Добавить" */
    static void addTotal(TicketEditorPanel panel) {
        ((JComboBox) find(panel, JComboBox.class, new ArrayList<>()).get(1)).setSelectedItem("Итого");
        // skip(1) clicks every "Добавить" button except the first, which here means the one adding
        // the text chosen in the second combo just above.
        find(panel, JButton.class, new ArrayList<>()).stream().filter(b -> "Добавить".equals(((JButton) b).getText()))
                .skip(1).forEach(b -> ((JButton) b).doClick());
    }

    static void mouse(GridPanel grid, int id, int x, int y) {
        // Posts a left-button event straight to the grid at (x, y) with click count 1, so
        // selection is exercised without a real pointer.
        grid.dispatchEvent(new MouseEvent(grid, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void addsDynamicFieldAndTextConstantAndSelectsThemWithTheBand() throws Exception {
        JXTroot data = data("<data><ticketPattern><f index=\"0\"><code>FIO</code><name>Пассажир</name></f></ticketPattern></data>");
        // All steps run inside one invokeAndWait because the panel and every component it creates
        // are Swing objects.
        SwingUtilities.invokeAndWait(() -> {
            TicketEditorPanel panel = new TicketEditorPanel();
            panel.setFields(data);
            GridPanel grid = panel.getEditor().getEditor();
            List<Component> buttons = find(panel, JButton.class, new ArrayList<>());
            // Keeps only the "Добавить" buttons: index 0 adds the selected data field, index 1 the
            // text constant chosen in the second combo.
            buttons.removeIf(b -> !"Добавить".equals(((JButton) b).getText()));
            ((JButton) buttons.get(0)).doClick();
            List<Component> combos = find(panel, JComboBox.class, new ArrayList<>());
            ((JComboBox) combos.get(1)).setSelectedItem("Итого");
            ((JButton) buttons.get(1)).doClick();

            // Fields come back in component order, which the assertions take as the order in which
            // they were added.
            List<Component> fields = find(grid, TicketField.class, new ArrayList<>());
            assertEquals(2, fields.size());
            TicketField dynamic = (TicketField) fields.get(0), literal = (TicketField) fields.get(1);
            assertEquals("Пассажир", dynamic.getText());
            // The data field shows the field's name but links to its code.
            assertEquals("FIO", dynamic.getDbLink());
            assertEquals("Итого", literal.getText());
            assertTrue(literal.isLiteral());

            // рамка через оба поля (оба стоят в центре холста) делает их активными
            int cx = grid.getWidth() / 2, cy = grid.getHeight() / 2;
            // The band runs from 5 pixels above-left of the centre to 20 pixels below-right, a 25
            // by 25 square around the spot where both new fields sit.
            mouse(grid, MouseEvent.MOUSE_PRESSED, cx - 5, cy - 5);
            mouse(grid, MouseEvent.MOUSE_DRAGGED, cx + 20, cy + 20);
            mouse(grid, MouseEvent.MOUSE_RELEASED, cx + 20, cy + 20);
            assertTrue(dynamic.isActive() && literal.isActive());

            // рамка в стороне от полей снимает выделение
            mouse(grid, MouseEvent.MOUSE_PRESSED, 1, 1);
            // Press at (1, 1) and release at (10, 10) with no drag event in between; the assertion
            // expects both fields deselected.
            mouse(grid, MouseEvent.MOUSE_RELEASED, 10, 10);
            assertFalse(dynamic.isActive() || literal.isActive());
        });
    }

    @Test
    void cancelledFontChoiceKeepsTheFieldsFont() throws Exception {
        // One-element arrays let the event-thread lambdas hand the field and the font button back
        // to the test thread.
        TicketField[] field = new TicketField[1];
        AbstractButton[] font = new AbstractButton[1];
        onEDT(() -> {
            TicketEditorPanel panel = new TicketEditorPanel();
            addTotal(panel);
            field[0] = (TicketField) find(panel, TicketField.class, new ArrayList<>()).get(0);
            font[0] = (AbstractButton) find(panel, AbstractButton.class, new ArrayList<>()).stream()
                    .filter(b -> "Шрифт".equals(((AbstractButton) b).getToolTipText())).findFirst().get();
        });
        // Each pass activates the field again and opens the font dialog; font type 12 is expected
        // after the OK button as well as after Cancel.
        for (String button : new String[] { "OptionPane.okButtonText", "OptionPane.cancelButtonText" }) {
            onEDT(() -> field[0].setActive(true));
            // invokeLater keeps the test thread free to work the dialog through SectorTest.press
            // while the click is being handled.
            SwingUtilities.invokeLater(() -> font[0].doClick(0));
            // In the dialog titled "Задание шрифта" the first combo is set to FONT_BIG, and the
            // button whose label comes from the look-and-feel key is used.
            SectorTest.press("Задание шрифта", UIManager.getString(button), d -> ((JComboBox) find(d, JComboBox.class,
                    new ArrayList<>()).get(0)).setSelectedItem(EditorActionHandler.FONT_BIG));
            onEDT(() -> assertEquals(12, field[0].getFontType()));
        }
    }

    @Test
    void printerTypeInThePreferencesSetsRotateAndFontSizeInTheEditorAndItsFields() throws Exception {
        List<String> limited = java.util.Arrays.asList("Поворот поля", "Размер шрифта");
        onEDT(() -> {
            // Type "2" first, then "1", so the enabled state is checked both ways; only "1" is
            // expected to enable the controls.
            for (String type : new String[] {"2", "1"}) {
                TerminalPanel preferences = new TerminalPanel();
                ((JTextField) preferences.getComponent(8)).setText(type); // поле "Принтер"
                preferences.apply();
                // A fresh TerminalPanel showing the same text proves apply() stored the value
                // before the editor is built.
                assertEquals(type, ((JTextField) new TerminalPanel().getComponent(8)).getText());
                TicketEditorPanel panel = new TicketEditorPanel();
                addTotal(panel);
                // кнопки и пункты меню бланка и пункты меню поля
                List<Component> items = find(panel, AbstractButton.class, new ArrayList<>());
                // Keeps the buttons and menu items whose text or tooltip is one of the two labels;
                // six are expected across the panel's buttons and menus and the added field's
                // menu.
                items.removeIf(b -> !limited.contains(((AbstractButton) b).getText()) && !limited.contains(((AbstractButton) b).getToolTipText()));
                assertEquals(6, items.size());
                for (Component item : items)
                    assertEquals("1".equals(type), item.isEnabled());
            }
        });
    }
}
