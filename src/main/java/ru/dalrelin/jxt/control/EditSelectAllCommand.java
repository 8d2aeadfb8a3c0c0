package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Loads its icon like the other edit actions. A missing or unloadable selectall.gif is swallowed,
 * so the action simply has no icon.
 */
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
        
    }
}
