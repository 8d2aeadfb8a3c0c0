/*
 * Selects all text in whichever Swing text component holds keyboard focus, so a menu or toolbar
 * item can act on the field the user was typing in.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

public class EditSelectAllCommand extends AbstractAction implements Command {
	public EditSelectAllCommand() {
		putValue(Action.NAME, "Выделить все");
        putValue(Action.SHORT_DESCRIPTION, "Выделить все");
        putValue(Action.ACTION_COMMAND_KEY, "selectAll");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/selectall.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
        // Действует на текстовое поле с фокусом клавиатуры
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // The permanent focus owner is used, so a menu click that briefly takes focus still leaves
        // the text field as the target; a non-text owner, or no owner at all, makes this do
        // nothing.
        if (c instanceof JTextComponent)
            ((JTextComponent) c).selectAll();
    }
}
