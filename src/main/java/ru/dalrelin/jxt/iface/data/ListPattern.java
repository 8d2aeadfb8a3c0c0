/*
 * Turns a template of literal text and %-delimited field names into a display string for an
 * object, and matches typed keys against the template's first field.
 */
package ru.dalrelin.jxt.iface.data;

/**
 * Шаблон для отображения элемента в списке объектов
 **/

public class ListPattern {
	String pattern;

	String[][] table;

	String postfix;


	public ListPattern(String p) {
		 pattern = p;
		 // A pattern without % is taken as one field name, so "name" becomes "%name%".
		 if (pattern.indexOf('%') == -1) { 
		    pattern = "%" + pattern + "%";
		 }
		 // Even pieces are literal prefixes and odd pieces are field names; "(%code%) end" splits
		 // into "(", "code" and ") end", giving table[0] = {code} and table[1] = {"("}.
		 String[] fields = pattern.split("%");
		 table = new String[2][fields.length / 2];
		 int i, j;
		 for (i = 0, j = 0; i < fields.length - 1; i += 2) { 
		    table[0][j] = fields[i + 1].trim(); 
		    table[1][j++] = fields[i];
		 }
		// An odd piece count leaves a trailing literal, ") end" in that example; split drops
		// trailing empty strings, so "%name%" gives two pieces and no postfix.
		if (fields.length % 2 == 1) { 
		    postfix = fields[fields.length - 1].trim(); 
		 } else { 
		    postfix = null; 
		 }
	}
	
	public String format(JXTobject item) {
		 String ret = "";
		 // A field the item lacks adds only its prefix.
		 for (int i = 0; i < table[0].length; i++) { 
		    ret += table[1][i]; 
		    JXTvalue value = item.getValue(table[0][i]);
		    if (value != null) { 
		       ret += value; 
		    } 
		 } 
		 if (postfix != null) { 
		    ret += postfix; 
		 } 
		 return ret;
	}
	/**
	 * Сравнивает текст списка с введенным с клавиатуры
	 * 
	 * @param key
	 *            Введенное значение
	 * @return true, если действительно соответствует
	 */
	public boolean match(JXTobject item, String key) { 
		
		 // Case-insensitive prefix test against the first field only; a null key throws
		 // NullPointerException.
		 key = key.toUpperCase(); 
		 JXTvalue value=getValue(item);
		 if(value == null) return false;
		 
		 String itemString=value.toString().toUpperCase();
		 return itemString.startsWith(key);
		
	}
	
	public JXTvalue getValue(JXTobject item)
	{
		return item.getValue(getFirstField());
	}
	
	public String getFirstField()
	{
		// Requires at least one field; a pattern such as "abc%" yields no columns, and this index
		// throws ArrayIndexOutOfBoundsException.
		return table[0][0];
	}
	
	public boolean equals(Object o) {
		if (o == null) return false; 
		if (!(o instanceof ListPattern)) return false; 
		ListPattern other = (ListPattern) o; 
		return pattern.equals(other.pattern);
	}

	public String toString() {
		return pattern;
	}
}
