/*
 * OKI printer model, registered as type 2 with model 232, that supports neither rotation nor
 * scaling.
 */
package ru.dalrelin.jxt.print.printer;

/**
 * Printer oki.
 */
public class OkiPrinter extends AbstractPrinterModel {

	public OkiPrinter() {
		super();
		setType(2);
		setName("OKI");
		setModel("232");
	}
	
	public boolean canRotate() {
		return false;
	}
	
	public boolean canScale() {
		return false;
	}
	
}
