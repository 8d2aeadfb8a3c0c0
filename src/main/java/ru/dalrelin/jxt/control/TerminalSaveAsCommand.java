/*
 * Asks for a target file and has the window write itself there through save, using the same
 * last-folder preference and .jxt filter as the open command.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.JXTwindow;

public class TerminalSaveAsCommand extends AbstractAction implements Command {
	JXTwindow window;
	public TerminalSaveAsCommand(JXTwindow window) {
		this.window = window;
		putValue(Action.NAME, "Сохранить как ...");
        putValue(Action.SHORT_DESCRIPTION, "сохранить файл как ...");
        putValue(Action.ACTION_COMMAND_KEY, "saveAs");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/saveas.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	String path = Prefs.getLastDirectory();
    	JFileChooser chooser;
    	if (path==null) chooser = new JFileChooser();
    	else chooser = new JFileChooser(path);
    	// The filter only narrows what the dialog lists; the chosen name is passed to save as
    	// typed, with no extension added.
    	chooser.setFileFilter(new TerminalOpenCommand.InterfaceFilter());
    	int ret = chooser.showSaveDialog((Component)window);
    	if (ret!=JFileChooser.APPROVE_OPTION) return;
    	File file = chooser.getSelectedFile();
    	File directory = chooser.getCurrentDirectory();
    	// The folder is stored before save runs, so it is kept even if saving fails, and the next
    	// dialog opens there.
    	Prefs.saveLastDirectory(directory.getPath());
    	window.save(file);
    }

}
