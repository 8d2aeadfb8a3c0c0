/*
 * Points the jxt.parallelPort system property at a fresh file before each test and checks that
 * ticket bytes, sent Base64-encoded inside a print element, reach that file unchanged. One test
 * prints through an auto print answer, the other through the window's print menu command. The
 * property is cleared after the class.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.control.TerminalPrintCommand;

/** Печать билета окна сервера в параллельный порт (заменитель порта пишет в файл jxt.parallelPort). */
class WindowPrintTest extends WidgetsFixture {
    File port;

    static final byte[] TICKET = { 27, '@', 'T', 'i', 'c', 'k', 'e', 't', '\r', '\n', (byte) 0xE9 };
    static final String LABEL = "<interface id=\"ticket\" ver=\"1\"><label id=\"l\" left=\"0\" top=\"0\"/></interface>";

    @AfterAll
    static void clearPort() {
        System.clearProperty("jxt.parallelPort");
    }

    @BeforeEach
    void port() {
        // nanoTime gives each test its own file name, so bytes left by an earlier test cannot
        // satisfy the comparison.
        port = new File(dir, "lpt1-" + System.nanoTime());
        System.setProperty("jxt.parallelPort", port.getPath());
    }

    @Test
    void autoPrintAnswerWritesTheDecodedTicket() throws Exception {
        // Handle 3 gets no interface; the print element with auto true is expected to write the
        // ticket on its own.
        answer("<answer handle=\"3\"><print auto=\"true\">" + Base64.getEncoder().encodeToString(TICKET) + "</print></answer>");
        assertArrayEquals(TICKET, Files.readAllBytes(port.toPath()));
    }

    @Test
    void printCommandOfTheWindowWritesItsTicket() throws Exception {
        JXTwindow window = open(4, LABEL, "<print>" + Base64.getEncoder().encodeToString(TICKET) + "</print>");
        onEDT(() -> {
            javax.swing.JMenu file = ((javax.swing.JInternalFrame) window).getJMenuBar().getMenu(0);
            // Clicks each item of the first menu whose action is a TerminalPrintCommand; getItem
            // returns null for entries that are not menu items, such as separators, hence the null
            // check.
            for (int i = 0; i < file.getItemCount(); i++) {
                JMenuItem item = file.getItem(i);
                if (item != null && item.getAction() instanceof TerminalPrintCommand)
                    item.doClick();
            }
        });
        assertArrayEquals(TICKET, Files.readAllBytes(port.toPath()));
    }
}
