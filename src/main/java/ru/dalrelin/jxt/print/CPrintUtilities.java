/*
 * Prints AWT and Swing components through the Java print service, one print job per queued
 * component, and also sends raw bytes to a parallel port with a retry prompt. Components are
 * queued with addPage. print() works out a margin-adjusted page format and per-component scale
 * factors and stores them in instance fields. It then runs the job, which calls back into
 * print(Graphics, PageFormat, int) to paint the current component, so the callback depends on
 * those fields being set just before each job runs. The chosen page format is a static field
 * shared by all instances, while printBook prints each page of a stored Book as its own job.
 */
package ru.dalrelin.jxt.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

public class CPrintUtilities implements Printable {

	/**
	 * Component painted by the page callback; print() overwrites it with each queued page before
	 * that page's job runs.
	 */
	private Component componentToBePrinted;

	protected Book m_book = new Book();
	/**
	 * Queued components in insertion order, one print job each; the raw list holds Component
	 * objects.
	 */
	protected ArrayList m_arrayPages = new ArrayList();
	
	protected double m_scaleFactorX = 1.0;
	protected double m_scaleFactorY = 1.0;
	protected boolean m_bShowPrintDialog = true;
	
	/**
	 * Set by each print() call and shared by all instances; printBook uses its own local job
	 * instead.
	 */
	protected static PrinterJob printJob = null;
	// Формат страницы, выбранный в "Параметрах страницы"; null - формат принтера по умолчанию
	protected static PageFormat pageFormat = null;

	public static PageFormat getPageFormat(PrinterJob job) {
		// Returns a clone so the margins that print() applies do not change the stored format;
		// with no stored format the printer's default page is used.
		return pageFormat == null ? job.defaultPage() : (PageFormat) pageFormat.clone();
	}

	public static void setPageFormat(PageFormat format) {
		pageFormat = format;
	}


	public static void printComponent(Component c) {
		CPrintUtilities utilities = new CPrintUtilities(c);
		// The component given to the constructor is replaced during print(), so it must also be
		// queued here to be printed.
		utilities.addPage(c);
		utilities.print();
	}

	public CPrintUtilities(Component componentToBePrinted) {
		this.componentToBePrinted = componentToBePrinted;
	}
	
	public CPrintUtilities() {
	}
	
	public CPrintUtilities(Book book) {
		m_book = book;
	}
	
	public void addPage(Component componentToBePrinted) {
		m_arrayPages.add(componentToBePrinted);
	}
	
	public void setShowPrintDialog(boolean bShowPrintDialog) {
		m_bShowPrintDialog = bShowPrintDialog;
	}
	
	public boolean print() {
		printJob = PrinterJob.getPrinterJob();
		
		// False is returned only for a cancelled dialog; with the dialog turned off, printing goes
		// straight to the current printer.
		if (m_bShowPrintDialog && !printJob.printDialog())
			return false;
			
		try {
			PageFormat format = getPageFormat(printJob);
			//Set page originally 0.25in from top left.
			double nMargin = 18.0;
			Paper paper = format.getPaper();
			// Paper units are 1/72 inch, so 18 trims a quarter inch from each side; Letter paper,
			// 612 by 792, leaves 576 by 756.
			double nHeight = paper.getHeight() - nMargin * 2;
			double nWidth = paper.getWidth() - nMargin * 2;

			double scaleFactorX = 1.0;
			double scaleFactorY = 1.0;
			//New paper size with margins thus applied
			paper.setImageableArea(nMargin, nMargin, nWidth, nHeight);
			format.setPaper(paper);
			
			for (int x = 0; x < m_arrayPages.size(); x++) {
				componentToBePrinted = (Component) m_arrayPages.get(x);
				double nCompHeight = componentToBePrinted.getHeight();
				double nCompWidth = componentToBePrinted.getWidth();
				if (nWidth > nCompWidth) {
					scaleFactorX = 1.0;
				} else {
					// Width and height are scaled separately, so the aspect ratio can change: an
					// 800-wide component on a 576-wide area gets 576/800 = 0.72, while a narrower
					// or zero-size component stays at 1.0.
					scaleFactorX = (double)nWidth / (double)nCompWidth;
				}
				
				if (nHeight > nCompHeight) {
					scaleFactorY = 1.0;
				} else {
					scaleFactorY = (double)nHeight / (double)nCompHeight;
				}
				
				m_scaleFactorX = scaleFactorX;
				m_scaleFactorY = scaleFactorY;
				
				// The callback reads the fields just assigned, so they must be set before print()
				// is called on the job.
				printJob.setPrintable(this, format);
				printJob.print();
			}
		}
		catch (PrinterException pe) {
			// An error stops the remaining pages and is only logged, and the method still returns
			// true.
			System.err.println("Error printing: " + pe);
		}
		return true;
	}
	
	public void printBook() {
		//Get a printer job
		PrinterJob printJob = PrinterJob.getPrinterJob();
		
		//Display a print dialog and record whether or not the operation is cancelled
		if (printJob.printDialog()) {
			try {
				//loop through all the pages in the book sending for
				//printing
				for (int x = 0; x < m_book.getNumberOfPages(); x++) {
					Printable printable = m_book.getPrintable(x);
					// Only the Printable is passed, so the job's default page format applies
					// rather than the one stored in the book.
					printJob.setPrintable(printable);
					printJob.print();
				}
			}
			catch (PrinterException pe) {
				System.err.println("Error printing: " + pe);
			}
		}
		
	}
	
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		// Only page 0 exists, so each job emits exactly one page.
		if (pageIndex > 0) {
			return (NO_SUCH_PAGE);
		} else {
			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			g2d.scale(m_scaleFactorX, m_scaleFactorY);
			// Double buffering is turned off so the component paints straight into the printer
			// graphics; afterwards it is set to true whatever it was before.
			disableDoubleBuffering(componentToBePrinted);
			componentToBePrinted.paint(g2d);
			enableDoubleBuffering(componentToBePrinted);
			return (PAGE_EXISTS);
		}
	}
	public static void disableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	public static void enableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}
	
	public static void printData(PrintData data, Component c) {
		if (data == null) {
			return;
		}
		ParallelPortManager printManager = null;
		try{
			printManager = new ParallelPortManager(data);
			System.out.println("print data");
			printManager.getTransmitter().sendString();
			// Status errors raised by port events during the send are shown, then cleared so the
			// flag does not carry over.
			if (printManager.getPortError().isExist()){
				showError(printManager.getPortError().getError(), c, data);
				printManager.getPortError().setExist(false);
			}
			printManager.closePort();
		}catch(Exception ex){
			// The manager is null when its constructor failed, for example when no parallel port
			// could be opened.
			if (printManager != null) printManager.closePort();
			showError(ex.getClass().getName()+":"+ex.getMessage(), c, data);
		}
	}
	public static void showError(String msg, Component c, PrintData data){
		int answer = JOptionPane.showConfirmDialog(c, msg + "\n Повторить печать?",
												"Ошибка печати", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION){
			// Yes restarts the whole send with a new manager, and each further failure asks again.
			printData(data, c);
		}
	}
}
