/*
 * Prints the window's current print data through CPrintUtilities, passing the main panel along
 * with it; the constructor only sets name, tooltip, command key and icon.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.iface.JXTwindow;
import ru.dalrelin.jxt.print.CPrintUtilities;

public class TerminalPrintCommand extends AbstractAction implements Command {
	JXTwindow window;
	/**
	 * The window is kept so each press reads the print data current at that moment rather than at
	 * construction.
	 */
	public TerminalPrintCommand(JXTwindow window) {
		this.window = window;
		putValue(Action.NAME, "Печать");
        putValue(Action.SHORT_DESCRIPTION, "печать");
        putValue(Action.ACTION_COMMAND_KEY, "print");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/print.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	// Without print data nothing happens. Otherwise it goes to the port as auto-print does.
    	CPrintUtilities.printData(window.getPrintData(), window.getMainPanel());
    }
}
