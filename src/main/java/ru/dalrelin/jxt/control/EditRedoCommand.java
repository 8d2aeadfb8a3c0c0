/*
 * Redoes the last undone edit of the JXTedit field that holds keyboard focus. The constructor
 * fills in the action's name, tooltip, command key and icon, and actionPerformed forwards to that
 * field's UndoManager.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.iface.JXTedit;

public class EditRedoCommand extends AbstractAction implements Command {
	public EditRedoCommand() {
		putValue(Action.NAME, "Повторить");
        putValue(Action.SHORT_DESCRIPTION, "Повторить");
        putValue(Action.ACTION_COMMAND_KEY, "redo");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/redo.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
        // Действует через UndoManager поля JXTedit с фокусом клавиатуры, как пункт его меню
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // canRedo is checked first because UndoManager.redo throws CannotRedoException when there
        // is nothing to redo; a focused component that is not a JXTedit is ignored.
        if (c instanceof JXTedit && ((JXTedit) c).getUndoManager().canRedo())
            ((JXTedit) c).getUndoManager().redo();
    }
}
