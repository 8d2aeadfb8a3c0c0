/*
 * Tests printing to the parallel port, whose file path is set in jxt.parallelPort before each test
 * and cleared after. One test runs the print-test command and reads the text it wrote. The other
 * first points the port at a directory so the write fails, answers the retry question with a
 * timer, and checks that the bytes land in the file once.
 */
package ru.dalrelin.jxt.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dalrelin.jxt.control.PrintTestCommand;

/** Печать в параллельный порт (его заменитель пишет в файл jxt.parallelPort). */
class PrintTest {
    @TempDir
    Path dir;
    /**
     * This is a file in the temp folder that is not created beforehand, so it holds only what the
     * test printed.
     */
    Path port;

    @BeforeEach
    void port() {
        port = dir.resolve("lpt1");
        System.setProperty("jxt.parallelPort", port.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty("jxt.parallelPort");
    }

    /** Отвечает на вопросы «Повторить печать?»: на первый «Да» (порт к тому времени исправлен), на следующие «Нет». */
    static Timer answerQuestions(List<Object> questions, Runnable beforeYes) {
        // The Swing timer fires on the event thread every 100 ms and scans all showing dialogs.
        // The first question runs beforeYes and answers Yes; any later one gets No, so a failing
        // retry cannot loop forever.
        Timer t = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) continue;
                JOptionPane pane = find(w);
                if (pane == null) continue;
                questions.add(pane.getMessage());
                if (questions.size() == 1) beforeYes.run();
                pane.setValue(questions.size() == 1 ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION);
            }
        });
        t.start();
        return t;
    }

    /**
     * Does a depth-first search of the component tree and returns the first option pane, or null.
     */
    static JOptionPane find(Component c) {
        if (c instanceof JOptionPane) return (JOptionPane) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JOptionPane p = find(child);
                if (p != null) return p;
            }
        return null;
    }

    @Test
    void printTestWritesTheTestLine() throws Exception {
        new PrintTestCommand(null).actionPerformed(null);
        assertEquals("this is print test", Files.readString(port));
    }

    @Test
    void failingPortAsksToRetryAndYesPrintsAgain() throws Exception {
        System.setProperty("jxt.parallelPort", dir.toString()); // каталог: запись в порт не удаётся
        List<Object> questions = new ArrayList<>();
        // Restores the file path before Yes, so the retry succeeds.
        Timer t = answerQuestions(questions, () -> System.setProperty("jxt.parallelPort", port.toString()));
        try {
            CPrintUtilities.printData(new PrintData(new byte[] { 27, 'T', 1 }), null);
        } finally {
            // Stops the timer so it answers no dialogs in later tests.
            t.stop();
        }
        // One question means the first write failed and the retry worked.
        assertEquals(1, questions.size());
        assertTrue(questions.get(0).toString().contains("Повторить печать?"), questions.toString());
        // Exactly these three bytes show that the failed attempt wrote nothing and the retry wrote
        // once.
        assertArrayEquals(new byte[] { 27, 'T', 1 }, Files.readAllBytes(port));
    }
}
