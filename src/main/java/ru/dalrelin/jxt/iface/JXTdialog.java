/*
 * Group container backing a yes/no dialog. It keeps a title from the element and registers itself
 * on the buttons marked YES or NO. When one of those buttons is sent, it records the choice and
 * then passes the event on to the group. Any registered button's action hides the attached
 * JDialog, so setDialog must be called before a button fires.
 */
package ru.dalrelin.jxt.iface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.w3c.dom.Element;

/**
	Класс-контейнер, имеет дополнительный конфигурационный параметр title.
**/

public class JXTdialog extends JXTgroup implements ActionListener {
	String title;
        JButton yesButton;
        JButton noButton;
        /**
         * Starts at 0, equal to CHOISE_NO, until a yes or no button is sent.
         */
        int choise;
        JDialog dialog;

        public static final int CHOISE_NO  = 0;
        public static final int CHOISE_YES = 1;
	
        /**
        Конструктор
    	**/
        public JXTdialog(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
        	super(parent, element, originPropertiesMap, isSlaveForm);
		title = element.getAttribute("title");
                element.getAttribute("type");
   	}

        /**
         * Any other buttonType still registers the listener without storing the button, so that
         * button hides the dialog but leaves the choice unchanged.
         */
        public void setButton(JXTbutton button, String buttonType) {
                if (buttonType.equals("YES"))
                        yesButton = button;
                else if (buttonType.equals("NO"))
                        noButton = button;

                button.addActionListener(this);
        }

        public void send(String dialogID, String actionName, String query, String answer, String focus) {
        }

        /**
         * The choice is recorded before delegating, so it is already set when the group handles
         * the action.
         */
        public void send(Widget source, String actionName) {
                if (source == noButton)
                        choise = CHOISE_NO;
                else if (source == yesButton)
                        choise = CHOISE_YES;

                super.send(source, actionName);
        }

        public int getChoise() {
                return choise;
        }

	public String getTitle() {
		return title;
        }

        public void actionPerformed(ActionEvent ae) {
                dialog.hide();
        }

        public void setDialog(JDialog dialog) {
                this.dialog = dialog;
        }
}
