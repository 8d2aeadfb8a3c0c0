/*
 * Exercises the server-driven calendar widget and the date field's calendar dialog inside windows
 * opened through WidgetsFixture. Windows are built from interface XML, either from calendar() or
 * inline strings, plus a data section that marks days with status codes. The tests locate
 * CalendarPanel and its CalendarLabel cells by walking the component tree and click days with
 * synthetic mouse events. They then check cell colours, scrolling, the queries sent in changed
 * mode and the text put into the date field. Component reads and clicks run on the event thread.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.data.JXTDateFormatter;

/** Календарь окна сервера и диалог даты: раскраска дней, прокрутка, выбор дня в запрос и в поле. */
class CalendarTest extends WidgetsFixture {
    /**
     * Builds an interface whose cal widget has a statusCode property mapping each code to a
     * caption and a colour: 1 to 0xff0000, which the tests read as Color.RED, and 2 to green. The
     * extra properties and the widget markup passed in are added to it.
     */
    static String calendar(String id, String properties, String widgets) {
        return "<interface id=\"" + id + "\" ver=\"1\"><properties>"
            + "<property id=\"cal\" name=\"statusCode\" v=\"1=Спектакль=0xff0000;2=Концерт=green\"/>"
            + properties + "</properties>" + widgets + "</interface>";
    }

    /**
     * Unlike the search in MainCommandsTest, this one also checks the root component before going
     * depth-first through its children.
     */
    static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        return null;
    }

    static AbstractButton button(Component c, String text) {
        // Matches a button by its text or by its tooltip, so buttons marked only by a tooltip can
        // be found too.
        return find(c, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
    }

    /** Ячейка дня из отрисованного календаря */
    static CalendarLabel day(CalendarPanel panel, int day, int month, int year) {
        // Cells are matched by day, month and year, not by position, because a panel can show
        // several months. Null means the date is not on screen.
        for (Object o : panel.getDayLabels().values()) {
            CalendarLabel l = (CalendarLabel) o;
            if (l.getDayOfLabel() == day && l.getMonthOfLabel() == month && l.getYearOfLabel() == year) return l;
        }
        return null;
    }

    /** Ячейка 15-го числа месяца текущей даты календаря */
    static CalendarLabel fifteenth(CalendarPanel panel) {
        // Takes the month and year from the panel's current date, not from today.
        Calendar c = date(panel.getDate());
        return day(panel, 15, c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    static void click(JLabel label, int count) {
        // Sends a MOUSE_CLICKED straight to the label at (1,1) with the given click count, without
        // pressed or released events. A count of 2 stands for a double click.
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1,
                                           count, false, MouseEvent.BUTTON1));
    }

    static Calendar date(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    @Test
    void showsDaysColouredByStatusAndRollsByDelta() throws Exception {
        // All dates lie in next year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Calendar event = Calendar.getInstance();
        event.set(year, Calendar.JANUARY, 11);
        Calendar saturday = Calendar.getInstance();
        // Moves forward day by day to the first Saturday on or after 1 March, the cell used to
        // check the weekend colour.
        saturday.set(year, Calendar.MARCH, 1);
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) saturday.add(Calendar.DAY_OF_MONTH, 1);
        // 23 месяца показывают январь и ноябрь следующего года: 11 января и 1 ноября
        // не должны делить ключ дня
        JXTwindow window = open(5, calendar("cal1", "<property id=\"cal\" name=\"panelNumber\" v=\"23\"/>"
                                  + "<property id=\"cal\" name=\"delta\" v=\"1y\"/>", "<calendar id=\"cal\"/>"),
            "<data><cal><e index=\"0\"><date>" + event.getTimeInMillis() + "</date><status>1</status></e></cal></data>");
        CalendarPanel panel = find((Component) window, CalendarPanel.class, p -> true);
        onEDT(() -> {
            assertEquals(Color.RED, day(panel, 11, Calendar.JANUARY, year).getBackground());
            assertNotEquals(Color.RED, day(panel, 1, Calendar.NOVEMBER, year).getBackground());
            assertEquals(CalendarPanel.WEEKEND_DAY_BG_COLOR,
                         day(panel, saturday.get(Calendar.DAY_OF_MONTH), Calendar.MARCH, year).getBackground());
            // The legend label for code 1 carries the same colour as the marked day.
            assertEquals(Color.RED, find(panel, JLabel.class, l -> "Спектакль".equals(l.getText())).getBackground());

            // After next, the test expects the year to be year and the month unchanged, while
            // Today brings the date back to year - 1. So with delta 1y, next moves the date
            // forward by exactly one year and January of year + 1 becomes visible.
            int month = date(panel.getDate()).get(Calendar.MONTH);
            button(panel, "next").doClick();
            assertEquals(year, date(panel.getDate()).get(Calendar.YEAR));
            assertEquals(month, date(panel.getDate()).get(Calendar.MONTH));
            assertNotNull(day(panel, 1, Calendar.JANUARY, year + 1));

            button(panel, "Сегодня").doClick();
            assertEquals(year - 1, date(panel.getDate()).get(Calendar.YEAR));
        });
    }

    @Test
    void sendsPickedDayInModeChanged() throws Exception {
        // The OK button sends the query pick. Before a day is picked, the click sends an empty
        // <pick/>. After a pick, it carries the calendar's date in milliseconds.
        JXTwindow window = open(6, calendar("cal2", "<property id=\"ok\" name=\"click\" v=\"changed\"/>"
                                  + "<property id=\"ok\" name=\"query\" v=\"pick\"/>",
                                  "<calendar id=\"cal\" left=\"0\" top=\"0\"/><button id=\"ok\" left=\"0\" top=\"1\"/>"), "");
        CalendarPanel panel = find((Component) window, CalendarPanel.class, p -> true);
        JXTbutton ok = widget(window, "ok");
        int sent = server.getQueries().size();
        onEDT(ok::doClick);
        assertEquals("<pick/>", query(sent + 1));
        // The second click is made only after the window's send timer has stopped.
        waitFor(() -> !window.getSendTimer().isRunning());

        long[] picked = new long[1];
        onEDT(() -> {
            // A single click on the 15th of the shown month sets the panel date. Its millisecond
            // value is what the query must carry.
            click(fifteenth(panel), 1);
            picked[0] = panel.getDate().getTime();
            ok.doClick();
        });
        assertEquals(15, date(new Date(picked[0])).get(Calendar.DAY_OF_MONTH));
        assertEquals("<pick><cal>" + picked[0] + "</cal></pick>", query(sent + 2));
    }

    @Test
    void marksDroppedByTheNextAnswerLoseTheirColour() throws Exception {
        // второй месяц: в нем нет текущего дня, чья рамка не дает раскраски
        Calendar next = Calendar.getInstance();
        // One month ahead, on the 11th, shown in a two-panel calendar.
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 11);
        int month = next.get(Calendar.MONTH), year = next.get(Calendar.YEAR);
        String data = "<data><cal><e index=\"0\"><date>%d</date><status>2</status></e></cal></data>";
        JXTwindow window = open(8, calendar("cal3", "<property id=\"cal\" name=\"panelNumber\" v=\"2\"/>",
                                            "<calendar id=\"cal\"/>"), String.format(data, next.getTimeInMillis()));
        CalendarPanel panel = find((Component) window, CalendarPanel.class, p -> true);
        CalendarLabel marked = day(panel, 11, month, year);
        // Status 2 maps to green.
        assertEquals(Color.GREEN, marked.getBackground());
        next.set(Calendar.DAY_OF_MONTH, 12);
        // A new answer for the same interface marks the 12th instead. The 11th must drop green and
        // fall back to the weekend or regular colour, depending on its weekday.
        answer("<answer handle=\"8\"><interface id=\"cal3\" ver=\"1\"/>" + String.format(data, next.getTimeInMillis()) + "</answer>");
        onEDT(() -> {
            assertEquals(Color.GREEN, day(panel, 12, month, year).getBackground());
            assertEquals(marked.isWeekend() ? CalendarPanel.WEEKEND_DAY_BG_COLOR : CalendarPanel.REGULAR_DAY_BG_COLOR,
                         marked.getBackground());
        });
    }

    @Test
    void dateDialogShowsFebruary2027InSevenColumns() throws Exception {
        // 1 January 2027 is a Friday, so after 31 days 1 February falls on a Monday. The 1st must
        // therefore sit in the Monday column and the 8th directly below it.
        Calendar first = Calendar.getInstance();
        // clear() zeroes the time fields, so the data value is midnight of the 1st.
        first.clear();
        first.set(2027, Calendar.FEBRUARY, 1);
        JXTwindow window = open(9, "<interface id=\"feb\" ver=\"1\"><date id=\"d\"/></interface>",
                                "<data><d>" + first.getTimeInMillis() + "</d></data>");
        JXTdate widget = widget(window, "d");
        onEDT(() -> {
            // The dialog is built but not shown. Its grid is sized and laid out by hand so the
            // labels get real x positions.
            CalendarPanel panel = new JXTdate.CalendarDialog(widget, widget, widget.getProperties()).getCalendar();
            CalendarLabel monday = day(panel, 1, Calendar.FEBRUARY, 2027);
            Container grid = monday.getParent();
            grid.setSize(140, 120);
            grid.doLayout();
            // The Monday header label is matched without regard to case.
            assertEquals(find(grid, JLabel.class, l -> "пн".equalsIgnoreCase(l.getText())).getX(), monday.getX());
            assertEquals(monday.getX(), day(panel, 8, Calendar.FEBRUARY, 2027).getX());
        });
    }

    @Test
    void dateDialogPicksDayIntoFieldAndTheDateIsSentInModeChanged() throws Exception {
        JXTwindow window = open(7, "<interface id=\"date\" ver=\"1\"><date id=\"d\"/></interface>",
                                "<data><d>" + System.currentTimeMillis() + "</d></data>");
        // Before any edit, changed mode collects an empty <q/> for this window.
        assertEquals("<q/>", collect(window, "changed", null));
        JXTdate widget = widget(window, "d");
        JTextField field = find(widget, JTextField.class, f -> true);
        Date[] picked = new Date[1];
        // The dialog is modal, so a timer double-clicks the 15th while doClick waits. The doClick
        // call returning shows that the double click closed the dialog.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JXTdate.CalendarDialog && w.isShowing()) {
                    CalendarPanel panel = ((JXTdate.CalendarDialog) w).getCalendar();
                    click(fifteenth(panel), 2);
                    // Copies the date, so later changes to the panel date cannot alter the value
                    // checked below.
                    picked[0] = new Date(panel.getDate().getTime());
                }
        });
        timer.start();
        onEDT(() -> find(widget, JButton.class, b -> true).doClick());
        timer.stop();
        String text = field.getText();
        // The field must show the picked date formatted for the locale from Prefs.
        assertEquals(new JXTDateFormatter(Prefs.getLocale()).formatDate(picked[0]), text);
        String sent = collect(window, "changed", null);
        assertTrue(sent.startsWith("<q><d>"), sent);
        // следующий ответ снимает отметку, набранная в поле дата ставит ее снова
        answer("<answer handle=\"7\"><interface id=\"date\" ver=\"1\"/></answer>");
        assertEquals("<q/>", collect(window, "changed", null));
        onEDT(() -> {
            field.selectAll();
            field.replaceSelection(text);
        });
        // Putting back the identical text still counts as a change and yields exactly the query
        // sent after the pick.
        assertEquals(sent, collect(window, "changed", null));
    }

    @Test
    void newDisplayPatternKeepsTheDateInTheField() throws Exception {
        // Midnight of 15 March 2027.
        Calendar march = Calendar.getInstance();
        march.clear();
        march.set(2027, Calendar.MARCH, 15);
        JXTwindow window = open(15, "<interface id=\"repattern\" ver=\"1\"><date id=\"d\"/></interface>",
                                "<data><d>" + march.getTimeInMillis() + "</d></data>");
        // An answer that only changes the pattern property must redraw the existing value in the
        // new pattern, so yyyy-MM-dd gives 2027-03-15.
        answer("<answer handle=\"15\"><interface id=\"repattern\" ver=\"1\"/><properties>"
                + "<property id=\"d\" name=\"pattern\" v=\"yyyy-MM-dd\"/></properties></answer>");
        JXTdate widget = widget(window, "d");
        assertEquals("2027-03-15", find(widget, JTextField.class, f -> true).getText());
    }
}
