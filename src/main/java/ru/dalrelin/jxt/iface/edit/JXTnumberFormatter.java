/*
 * Converts between the text of a numeric field and JXTobject values. stringToValue trims the text,
 * parses it with the field's "type" and "pattern", and reports any parse failure with one fixed
 * message. valueToString remembers the object it is given as template and renders that object's
 * editShow value. Depending on isDisplay, that value is rendered as display text or as edit text.
 * The template links the two directions.
 */
package ru.dalrelin.jxt.iface.edit;

import java.text.ParseException;
import java.util.Properties;

import javax.swing.JFormattedTextField;
import javax.swing.text.DocumentFilter;

import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.ListPattern;

public class JXTnumberFormatter extends JFormattedTextField.AbstractFormatter {
	
	/**
	 * The factory makes one instance with isDisplay true for display and one with false for
	 * editing.
	 */
	public JXTnumberFormatter(JXTdocumentFilter filter, Properties properties, boolean isDisplay) {
		super();
		this.filter = filter;
		this.isDisplay = isDisplay;
		String show = properties.getProperty("show", "name");
		// editShow falls back to show, which falls back to "name".
		editPattern = new ListPattern(properties.getProperty("editShow", show));
		pattern = properties.getProperty("pattern", "");
		type = properties.getProperty("type", "string");
	}

	public Object stringToValue(String text) throws ParseException {
		text = text.trim();
		JXTvalue v = null;
		try {
			v = new JXTvalue(text, type, pattern);
		}
		catch (ParseException e) {
			System.out.println("Поле должно содержать числовое значение");
			// The original message is dropped, and the verifier shows this text through
			// getMessage.
			throw new ParseException("Поле должно содержать числовое значение",0);
		}
		// Until valueToString has run, a new field is built. After that, a copy of the object last
		// shown is returned, with the value in its first editShow field.
		if (template == null) {
			// The new field is stored as template, so later calls clone it instead.
			template = new JXTfield("", v);
		}
		else {
			return template.clone(editPattern.getFirstField(), v);
		}
		return template;
	}

	public String valueToString(Object value) throws ParseException {
		if (value == null)
			return "";
		try {
			// If the cast fails, template keeps its previous object.
			template = (JXTobject)value;
		}
		catch (ClassCastException e) {
			throw new ParseException(e.getMessage(),0);
		}
		String ret = null;
		JXTvalue v = editPattern.getValue(template);
		// An empty value shows as "" in both display and edit mode.
		if (v.isEmpty()) {
			ret = "";
		}
		else if (isDisplay) {
			ret = v.toString();
		}
		else {
			ret = v.toEditString();
		}
		return ret;
	}
	
	public DocumentFilter getDocumentFilter() {
		return filter;
	}
	
	ListPattern editPattern;
	JXTobject template;
	String pattern;
	String type;
	JXTdocumentFilter filter;
	boolean isDisplay;
}
