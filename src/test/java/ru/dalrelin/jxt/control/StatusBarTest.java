package ru.dalrelin.jxt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.WidgetsFixture;

/** Строка состояния (под Xvfb); время сервера - в главном окне со стенд-ин сервером. */
class StatusBarTest extends WidgetsFixture {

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

    @Test
    void serverTimeFollowsTheAnswersHeader() throws Exception {
        StatusBar bar = main.getControl().getStatusBar();
        onEDT(() -> bar.calendar.setTimeInMillis(0)); // часы терминала далеко от времени сервера
        Files.writeString(new File(dir, "answers/ping.xml").toPath(), "<term/>");
        onEDT(() -> {
            Document doc = JXT.getDocumentBuilder().newDocument();
            main.getNet().query(doc, doc.createElement("ping"), 0, null);
        });
        // заголовок ответа стенд-ин сервера несет его текущее время
        waitFor(() -> Math.abs(bar.calendar.getTimeInMillis() - System.currentTimeMillis()) < 5000);
    }
}
