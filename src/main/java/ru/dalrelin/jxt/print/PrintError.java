/*
 * Collects printer error text from port status flags or from messages, tracks whether an error is
 * pending, and shows it in a warning dialog.
 */
package ru.dalrelin.jxt.print;

import java.awt.Component;

import javax.comm.ParallelPort;
import javax.swing.JOptionPane;

public class PrintError {

	private String error = "";
	private boolean exist = false;
	
	public PrintError(ParallelPort port){
		this();
		setError(port);
	}
	
	public PrintError(){
	}

	public boolean isExist() {
		return exist;
	}

	public String getError() {
		return error;
	}

	public void setExist(boolean v) {
		this.exist = v;
		// Clearing the flag also drops the text, so later errors start fresh.
		if (!exist) error = "";
	}

	/**
	 * Appends rather than replaces, so repeated events repeat lines until setExist(false) is
	 * called.
	 */
	public void setError(ParallelPort port) {
		if (port.isPrinterTimedOut())
			error += "Printer timed out.\n";
		if (port.isPrinterError())
			error += "Printer error.\n";
		if (port.isPaperOut())
			error += "Paper is out.\n";
		if (! "".equals(error))
			exist = true;
	}
	
	public void setError(String msg) {
		error += msg;
		if (! "".equals(error))
			exist = true;
	}
	
	public void showError(Component parent){
		JOptionPane.showMessageDialog(parent, error, "Print error", JOptionPane.WARNING_MESSAGE);
	}
}
