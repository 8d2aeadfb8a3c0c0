/*
 * Limits a document to max characters: an insert or replacement that would exceed it is dropped,
 * with a beep and a console line giving the rejected length.
 */
package ru.dalrelin.jxt.iface.edit;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import ru.dalrelin.jxt.iface.JXTedit;

/**
 * документ фильтр - для ограничения кол-ва вводимых пользователем символов
 */
public class JXTdocumentFilter extends DocumentFilter {

	public JXTdocumentFilter(JXTedit e, int max) {
		this.max = max;
		this.edit = e;
	}

	public void insertString(FilterBypass fb, int offset, String str,  AttributeSet attr) throws BadLocationException {
		// Example: with max 5 and 4 characters present, inserting "ab" gives 6, so nothing is
		// inserted.
		int len = fb.getDocument().getLength()+str.length();
		if (len <= max) {
			super.insertString(fb, offset, str, attr);
		} else  {
			Toolkit.getDefaultToolkit().beep();
			System.out.println("недопустимое кол-во символов "+len);
		}
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
		// The replaced span is subtracted first. Example: with max 5 and 5 characters present,
		// replacing 2 of them with "xy" gives 5, which is allowed.
		int len = fb.getDocument().getLength()-length+text.length();
		if (len <= max) {
			super.replace(fb, offset, length, text, attr);
		} else  {
			Toolkit.getDefaultToolkit().beep();
			System.out.println("недопустимое кол-во символов "+len);
		}
	}
	
	/**
	 * Inclusive limit: a length equal to max is accepted.
	 */
	int max;
	JXTedit edit;
}
