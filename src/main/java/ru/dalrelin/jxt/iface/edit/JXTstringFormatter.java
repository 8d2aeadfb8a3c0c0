/*
 * Converts between free text and JXTobject values for plain string fields. The factory uses one
 * instance for both display and editing. valueToString remembers its argument as template and
 * renders it with the editShow pattern. stringToValue builds a string value from the text and
 * returns a clone of the template, keyed by the raw show property.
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

public class JXTstringFormatter extends JFormattedTextField.AbstractFormatter {
	
	public JXTstringFormatter(JXTdocumentFilter filter, Properties properties) {
		super();
		this.filter = filter;
		// Kept as a raw string because stringToValue clones on it directly, not on the first field
		// of editShow.
		show = properties.getProperty("show", "name");
		editPattern = new ListPattern(properties.getProperty("editShow", show));
		pattern = properties.getProperty("pattern", "");
	}

	public Object stringToValue(String text) throws ParseException {
		// Unlike the number formatter, the text is not trimmed, and the type is always "string".
		JXTvalue v = new JXTvalue(text, "string", pattern);
		// After a valueToString call, a copy of the object it received is returned with the new
		// value; the object itself is left as it was.
		if (template == null) {
			// Stored as template, so later calls clone this field.
			template = new JXTfield("", v);
		}
		else {
			return template.clone(show, v);
		}
		return template;
	}

	public String valueToString(Object value) throws ParseException {
		if (value == null)
			return "";
		try {
			// A failed cast leaves template unchanged.
			template = (JXTobject)value;
		}
		catch (ClassCastException e) {
			throw new ParseException(e.getMessage(),0);
		}
		return template.toString(editPattern); 
	}
	
	public DocumentFilter getDocumentFilter() {
		return filter;
	}
	
	ListPattern editPattern;
	JXTobject template;
	String pattern;
	JXTdocumentFilter filter;
	String show;
}
