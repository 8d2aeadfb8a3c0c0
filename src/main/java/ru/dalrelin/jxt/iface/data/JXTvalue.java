/*
 * Holds one field value with a type code and converts it between its stored form and the text
 * shown or edited. setType converts the stored value: integer, double and currency parse its
 * string into a Number with a number format for the user's locale, boolean makes it a Boolean,
 * string makes it a String, and date leaves it unchanged. toString and toEditString format with
 * the display and edit formats, and setEditValue parses typed text back. An empty flag makes both
 * formatting methods return an empty string and makes the value sort first in compareTo.
 */
package ru.dalrelin.jxt.iface.data;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

import ru.dalrelin.jxt.JXT;

public class JXTvalue implements Comparable {
	
	
	public JXTvalue() {
		// Starts as an empty string of type STRING; isEmpty stays false until setType or
		// setEditValue sets it.
		this("");
	}
	public JXTvalue(Object value) {
		this.value=value;
	}

	public JXTvalue(Object value, String stringType, String pattern) throws ParseException {
		this.value=value;
		setType(stringType, pattern);
	}
	
	public JXTvalue(Object value, short type, String pattern) throws ParseException {
		this.value=value;
		setType(type, pattern);
	}
	
	/**
	 * Задает тип данных поля
	 * @param stringType строковое описание типа
	 * @param pattern - для числовых типов паттерн формата, для валюты код валюты
	 * @throws ParseException если значение не соответствует типу.
	 */
	public void setType (String stringType, String pattern) throws ParseException {
		setType(getType(stringType), pattern);
	} 

	/**
	 * Возвращает код типа по его строковому описанию
	 */

	public static short getType (String stringType){
		// Unknown names, including upperCase, alpha and any, map to STRING; a null name throws
		// NullPointerException.
		short newType;

	      if (stringType.equals("integer")) { 
	         newType = JXTvalue.INTEGER;
	      } else if (stringType.equals("double")) { 
	         newType = JXTvalue.DOUBLE;
	      } else if (stringType.equals("boolean")) { 
	         newType = JXTvalue.BOOLEAN;
	      } else if (stringType.equals("date")) { 
	         newType = JXTvalue.DATE;
		  } else if (stringType.equals("currency")) {
			 newType = JXTvalue.CURRENCY;
	      } else {
	         newType = JXTvalue.STRING;
	      }
		return newType;
	}
	
	public void setType (short type, String pattern) throws ParseException {
    		
		// A fresh value already has type STRING and pattern "", so setType(STRING, "") returns
		// here and leaves the value unconverted.
		if (this.type == type && this.pattern.equals(pattern)) return;
		this.type=type;
		this.pattern=pattern;
		
		// setType only ever sets isEmpty and never clears it; only setEditValue clears it.
		if (value==null||value.equals("")) isEmpty=true;
		
		if(type == JXTvalue.INTEGER) {
			// With setParseIntegerOnly, parsing stops at the decimal separator, and parseObject
			// accepts a leading number, so "12abc" or "12.7" both become 12; text with no leading
			// digits throws ParseException.
			format=NumberFormat.getIntegerInstance(locale);
			((NumberFormat)format).setParseIntegerOnly(true);
	    	if (pattern == null || pattern.equals("")) ((NumberFormat)format).setGroupingUsed(false);
	    	else ((DecimalFormat)format).applyPattern(pattern);
			if (!isEmpty) value=format.parseObject(value.toString());
			// The edit format is always a plain ungrouped integer format whatever the display
			// pattern, so with pattern "#,##0" the value 1234 shows grouped but edits as 1234.
			editFormat=NumberFormat.getIntegerInstance(locale);
			((NumberFormat)editFormat).setParseIntegerOnly(true);
			((NumberFormat)editFormat).setGroupingUsed(false);
			editPattern = ((DecimalFormat)editFormat).toPattern(); 
		} else if(type == JXTvalue.DOUBLE) {
			format=NumberFormat.getNumberInstance(locale);
	    	// Without a pattern, up to 100 fraction digits are kept, so 0.12345 shows in full
	    	// rather than rounded to the default three digits.
	    	if (pattern == null || pattern.equals("")){
				((NumberFormat)format).setGroupingUsed(false);
				((NumberFormat)format).setMaximumFractionDigits(100);
			}else
				((DecimalFormat)format).applyPattern(pattern);

			if (!isEmpty) value=format.parseObject(value.toString());
			
			editFormat=NumberFormat.getNumberInstance(locale);
			((NumberFormat)editFormat).setGroupingUsed(false);
			((NumberFormat)editFormat).setMaximumFractionDigits(100);
			editPattern = ((DecimalFormat)editFormat).toPattern(); 
		} else if(type == JXTvalue.BOOLEAN) {
			// An empty value converts to false.
			value=new Boolean(!isEmpty && JXT.getBoolean(value.toString()));
			editPattern="";
		} else if(type == JXTvalue.DATE) {
			// The value is left unconverted and no format is assigned, so toString uses the
			// value's own text unless a format remains from an earlier type.
			editPattern = "";
		} else if(type == JXTvalue.CURRENCY) {
			format= NumberFormat.getCurrencyInstance(locale);
			Currency currency; 
			
		    try
		    {
		      // Currency.getInstance throws for a null or unknown code, and the catch then falls
		      // back to RUB.
		      currency= Currency.getInstance(pattern);
		    }
		    catch (Exception e)
		    {
		      currency = Currency.getInstance("RUB");
		    }

	        ((NumberFormat)format).setCurrency(currency);
		    if (!isEmpty) value=format.parseObject(value.toString());
	        // The edit format is the same object as the display format, so edited text carries the
	        // currency symbol too.
	        editFormat= format;
			if(format instanceof DecimalFormat) editPattern = ((DecimalFormat)format).toPattern();
			else editPattern = ""; 
		} else {
			// Any other code, STRING included, stores the value's string form.
			value=value.toString();
			editPattern = ""; 
		}
	}

	public Object getValue() {
		return value;
	}
	
	public int compareTo(Object o) {
		JXTvalue other=(JXTvalue)o;
		// Empty values sort first. Two empty values compare as equal.
		if(isEmpty) return ((JXTvalue)other).isEmpty ? 0 : -1;
		if(((JXTvalue)other).isEmpty) return 1;
		// Both values must be comparable with each other; a Long against a Double or a String
		// throws ClassCastException.
		return ((Comparable) value).compareTo(other.value);
	}
	
	public String toString() {
		if(isEmpty) return "";
		if(format==null) return value.toString();
        
		return format.format(value);
	}
	public String toEditString() {
		if(isEmpty) return "";
		if(editFormat==null) return value.toString();
        
		return  editFormat.format(value);
	}
	
	public String paramString() {
		String ret = "type" + " " + type + "\n";
		ret += "pattern" + " " + pattern + "\n";
		ret += "class" + " " + value.getClass() + "\n";
		ret += "isEmpty" + " " + isEmpty + "\n";
		ret += "value" + " " + value;
		
		return ret;
	}
	
	/**
	 * Значение: String, Number или Boolean
	 */
	Object value; 
	String pattern = ""; 
	String editPattern = ""; //паттерн редактирования

	Format format;
	Format editFormat;
	
	short type;
	boolean isEmpty; 
	
	/**
	 * Read once per instance; field initializers run before the constructor bodies, so setType
	 * called from a constructor already sees it.
	 */
	Locale locale = JXT.getUserLocale();

	/**
	 * Type codes returned by getType(String) and held in type.
	 */
	public final static short STRING=0;
	public final static short INTEGER=1;
	public final static short DOUBLE=2;
	public final static short BOOLEAN=3;
	public final static short DATE=4;
	public final static short CURRENCY=5;

	public short getType() {
		return this.type;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	
	public Format getFormat() {
		return format;
	}
	
	public String getEditPattern(){
		return editPattern;
	}	
	
	public void setEditValue(String s) throws ParseException{
		// Blank or whitespace-only text makes the value empty; other text is parsed untrimmed,
		// first with editFormat, then with format, and stored as is only when neither exists.
		if (s==null || s.trim().equals("")){
			value = "";
			isEmpty = true;
		}else{
			isEmpty = false;
			if (editFormat!=null) value=editFormat.parseObject(s);
			else if (format!=null) value=format.parseObject(s);
			else value = s;
		}
	} 
	
	    
}
