/*
 * Sends a short fixed text through ParallelPortManager to check printing, logging the driver
 * system property and any port error to the console. The icon is kept in a field for getIcon.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.print.ParallelPortManager;
import ru.dalrelin.jxt.print.PrintData;

public class PrintTestCommand extends AbstractAction implements Command {
	MainWindow window;
	ImageIcon icon;
	public PrintTestCommand(MainWindow window) {
		this.window = window;
		putValue(Action.NAME, "print test");
        putValue(Action.SHORT_DESCRIPTION, "print test");
        putValue(Action.ACTION_COMMAND_KEY, "print test");
        icon = InterfaceUtils.createImageIcon("/icons/save.gif", "print test");
        try {
        putValue(Action.SMALL_ICON,  icon);
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	PrintData pd = new PrintData("this is print test".getBytes());
    	System.out.println("driver="+System.getProperty("driver"));
		try {
			ParallelPortManager printManager = new ParallelPortManager(pd);
			// The inner try begins only after the manager is built, so closePort runs after every
			// send attempt, even a failing one, but never on a manager that failed to construct.
			try {
	        printManager.getTransmitter().sendString();
			
			if (printManager.getPortError().isExist()) {
				System.err.println("PORT ERROR "+printManager.getPortError().getError());
			}
			} finally {
			printManager.closePort();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}    	
    	
    }
	public ImageIcon getIcon() {
		return icon;
	}
}
