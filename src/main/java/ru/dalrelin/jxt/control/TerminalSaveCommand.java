package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.iface.JXTwindow;

/**
 * Toolbar and menu action for saving a window to the file it was last saved to or opened from;
 * the action command is "save" and the label and tooltip are fixed Russian strings.
 */
public class TerminalSaveCommand extends AbstractAction implements Command {
	JXTwindow window;

	public TerminalSaveCommand(JXTwindow window) {
		this.window = window;
		putValue(Action.NAME, "Сохранить");
		putValue(Action.SHORT_DESCRIPTION, "Сохранить файл");
		putValue(Action.ACTION_COMMAND_KEY, "save");
		ClassLoader loader = getClass().getClassLoader();
		// If the icon resource is missing, the exception is swallowed and the action shows its
		// text without an icon.
		try {
			putValue(Action.SMALL_ICON,
					new ImageIcon(
					loader.getResource("resources/icons/save.gif")));
		} catch (Exception e) {
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Без файла сохранения или открытия спрашивает файл, как "Сохранить как".
		if (window.getFile() == null)
			new TerminalSaveAsCommand(window).actionPerformed(ae);
		else
			window.save(window.getFile());
	}
}
