/*
 * Builds the display and edit formatters for a JXTedit from its "type" property, all limited to
 * max characters by a shared document filter. "integer" and "double" get two number formatters
 * that differ only in their display flag. "upperCase" gets one upper-casing formatter for both
 * roles, with its own upper-casing filter. Any other type gets one string formatter for both
 * roles.
 */
package ru.dalrelin.jxt.iface.edit;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

import ru.dalrelin.jxt.iface.JXTedit;

/**
 * фабрика форматеров
 */
public class JXTFormatterFactory extends DefaultFormatterFactory {

	public JXTFormatterFactory(JXTedit e, int max) {
		super();
		String t = e.getProperty("type", "string");
		JXTdocumentFilter f = new JXTdocumentFilter(e, max);
		if (t.equals("integer") || t.equals("double"))  {
			displayFormatter = new JXTnumberFormatter(f, e.getProperties(), true);
			editFormatter = new JXTnumberFormatter(f, e.getProperties(), false);
		} else if (t.equals("upperCase"))  {
			editFormatter = displayFormatter = new JXTupperCaseFormatter(new JXTupperCaseFilter(e, max), e.getProperties());
		} else {
			editFormatter = displayFormatter = new JXTstringFormatter(f, e.getProperties());
		}
	}
	
	/**
	 * DefaultFormatterFactory picks formatters through these getters, so overriding them makes it
	 * use the ones built above.
	 */
	public JFormattedTextField.AbstractFormatter getDisplayFormatter() {
		return displayFormatter;
	}
	
	public JFormattedTextField.AbstractFormatter getEditFormatter() {
		return editFormatter;
	}
	JFormattedTextField.AbstractFormatter displayFormatter;
	JFormattedTextField.AbstractFormatter editFormatter;
}
