/*
 * Asks the user to confirm leaving the system and, on yes, sends a logout request through the main
 * window's network object. The icon comes from InterfaceUtils and is kept in a field so getIcon
 * can hand the same instance to other controls.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.iface.InterfaceUtils;

public class LogoutCommand extends AbstractAction implements Command {
	MainWindow window;
	ImageIcon icon;
	public LogoutCommand(MainWindow window) {
		this.window = window;
		putValue(Action.NAME, "Выход из системы");
        putValue(Action.SHORT_DESCRIPTION, "Выход из системы");
        putValue(Action.ACTION_COMMAND_KEY, "logout");
        icon = InterfaceUtils.createImageIcon("/icons/finish.gif", "Выход из системы");
        try {
        putValue(Action.SMALL_ICON,  icon);
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
        int result = JOptionPane.showConfirmDialog(window,
    			"Вы действительно хотите выйти из системы?",
    			"Подтвердите",
    			JOptionPane.YES_NO_OPTION,
    			JOptionPane.QUESTION_MESSAGE);
        // Any answer other than yes, including closing the dialog, cancels the logout before
        // anything is sent.
        if (result!=JOptionPane.YES_OPTION) return;
        Document doc = JXT.getDocumentBuilder().newDocument();
        window.getNet().query(doc, doc.createElement("logout"), 0, null);
    }

	public ImageIcon getIcon() {
		return icon;
	}
}
