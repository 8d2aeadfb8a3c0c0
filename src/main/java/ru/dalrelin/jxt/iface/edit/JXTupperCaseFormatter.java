/*
 * Works like the string formatter but shows text in upper case. The factory pairs it with
 * JXTupperCaseFilter and uses the same instance for both display and editing. valueToString
 * remembers its argument as template and renders it upper-cased through editShow. stringToValue
 * returns a clone of that template with the new value in the first editShow field.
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

public class JXTupperCaseFormatter extends JFormattedTextField.AbstractFormatter {
	public JXTupperCaseFormatter(JXTdocumentFilter filter, Properties properties) {
		super();
		this.filter = filter;
		// show here serves only as the default for editShow.
		String show = properties.getProperty("show", "name");
		editPattern = new ListPattern(properties.getProperty("editShow", show));
		pattern = properties.getProperty("pattern", "");
	}

	public Object stringToValue(String text) throws ParseException {
		// The text is stored without changing its case; upper-casing of typed input is left to the
		// paired filter.
		JXTvalue v = new JXTvalue(text, "string", pattern);
		if (template == null) {
			// Stored as template, so later calls clone this field.
			template = new JXTfield("", v);
		}
		else {
			// A copy of the object last passed to valueToString is returned, with the value in
			// its first editShow field.
			return template.clone(editPattern.getFirstField(), v);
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
		String ret = template.toString(editPattern);
		// Upper-casing the rendered value makes stored lower-case data look the same as text typed
		// through the filter.
		return ret.toUpperCase(); 
	}
	
	public DocumentFilter getDocumentFilter() {
		return filter;
	}
	
	ListPattern editPattern;
	JXTobject template;
	String pattern;
	JXTdocumentFilter filter;
}
