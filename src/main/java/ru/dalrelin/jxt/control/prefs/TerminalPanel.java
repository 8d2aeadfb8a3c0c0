/*
 * Terminal preference page: a two-column grid of labels and editors for the connection list
 * address, the pult, the send timer interval, the printer type and the printer port. The editors
 * are filled from Prefs when the panel is built, and apply writes them back, also setting
 * JXT.pult. The port list is read once from javax.comm at construction.
 */
package ru.dalrelin.jxt.control.prefs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.control.PrintPort;

public class TerminalPanel extends JPanel implements PreferencesPanel {
	
	public TerminalPanel() {
		super(new GridBagLayout());

		// One constraints object is reused, and its fields carry over between add calls, so only
		// the changed ones are set for each row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel("URL списка соединений"), c);

		c.gridy = 1;
		add(new JLabel("Пульт"), c);
		
		c.gridy = 2;
		JLabel label = new JLabel("Интервал задержки кнопок (мс)");
		label.setToolTipText("Интервал задержки в миллисекундах "
				+ "между запросами на сервер прежде чем придет от сервера ответ");
		add(label, c);
		
		c.gridy = 3;
		add(new JLabel("Принтер"), c);
		
		c.gridy = 4;
		add(new JLabel("Порт принтера"), c);
		
		// This switches to the editor column: from here on each editor stretches and takes all
		// extra width.
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 100.0;
		c.fill = GridBagConstraints.BOTH;
		urlEdit = new JTextField();
		urlEdit.setText(Prefs.getConnectionListUrl());
		add(urlEdit, c);
		
		pultEdit = new JTextField();
		pultEdit.setDocument(new PultDocument());
		String text = Prefs.getPult();
		if (text != null)
			pultEdit.setText(text);
		c.gridy = 1;
		add(pultEdit, c);
		
		int value = Prefs.getSendTimerInterval();
		// Starts at the saved value; a negative saved value lies outside the model's range, and
		// SpinnerNumberModel rejects it with an exception.
		sendTimerEditor = new JSpinner(new SpinnerNumberModel(value, 0, Integer.MAX_VALUE, 1));
		c.gridy = 2;
		add(sendTimerEditor, c);

		prnEdit = new JTextField(Integer.toString(Prefs.getPrinterType()));
		c.gridy = 3;
		add(prnEdit, c);
		
		portEdit = new JComboBox();
		Enumeration portIds = CommPortIdentifier.getPortIdentifiers();
		Collection portList = new ArrayList();
		while(portIds.hasMoreElements())
		   portList.add(portIds.nextElement());
		portEdit.setModel(new DefaultComboBoxModel(portList.toArray()));
		portEdit.setRenderer(new ComboBoxRenderer(this));
		
		PrintPort printPort = Prefs.getPrintPort();
		// Preselects the identifier of the saved port in the list.
		portEdit.setSelectedItem(printPort.getPortId());
		c.gridy = 4;
		add(portEdit, c);
	}

	public void apply() {
		Prefs.saveConnectionListUrl(urlEdit.getText());
		JXT.pult = pultEdit.getText();
		// the pult identifier is always exactly 8 characters, space padded
		if (JXT.pult.length() > 8)
			JXT.pult = JXT.pult.substring(0, 8);
		else {
			// Pads short values to eight characters; for example, "AB" gets six spaces appended.
			for (int i = JXT.pult.length(); i < 8; i++)
				JXT.pult += " ";
		}
		Prefs.savePult(JXT.pult);
		
		// The spinner model holds Integers, so the cast holds; the value unboxes for
		// saveSendTimerInterval.
		Integer value = (Integer)sendTimerEditor.getValue();
		Prefs.saveSendTimerInterval(value);
		Prefs.savePrinterType(prnEdit.getText());
		
		// With no port selected the identifier is null, and savePrintPort then keeps the
		// previously stored name.
		PrintPort printPort = new PrintPort((CommPortIdentifier)portEdit.getSelectedItem());
		Prefs.savePrintPort(printPort);
	}
	
	/**
	 * Caps the field at eight characters by refusing any insert that would exceed that length.
	 */
	static class PultDocument extends PlainDocument {
		public PultDocument() {
			super();
		}
		
		@Override
		public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
			if (text == null)
				return;
			// Builds the text as it would be after the insert, in order to measure it. For
			// example, six characters plus a pasted three gives nine, so the beep sounds and the
			// whole paste is dropped rather than cut to fit.
			String oldString = getText(0, getLength());
			String newString = 
				oldString.substring(0, offset) + text + oldString.substring(offset);
			if (newString.length() > 8) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString(offset, text, attr);
		}
	}
	
	/**
	 * Shows each port by its name; a null value, as when nothing is selected, shows empty text.
	 */
	static class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private final TerminalPanel terminal;

		public ComboBoxRenderer(TerminalPanel terminal) {
			this.terminal = terminal;
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(TOP);
		}
		 
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The single label is reused for every cell, so its colors must be reset on each call.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
      
			CommPortIdentifier portId = (CommPortIdentifier)value;
	  
			if (portId != null)
				setText(portId.getName());		  
			else
				setText("");
			return this;
		}
	}
	
	JTextField urlEdit;
	JTextField prnEdit;
	JTextField pultEdit;
	JSpinner sendTimerEditor;
	JComboBox portEdit;
}
