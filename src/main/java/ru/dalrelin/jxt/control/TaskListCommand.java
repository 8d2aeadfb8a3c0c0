/*
 * Requests the task list by sending an init_main request through the main window's network object.
 * The action starts disabled, so controls bound to it stay inactive until setEnabled(true) is
 * called on it.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.iface.InterfaceUtils;

public class TaskListCommand extends AbstractAction implements Command {
	MainWindow window;
	private ImageIcon icon;
	public TaskListCommand(MainWindow window) {
		this.window = window;
		putValue(Action.NAME, "Список задач");
        putValue(Action.SHORT_DESCRIPTION, "Получение списка задач");
        putValue(Action.ACTION_COMMAND_KEY, "tasklist");
        icon = InterfaceUtils.createImageIcon("/icons/tasklist.gif", "Получение списка задач");
        try {
        putValue(Action.SMALL_ICON,  icon);
        } catch (Exception e) {}
        setEnabled(false);
	}
    public void actionPerformed(ActionEvent ae) {
        Document doc = JXT.getDocumentBuilder().newDocument();
        window.getNet().query(doc, doc.createElement("init_main"), 0, null);
    }
	public ImageIcon getIcon() {
		return icon;
	}
}
