/*
 * Keeps one Datamax and one OKI model per factory, keyed by types 1 and 2. Each lookup returns
 * that shared instance, or null for any other type.
 */
package ru.dalrelin.jxt.print.printer;

import java.util.HashMap;

/**
 * Возвращает модель принтера по номеру типа.
 */
public class PrinterModelFactory {

	private HashMap models = new HashMap();
	
	public PrinterModelFactory() {
		models.put(new Integer(1), new DatamaxPrinter() );
		models.put(new Integer(2), new OkiPrinter() );
	}
	
	public AbstractPrinterModel createPrinterModel(int type) {
		return (AbstractPrinterModel) models.get( new Integer(type) );
	}
	
}
