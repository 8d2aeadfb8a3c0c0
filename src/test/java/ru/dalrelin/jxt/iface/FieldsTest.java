package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Поля ввода окна сервера: значения из ответа, сбор запроса по режимам, обязательные поля. */
class FieldsTest {
    @TempDir
    static File dir;

    @BeforeAll
    static void setUp() throws Exception {
        start(dir);
    }

    @AfterAll
    static void tearDown() throws Exception {
        stop();
    }

    static final String FIELDS = "<interface id=\"fields\" ver=\"1\"><properties>"
            + "<property id=\"user\" name=\"necessary\" v=\"true\"/>"
            + "<property id=\"remember\" name=\"text\" v=\"Запомнить\"/>"
            + "<property id=\"ok\" name=\"click\" v=\"all\"/>"
            + "<property id=\"ok\" name=\"query\" v=\"login\"/>"
            + "</properties><group id=\"main\">"
            + "<edit id=\"user\" left=\"0\" top=\"0\"/>"
            + "<password id=\"pass\" left=\"0\" top=\"1\"/>"
            + "<multiline id=\"note\" left=\"0\" top=\"2\"/>"
            + "<checkbox id=\"remember\" left=\"0\" top=\"3\"/>"
            + "<button id=\"ok\" left=\"0\" top=\"4\"/>"
            + "</group></interface>";

    @Test
    void answerFillsFieldsAndButtonSendsThem() throws Exception {
        JXTwindow window = open(5, FIELDS, "<data><user>ivanov</user><note>a</note><remember>true</remember></data>");
        JXTedit user = widget(window, "user");
        assertEquals("ivanov", user.getText());
        int sent = server.getQueries().size();
        onEDT(() -> ((JXTbutton) widget(window, "ok")).doClick());
        assertEquals("<login><user>ivanov</user><pass></pass><note>a</note><remember>true</remember></login>", query(sent + 1));
    }
}
