package ru.dalrelin.jxt.iface.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.HashMap;

import ru.dalrelin.jxt.iface.CalendarLabel;
import ru.dalrelin.jxt.iface.CalendarPanel;

/*
 * Действие на щелчок мыши по дню в календаре
 */
public class DayLabelAction extends MouseAdapter
{
    private CalendarPanel calendar;     // ссылка на календарь

    // конструктор
    public DayLabelAction(CalendarPanel calendar) {
        this.calendar = calendar;
    }

    // слушатель щелчков мыши
    public void mouseClicked(MouseEvent me) {
        CalendarLabel label = (CalendarLabel)me.getSource();
        // Only the left button counts. A third or later click in a series does nothing.
        if(me.getButton() == MouseEvent.BUTTON1) {
            if(me.getClickCount() == 1) {
                oneClickAction(label);
            } else if(me.getClickCount() == 2) {
                doubleClickAction(label);
            }
        }
    }

    // действие на двойной щелчок
    protected void doubleClickAction(CalendarLabel label) {
        setSelectedDate(label);
    }

    // действие на одинарный щелчок
    protected void oneClickAction(CalendarLabel label) {
        setSelectedDate(label);
    }

    // выделение текущей даты в календаре
    protected void setSelectedDate(CalendarLabel label) {
        Calendar c = calendar.getCalendar();
        // Key of the previous current day: DATE, a dot, zero-based MONTH and YEAR, e.g. 3, 4,
        // 2010 give "3.42010".
        String prevDayNum =
                new StringBuffer().append("")
                                  .append(c.get(Calendar.DATE)).append('.')
                                  .append(c.get(Calendar.MONTH))
                                  .append(c.get(Calendar.YEAR))
                                  .toString();
        HashMap dayLabels = calendar.getDayLabels();
        // The current date must have a label in the map. Otherwise prevLabel is null and the next
        // line throws.
        CalendarLabel prevLabel = (CalendarLabel)dayLabels.get(prevDayNum);
        // Cleared before the new label is marked, so clicking the current day leaves it marked.
        prevLabel.setCurrent(false);
        // предыдущий текущий день перекрашиваем
        calendar.paintDay(prevLabel, prevDayNum);
        label.setCurrent(true);
        // новый текущий день перекрашиваем
        calendar.paintDay(label, null);
        c.set(Calendar.DAY_OF_MONTH, label.getDayOfLabel());
        c.set(Calendar.MONTH, label.getMonthOfLabel());
        c.set(Calendar.YEAR, label.getYearOfLabel());
        // пишем текущую дату в объект Date календаря
        // согласно текущему Calendar
        calendar.getDate().setTime(c.getTimeInMillis());
        calendar.setIsChanged(true);
    }
}
