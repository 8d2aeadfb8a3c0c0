/*
 * Runs each Edit menu command against a JXTedit field shown in a real frame with keyboard focus,
 * then checks the field text, its selection and the system clipboard. One frame is built for the
 * whole class on the event thread. Before every test the field is reset to "hello world" with
 * "hello" selected and its undo history emptied. Focus is then requested and waited for, so the
 * commands find the field as the permanent focus owner. Each command is invoked on the event
 * thread with a null event.
 */
package ru.dalrelin.jxt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.JXTedit;

/** Команды меню Правка на поле JXTedit с фокусом клавиатуры (под Xvfb). */
class EditCommandsTest {
    static JFrame frame;
    static JXTedit edit;

    @BeforeAll
    static void show() throws Exception {
        // The widget element carries only an id attribute, which is enough to build the field.
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("edit");
        e.setAttribute("id", "e");
        // окно-владелец поля не нужно: родитель отвечает null на всё
        JXTcontainer parent = (JXTcontainer) Proxy.newProxyInstance(JXTcontainer.class.getClassLoader(),
                new Class[] { JXTcontainer.class }, (p, m, a) -> null);
        // Swing components are built and shown on the event thread. invokeAndWait makes the frame
        // and field exist before any test runs.
        SwingUtilities.invokeAndWait(() -> {
            edit = new JXTedit(parent, e, new Hashtable(), false);
            frame = new JFrame();
            frame.add(edit);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @AfterAll
    static void hide() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @BeforeEach
    void focus() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            edit.setText("hello world");
            // Dropping the edits left by setText means that undo and redo see only the deletion
            // that the test itself performs.
            edit.getUndoManager().discardAllEdits();
            // Selects characters 0 to 4, "hello". Cut, copy, paste and delete all act on this
            // selection.
            edit.select(0, 5);
            edit.requestFocusInWindow();
        });
        // Focus arrives asynchronously, so this polls up to 100 times at 50 ms, about five
        // seconds, before the assertion below fails.
        for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != edit; i++)
            Thread.sleep(50);
        assertEquals(edit, KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
    }

    static void run(javax.swing.Action command) throws Exception {
        // Calls the command directly with a null ActionEvent inside invokeAndWait, so its effect
        // is complete before the assertions read the field.
        SwingUtilities.invokeAndWait(() -> command.actionPerformed(null));
    }

    static String clipboard() throws Exception {
        // Reads the system clipboard as plain text; data in stringFlavor is a String, so the cast
        // holds.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void cutMovesSelectionToClipboard() throws Exception {
        run(new EditCutCommand());
        assertEquals(" world", edit.getText());
        assertEquals("hello", clipboard());
    }

    @Test
    void copyPutsSelectionOnClipboard() throws Exception {
        run(new EditCopyCommand());
        assertEquals("hello world", edit.getText());
        assertEquals("hello", clipboard());
    }

    @Test
    void pasteReplacesSelection() throws Exception {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("bye"), null);
        run(new EditPasteCommand());
        assertEquals("bye world", edit.getText());
    }

    @Test
    void deleteRemovesSelection() throws Exception {
        // The clipboard is primed with "x" so the test shows that delete, unlike cut, removes the
        // selection without touching the clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x"), null);
        run(new EditDeleteCommand());
        assertEquals(" world", edit.getText());
        assertEquals("x", clipboard());
    }

    @Test
    void selectAllSelectsWholeText() throws Exception {
        run(new EditSelectAllCommand());
        assertEquals("hello world", edit.getSelectedText());
    }

    @Test
    void undoBringsBackDeletedText() throws Exception {
        // Undo works because the deletion is the only recorded edit after the reset in focus().
        run(new EditDeleteCommand());
        run(new EditUndoCommand());
        assertEquals("hello world", edit.getText());
    }

    @Test
    void redoRepeatsUndoneDeletion() throws Exception {
        run(new EditDeleteCommand());
        run(new EditUndoCommand());
        run(new EditRedoCommand());
        assertEquals(" world", edit.getText());
    }
}
