/*
 * Exits through JXT.exit when fired rather than closing one window; the constructor sets name,
 * tooltip, command key and an icon kept for getIcon.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.InterfaceUtils;

public class TerminalGlobalExitCommand extends AbstractAction implements Command {
	private ImageIcon icon;
	public TerminalGlobalExitCommand() {
		putValue(Action.NAME, "Выход");
        putValue(Action.SHORT_DESCRIPTION, "Выход");
        putValue(Action.ACTION_COMMAND_KEY, "global exit");
        icon = InterfaceUtils.createImageIcon("/icons/exit_bluedoor.gif", "Выход");
        try {
        putValue(Action.SMALL_ICON,  icon);
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	JXT.exit();
    }
	public ImageIcon getIcon() {
		return icon;
	}
}
