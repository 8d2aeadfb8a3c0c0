package ru.dalrelin.jxt.iface.edit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import ru.dalrelin.jxt.iface.JXTedit;

/**
 * A length filter that turns all typed or pasted text into upper case. It reuses the max check of
 * JXTdocumentFilter.
 */
public class JXTupperCaseFilter extends JXTdocumentFilter {

	public JXTupperCaseFilter(JXTedit e, int max) {
		super(e, max);
	}
	
	/**
	 * Inserts the given string converted to upper case, subject to the length limit.
	 * @param fb the <code>FilterBypass</code> that can be used to mutate the document
	 * @param offset the location in the document to place the content
	 * @param str the string to insert
	 * @param attr the attributes to associate with the inserted content, may be null
	 * @throws BadLocationException the given insert position is not a valid position within the document
	 */
	public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {
		// Upper-casing can make text longer (for example "ß" becomes "SS"). It must run before
		// super counts the length, so the limit applies to what is actually inserted.
		str = str.toUpperCase();
		super.insertString(fb, offset, str, attr);
	}

	/**
	 * Replaces the text from the given offset to the given length with the supplied string converted to upper case,
	 * subject to the length limit.
	 * @param fb the <code>FilterBypass</code> that can be used to mutate the document
	 * @param offset the location in the document to place the content
	 * @param length the length of the content to replace
	 * @param text the replacement for the content
	 * @param attrs the attributes of the replacement text, may be null
	 * @throws BadLocationException the given position is not a valid position within the document
	 */
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		// Same order as insertString: convert first, then let the parent count and limit.
		text = text.toUpperCase();
		super.replace(fb, offset, length, text, attrs);
	}
}
