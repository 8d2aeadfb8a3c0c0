/*
 * Lets the user pick a .jxt file, parses it as XML and passes the document and its root element to
 * the window's processAnswer. The start folder comes from Prefs and the folder the user ends in is
 * saved back, so the next open or save-as dialog starts there.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.JXTwindow;

public class TerminalOpenCommand extends AbstractAction implements Command {
	
	JXTwindow window;
	public TerminalOpenCommand(JXTwindow window) {
		this.window = window;
		putValue(Action.NAME, "Открыть");
        putValue(Action.SHORT_DESCRIPTION, "Открыть файл");
        putValue(Action.ACTION_COMMAND_KEY, "open");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/open.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	String path = Prefs.getLastDirectory();
    	JFileChooser chooser;
    	if (path==null) chooser = new JFileChooser();
    	else chooser = new JFileChooser(path);
    	chooser.setFileFilter(new InterfaceFilter());
    	// The window must be a Component, since it is cast to one to parent the dialog.
    	int ret = chooser.showOpenDialog((Component)window);
    	if (ret!=JFileChooser.APPROVE_OPTION) return;
    	File file = chooser.getSelectedFile();
    	File directory = chooser.getCurrentDirectory();
    	// The folder is remembered before parsing, so it is kept even when the file is not valid
    	// XML.
    	Prefs.saveLastDirectory(directory.getPath());
    	Document doc;
    	try {
    		doc = JXT.getDocumentBuilder().parse(file);
    	} catch (Exception e) {
    		System.err.println(e);
    		return;
    	}
    	window.processAnswer(doc, doc.getDocumentElement(), false);
    }
    
    /**
     * Lists directories so the user can navigate, and files whose text after the last dot is
     * exactly jxt; the match is case sensitive, so report.jxt passes and report.JXT does not.
     */
    public static class InterfaceFilter extends FileFilter {

		public boolean accept(File file) {
			if (!file.isFile()) return true;
			String name = file.getName();
			String[] s = name.split("\\.");
			if (s[s.length-1].equals("jxt")) return true;
			else return false;
		}

		public String getDescription() {
			return "Документы JXT";
		}
    	
    }

}
