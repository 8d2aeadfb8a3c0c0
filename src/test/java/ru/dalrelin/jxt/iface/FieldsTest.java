/*
 * Tests for the edit, password, multiline, checkbox, button, spinner, data label, triple, toggle
 * button and edit1 widgets of a server window. Each test opens a window from interface XML and
 * answer data through the fixture and changes widgets on the event thread. It then checks either
 * the query a button sends or the text collect builds in all or changed mode. Other tests check
 * several more things: repeated answers do not stack listeners, a password length limit survives a
 * one-off property, editing a number leaves the shown record alone, and a button icon from a
 * binary file arrives.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.iface.action.MouseClickAction;

/** Поля ввода окна сервера: значения из ответа и их сбор в запрос. */
class FieldsTest extends WidgetsFixture {
    /**
     * user is marked necessary, and ok sends every field as a login query.
     */
    static final String FIELDS = "<interface id=\"fields\" ver=\"1\"><properties>"
            + "<property id=\"user\" name=\"necessary\" v=\"true\"/>"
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
        // The empty password is still sent, as an empty element.
        assertEquals("<login><user>ivanov</user><pass/><note>a</note><remember>true</remember></login>", query(sent + 1));
    }

    @Test
    void spinnerAndDataLabelShowTheAnswer() throws Exception {
        String iface = "<interface id=\"shown\" ver=\"1\"><group id=\"g\">"
                + "<dataLabel id=\"town\" left=\"0\" top=\"0\"/><spinner id=\"count\" left=\"0\" top=\"1\"/>"
                + "</group></interface>";
        // town is a record, and the data label shows its name element while the spinner starts at
        // 5.
        JXTwindow window = open(10, iface, "<data><town><code>1</code><name>Тверь</name></town><count>5</count></data>");
        assertEquals("Тверь", ((JXTdataLabel) widget(window, "town")).getText());
        onEDT(() -> ((JXTspinner) widget(window, "count")).setValue(((JXTspinner) widget(window, "count")).getNextValue()));
        // getNextValue of 5 gives 6, and only count appears because the data label is not
        // collected.
        assertEquals("<q><count>6</count></q>", collect(window, "all", null));
    }

    @Test
    void spinnerTurnedByTheUserIsSentInChangedMode() throws Exception {
        String iface = "<interface id=\"turned\" ver=\"1\"><group id=\"g\"><spinner id=\"count\" left=\"0\" top=\"0\"/>"
                + "</group></interface>";
        JXTwindow window = open(12, iface, "<data><count>5</count></data>");
        // A value set by the answer counts as unchanged, so changed mode collects nothing.
        assertEquals("<q/>", collect(window, "changed", null));
        onEDT(() -> ((JXTspinner) widget(window, "count")).setValue(((JXTspinner) widget(window, "count")).getNextValue()));
        assertEquals("<q><count>6</count></q>", collect(window, "changed", null));
    }

    @Test
    void checkboxTickedByTheAnswerIsSentInChangedModeOnlyWhenClicked() throws Exception {
        String iface = "<interface id=\"ticked\" ver=\"1\"><group id=\"g\"><checkbox id=\"remember\" left=\"0\" top=\"0\"/>"
                + "</group></interface>";
        JXTwindow window = open(14, iface, "<data><remember>true</remember></data>");
        // Being ticked by the answer is not a change, so nothing is collected.
        assertEquals("<q/>", collect(window, "changed", null));
        onEDT(() -> ((JXTcheckbox) widget(window, "remember")).doClick());
        // The click unticks the box, so false is what gets sent.
        assertEquals("<q><remember>false</remember></q>", collect(window, "changed", null));
    }

    @Test
    void passwordKeepsItsLengthLimitUnderAOneAnswerProperty() throws Exception {
        String iface = "<interface id=\"limited\" ver=\"1\"><properties><property id=\"pin\" name=\"max\" v=\"3\"/></properties>"
                + "<group id=\"g\"><password id=\"pin\" left=\"0\" top=\"0\"/></group></interface>";
        JXTwindow window = open(15, iface, "");
        // The one-off (disposable) echo property must not undo the max of 3 that the interface
        // set.
        answer("<answer handle=\"15\"><properties><property id=\"pin\" name=\"echo\" v=\"#\" disposable=\"true\"/></properties></answer>");
        JXTpassword pin = widget(window, "pin");
        // Characters go in one at a time through replaceSelection, as typing would, so of 12345
        // only 123 fit.
        onEDT(() -> "12345".chars().forEach(c -> pin.replaceSelection(String.valueOf((char) c))));
        assertEquals("123", new String(pin.getPassword()));
    }

    @Test
    void numberEditedInARecordIsANewValueAndTheRecordStays() throws Exception {
        String iface = "<interface id=\"number\" ver=\"1\"><properties><property id=\"n\" name=\"type\" v=\"integer\"/>"
                + "<property id=\"n\" name=\"show\" v=\"v\"/></properties><group id=\"g\"><edit id=\"n\" left=\"0\" top=\"0\"/></group></interface>";
        // n is a record with id 1 and v 5; show picks v as the shown field, and the type is
        // integer.
        JXTwindow window = open(16, iface, "<data><n><id>1</id><v>5</v></n></data>");
        JXTedit n = widget(window, "n");
        // The record the edit holds before editing, kept to check that it is not changed in place.
        ru.dalrelin.jxt.iface.data.JXTobject shown = n.getData();
        java.util.List<Object> values = new java.util.ArrayList<>();
        n.addPropertyChangeListener("value", e -> values.add(e.getNewValue()));
        onEDT(() -> {
            // Calling getData after setText makes the edit read the typed text back, and the test
            // expects exactly one value event from this.
            n.setText("7");
            n.getData();
        });
        assertEquals(1, values.size());
        // The old record still holds 5, so the typed 7 went into a new value rather than into this
        // object.
        assertEquals("5", shown.getValue("v").toString());
    }

    @Test
    void tripleShowsItsStateAndAClickSendsTheNext() throws Exception {
        String iface = "<interface id=\"triple\" ver=\"1\"><group id=\"g\"><triple id=\"t\" left=\"0\" top=\"0\"/>"
                + "</group></interface>";
        // The answer sets state 1, which is YES according to the note on the click below; one
        // click moves to NO, which is sent as -1.
        JXTwindow window = open(13, iface, "<data><t>1</t></data>");
        JXTtriple t = widget(window, "t");
        assertEquals("<q/>", collect(window, "changed", null));
        onEDT(() -> t.doClick()); // YES -> NO
        assertEquals("<q><t>-1</t></q>", collect(window, "changed", null));
    }

    @Test
    void toggleButtonsOfAGroupAreRadioButtons() throws Exception {
        String iface = "<interface id=\"radio\" ver=\"1\"><group id=\"g\">"
                + "<toggleButton id=\"r1\" left=\"0\" top=\"0\"/><toggleButton id=\"r2\" left=\"1\" top=\"0\"/>"
                + "</group></interface>";
        // Both toggle buttons sit in group g, so clicking r2 must untick r1, as radio buttons do.
        JXTwindow window = open(11, iface, "<data><r1>true</r1><r2>false</r2></data>");
        onEDT(() -> ((JXTtoggleButton) widget(window, "r2")).doClick());
        assertEquals("<q><r1>false</r1><r2>true</r2></q>", collect(window, "all", null));
    }

    /**
     * One edit and one edit1, used for the listener checks below.
     */
    static final String MODES = "<interface id=\"modes\" ver=\"1\"><group id=\"main\">"
            + "<edit id=\"a\" left=\"0\" top=\"0\"/><edit1 id=\"b\" left=\"0\" top=\"1\"/>"
            + "</group></interface>";

    /**
     * Counts how many listeners in the array are instances of the given type.
     */
    static long count(Object[] listeners, Class type) {
        return Arrays.stream(listeners).filter(type::isInstance).count();
    }

    @Test
    void answersDoNotAddListeners() throws Exception {
        JXTwindow window = open(8, MODES, "<properties><property id=\"a\" name=\"col\" v=\"5\"/>"
                + "<property id=\"b\" name=\"col\" v=\"5\"/></properties>");
        JXTedit a = widget(window, "a");
        JXTedit1 b = widget(window, "b");
        // The document listener count before the answers, used as a base for comparison.
        int documentListeners = ((AbstractDocument) a.getDocument()).getDocumentListeners().length;
        // Two answers repeat the col property that open already set, and this must not add
        // listeners again.
        for (int i = 0; i < 2; i++)
            answer("<answer handle=\"8\"><properties><property id=\"a\" name=\"col\" v=\"5\"/>"
                    + "<property id=\"b\" name=\"col\" v=\"5\"/></properties></answer>");
        assertEquals(1, count(a.getMouseListeners(), MouseClickAction.class));
        assertEquals(1, count(b.getMouseListeners(), MouseClickAction.class));
        assertEquals(documentListeners, ((AbstractDocument) a.getDocument()).getDocumentListeners().length);
        // Exactly one undo listener stays on a's document.
        assertEquals(1, ((AbstractDocument) a.getDocument()).getUndoableEditListeners().length);
        // edit1 is expected to listen to its own document exactly once.
        assertEquals(1, count(((AbstractDocument) b.getDocument()).getDocumentListeners(), JXTedit1.class));
    }

    @Test
    void buttonIconArrivesAfterSeveralAnswers() throws Exception {
        // The image data for binary pic, served as a handle 0 answer file.
        Files.writeString(new File(dir, "answers/binary-pic.xml").toPath(), "<term><answer handle=\"0\">"
                + "<binary id=\"pic\" ver=\"1\" mime=\"image/gif\">R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7</binary>"
                + "</answer></term>");
        // The interface links the binary and names it as the icon1 of button ok.
        String iface = "<interface id=\"icons\" ver=\"1\"><links><binary id=\"pic\" ver=\"1\" mime=\"image/gif\"/></links>"
                + "<properties><property id=\"ok\" name=\"icon1\" v=\"pic\"/></properties>"
                + "<button id=\"ok\" left=\"0\" top=\"0\"/></interface>";
        JXTwindow window = open(9, iface, "");
        // A further, empty answer to the window. The test then polls, because the binary file
        // arrives separately from the answers.
        answer("<answer handle=\"9\"/>");
        JXTbutton ok = widget(window, "ok");
        waitFor(() -> ok.getIcon() != null);
    }
}
