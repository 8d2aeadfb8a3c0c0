/*
 * Shows the standard page setup dialog and stores the chosen format in CPrintUtilities.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.print.CPrintUtilities;

public class TerminalPageSetupCommand extends AbstractAction implements Command {
	MainWindow mainWindow;
	public TerminalPageSetupCommand(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
		putValue(Action.NAME, "Параметры страницы");
        putValue(Action.SHORT_DESCRIPTION, "Настройка параметров страницы");
        putValue(Action.ACTION_COMMAND_KEY, "pageSetup");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/pagesetup.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	// Диалог начинает с формата, выбранного ранее; отмена оставляет его прежним
    	PrinterJob job = PrinterJob.getPrinterJob();
    	// A new PrinterJob is fetched each time; the page format itself lives in CPrintUtilities
    	// rather than in this action.
    	CPrintUtilities.setPageFormat(job.pageDialog(CPrintUtilities.getPageFormat(job)));
    }
}
