/*
 * Checks that a button whose action names a stylesheet fills the form from that stylesheet's
 * output and sends no query to the server.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;


import org.junit.jupiter.api.Test;

/** Локальное действие XSLT: вместо запроса серверу его результат обрабатывается как ответ. */
class XSLTActionTest extends WidgetsFixture {
    /**
     * The stylesheet reads calc/a and writes twice its value into b inside an answer with handle
     * 5, the same handle the window is opened with; the go button's properties bind it to the
     * double action and the calc query.
     */
    static final String CALC = "<interface id=\"calc\" ver=\"1\">"
            + "<action name=\"double\"><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/\"><answer handle=\"5\"><data><b><xsl:value-of select=\"calc/a * 2\"/></b></data></answer>"
            + "</xsl:template></xsl:stylesheet></action>"
            + "<properties><property id=\"go\" name=\"action\" v=\"double\"/><property id=\"go\" name=\"click\" v=\"all\"/>"
            + "<property id=\"go\" name=\"query\" v=\"calc\"/></properties>"
            + "<group id=\"g\"><edit id=\"a\" left=\"0\" top=\"0\"/><edit id=\"b\" left=\"0\" top=\"1\"/>"
            + "<button id=\"go\" left=\"0\" top=\"2\"/></group></interface>";

    @Test
    void actionResultIsTheAnswerInsteadOfAQuery() throws Exception {
        JXTwindow window = open(5, CALC, "<data><a>21</a></data>");
        // This is the query count before the click, compared again after the pause.
        int sent = server.getQueries().size();
        onEDT(() -> ((JXTbutton) widget(window, "go")).doClick());
        // The value 21 from the opening data times 2 gives 42.
        assertEquals("42", ((JXTedit) widget(window, "b")).getText());
        // The pause gives a query sent late, off the event thread, time to reach the server and
        // show up in the count.
        Thread.sleep(200);
        assertEquals(sent, server.getQueries().size());
    }
}
