/*
 * Closes only the main window it was given by disposing it, unlike the global exit command, which
 * calls JXT.exit. The icon is kept so getIcon can reuse it.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.iface.InterfaceUtils;

public class TerminalExitCommand extends AbstractAction implements Command {
	MainWindow mainWindow;
	private ImageIcon icon;
	public TerminalExitCommand(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
		putValue(Action.NAME, "Закрыть окно");
        putValue(Action.SHORT_DESCRIPTION, "Закрыть окно");
        putValue(Action.ACTION_COMMAND_KEY, "close window");
        icon = InterfaceUtils.createImageIcon("/icons/exit_bluedoor.gif", "Закрыть окно");
        try {
        putValue(Action.SMALL_ICON,  icon);
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
        // dispose releases the window's native resources; whether the program then ends depends on
        // other open windows and threads.
        mainWindow.dispose();
    }
	public ImageIcon getIcon() {
		return icon;
	}
}
