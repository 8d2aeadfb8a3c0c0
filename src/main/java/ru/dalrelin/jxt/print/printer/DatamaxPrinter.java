/*
 * Datamax printer model, registered as type 1 with model 232, that supports both rotation and
 * scaling.
 */
package ru.dalrelin.jxt.print.printer;

/**
 * Printer datamax.
 */
public class DatamaxPrinter extends AbstractPrinterModel {

	public DatamaxPrinter() {
		super();
		setType(1);
		setName("Datamax");
		setModel("232");
	}
	
	public boolean canRotate() {
		return true;
	}
	
	public boolean canScale() {
		return true;
	}
	
}
