/*
 * Checks the page setup command and the page format that CPrintUtilities keeps for print jobs.
 * When a format is stored, print jobs get a copy of it with the same orientation, a different
 * object from the stored one. When none is stored, the job's default page is used. Each test
 * clears the stored format afterwards, so tests never see each other's format.
 */
package ru.dalrelin.jxt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.print.CPrintUtilities;

/** Параметры страницы: диалог и формат, который хранится для CPrintUtilities (под Xvfb). */
class PageSetupCommandTest {

    @AfterEach
    void forget() {
        // Clearing the stored format here is what lets the second test start from the printer
        // default.
        CPrintUtilities.setPageFormat(null);
    }

    /**
     * The default page turned to landscape, used as an easily recognised kept format.
     */
    static PageFormat landscape() {
        PageFormat f = PrinterJob.getPrinterJob().defaultPage();
        f.setOrientation(PageFormat.LANDSCAPE);
        return f;
    }

    @Test
    void showsPageDialogAndCancelKeepsFormat() throws Exception {
        CPrintUtilities.setPageFormat(landscape());
        AtomicBoolean shown = new AtomicBoolean();
        // модальный диалог закрывается таймером, как отменённый
        Timer closer = new Timer(200, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing()) {
                    shown.set(true);
                    w.dispose();
                }
        });
        // The command opens its modal dialog inside invokeAndWait. The timer keeps firing during
        // the modal loop and disposes the dialog, which acts as a cancel, so the kept landscape
        // orientation must survive.
        closer.start();
        SwingUtilities.invokeAndWait(() -> new TerminalPageSetupCommand(null).actionPerformed(null));
        closer.stop();
        assertTrue(shown.get());
        assertEquals(PageFormat.LANDSCAPE, CPrintUtilities.getPageFormat(PrinterJob.getPrinterJob()).getOrientation());
    }

    @Test
    void printingUsesKeptFormatElsePrinterDefault() {
        PrinterJob job = PrinterJob.getPrinterJob();
        // With nothing stored, the orientation equals that of the job's default page.
        assertEquals(job.defaultPage().getOrientation(), CPrintUtilities.getPageFormat(job).getOrientation());
        PageFormat kept = landscape();
        CPrintUtilities.setPageFormat(kept);
        PageFormat used = CPrintUtilities.getPageFormat(job);
        assertEquals(PageFormat.LANDSCAPE, used.getOrientation());
        // печать меняет поля у полученного формата, хранимый остаётся прежним
        assertNotSame(kept, used);
    }
}
