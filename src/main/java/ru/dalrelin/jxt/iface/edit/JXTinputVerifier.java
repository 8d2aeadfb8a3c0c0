/*
 * Decides whether an edit widget may lose focus and marks it with an error border when it may not.
 * Text shorter than min fails. For a JXTedit, text that its current formatter cannot parse also
 * fails. The reason for the last failure is kept for getMessage.
 */
package ru.dalrelin.jxt.iface.edit;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.JTextComponent;

import ru.dalrelin.jxt.iface.EditWidget;
import ru.dalrelin.jxt.iface.JXTedit;

/**
 * верификация значения, вводимого пользователем
 */
public class JXTinputVerifier extends InputVerifier {

	public JXTinputVerifier(int min) {
		this.min = min;
	}

	/**
	 * The border is set on failure and cleared on success, so one call both checks the widget and
	 * updates its look.
	 */
	public boolean shouldYieldFocus(JComponent input) {
		boolean ret = verify(input);
		if (input instanceof EditWidget)
			((EditWidget)input).setErrorBorder(!ret);
		return ret;
		
	}

	public boolean verify(JComponent input) {
		if (!(input instanceof EditWidget))
			return true;
		// Every EditWidget is cast to JTextComponent here, so an EditWidget that is not a text
		// component throws ClassCastException.
		if (((JTextComponent) input).getText().length() < min) {
			msg = "Поле должно содержать не менее "+min+" символов";
			System.out.println(msg);
			return false;
		}
		if (input instanceof JXTedit) {
			JFormattedTextField.AbstractFormatter f = ((JXTedit)input).getFormatter();
			if (f == null)
				return true;
			try {
				// The parsed value is thrown away; only whether parsing throws matters.
				f.stringToValue(((JXTedit)input).getText());
			}
			catch (ParseException e) {
				msg = e.getMessage();
				return false;
			}
		}
		return true;
	}
	
	public String getMessage() {
		return msg;
	}
	
	int min;
	/**
	 * Set only on failure, so after a later success it still holds the old reason.
	 */
	String msg;
}
