/*
 * Opens a fixed web page through JXT.url when the help action fires; the constructor only sets the
 * action's name, tooltip, command key and icon.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.JXT;

public class HelpCommand extends AbstractAction implements Command {
	public HelpCommand() {
		putValue(Action.NAME, "Помощь");
        putValue(Action.SHORT_DESCRIPTION, "Получение справки");
        putValue(Action.ACTION_COMMAND_KEY, "help");
        ClassLoader loader = this.getClass().getClassLoader();
        try {
        putValue(Action.SMALL_ICON,  new ImageIcon(loader.getResource("resources/icons/help.gif")));
        } catch (Exception e) {}
	}
    public void actionPerformed(ActionEvent ae) {
    	// An IOException from opening the page is only printed to standard error, so the user sees
    	// no message.
    	try {
    		   JXT.url("http://www.yandex.ru");
    		  } catch(IOException e) {
    		   System.err.println(e);
    		  }
    }
}
