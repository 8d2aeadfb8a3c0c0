package ru.dalrelin.jxt.print.printer;

/**
 * предусматривает вариации поведения <code>AbstractPrinterModel</code>
 */
public interface PrintCapable {

	/**
	 * Each model gives a fixed answer: Datamax supports both, OKI neither.
	 */
	public boolean canRotate();
	
	public boolean canScale();

}
