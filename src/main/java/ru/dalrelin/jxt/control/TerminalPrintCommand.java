package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.JXTwindow;
import ru.dalrelin.jxt.print.PrintData;

public class TerminalPrintCommand extends AbstractAction implements Command {
	JXTwindow window;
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
    	window.getMainPanel();
    	Prefs.getPrintPort();

    	// Without print data nothing happens. Otherwise the data's string form is written to
    	// standard output.
    	PrintData printData = window.getPrintData();
		if(printData != null){
			printData.getByteArray();
	    	System.out.println("print:\n"+printData);
		}
    }
}
