/*
 * Undoes the last edit of the JXTedit field that holds keyboard focus; it mirrors the redo
 * command, with its own name, tooltip, command key and icon.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.iface.JXTedit;

public class EditUndoCommand extends AbstractAction implements Command {
	public EditUndoCommand() {
		putValue(Action.NAME, "Отменить");
        putValue(Action.SHORT_DESCRIPTION, "Отменить");
        putValue(Action.ACTION_COMMAND_KEY, "undo");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/undo.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
        // Действует через UndoManager поля JXTedit с фокусом клавиатуры, как пункт его меню
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // canUndo is checked first because UndoManager.undo throws CannotUndoException when the
        // history is empty; a focused component that is not a JXTedit is ignored.
        if (c instanceof JXTedit && ((JXTedit) c).getUndoManager().canUndo())
            ((JXTedit) c).getUndoManager().undo();
    }
}
