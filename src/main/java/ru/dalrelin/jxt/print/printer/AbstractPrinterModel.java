package ru.dalrelin.jxt.print.printer;

/**
 * Модель принтера: тип (ключ в <code>PrinterModelFactory</code>), название и модель.
 * Возможности печати задаёт наследник через <code>PrintCapable</code>.
 */
public abstract class AbstractPrinterModel implements PrintCapable {

	private int type;
	private String name;
	private String model;

	public AbstractPrinterModel() {
	}

	protected void setType(int type) {
		this.type = type;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setModel(String model) {
		this.model = model;
	}
}
