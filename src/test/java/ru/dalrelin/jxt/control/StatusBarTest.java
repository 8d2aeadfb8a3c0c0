package ru.dalrelin.jxt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Строка состояния (под Xvfb). */
class StatusBarTest {

    @Test
    void connectionAndMessageSetTogetherKeepTheirOwnText() throws Exception {
        StatusBar bar = new StatusBar(null, new ConnectCommand(null));
        // как при соединении: имя соединения, и тут же ответ сервера стирает сообщение
        SwingUtilities.invokeAndWait(() -> {
            bar.setConnectionText("Stand-in server");
            bar.setMessageText("");
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Stand-in server", bar.connectionLabel.getText());
        assertEquals("", bar.messageLabel.getText());
    }
}
