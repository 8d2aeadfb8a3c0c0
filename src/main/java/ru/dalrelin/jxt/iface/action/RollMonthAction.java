/*
 * Handles a CalendarPanel's navigation controls. It moves the displayed period by delta units of a
 * Calendar field, which is the month by default, or jumps to today when delta is zero. It works on
 * the panel's shared Calendar, date and start date, and marks the panel changed. It rebuilds the
 * day grid by replacing the MAT_PANEL_CHILD component.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JPanel;

import ru.dalrelin.jxt.iface.CalendarLabel;
import ru.dalrelin.jxt.iface.CalendarPanel;

public class RollMonthAction implements ActionListener {
    private int delta = 0;
    private int deltaLevel = Calendar.MONTH;
    private CalendarPanel calendar = null;

    public RollMonthAction(CalendarPanel c, int d, int l) {
        delta = d;
        deltaLevel = l;
        calendar = c;
    }

    public RollMonthAction(CalendarPanel c, int d) {
        delta = d;
        deltaLevel = Calendar.MONTH;
        calendar = c;
    }

    /**
     * Example: delta -1 at month level, day 15 selected and a start date in March. The calendar
     * moves to the start date, sets day 15 and subtracts a month, giving February 15. That becomes
     * both the panel date and the new start date.
     */
    public void actionPerformed(ActionEvent event) {
        Calendar c = calendar.getCalendar();

        if (delta == 0) {
            setCurrentDate(c);
            return;
        }
        // The selected day of the month is carried over onto the start date before the shift.
        int selectedDay = c.get(Calendar.DAY_OF_MONTH);
        c.setTime(calendar.getStartDate());
        c.set(Calendar.DAY_OF_MONTH, selectedDay);

        c.add(deltaLevel, delta);
        calendar.getDate().setTime(c.getTimeInMillis());
        calendar.setIsChanged(true);

        calendar.getStartDate().setTime(c.getTimeInMillis());
        repaintCalendar();
    }

    /**
     * Swaps the grid for a newly drawn one and revalidates so the layout picks up the replacement.
     */
    private void repaintCalendar() {
        JPanel panel = calendar.getMatPanel();
        panel.remove(CalendarPanel.MAT_PANEL_CHILD);
        JPanel panel1 = calendar.drawCalendar();
        panel.add(panel1,CalendarPanel.MAT_PANEL_CHILD);
        panel.revalidate();
    }

    /**
     * Day-label keys join day, a dot, zero-based month and year. For example, day 5,
     * month index 2, year 2024 gives "5.22024".
     */
    private void setCurrentDate(Calendar c) {
        String prevDayNum = ""+c.get(Calendar.DAY_OF_MONTH)+"."
                            +c.get(Calendar.MONTH)
                            +c.get(Calendar.YEAR);
        c.clear();

        calendar.getDate().setTime(System.currentTimeMillis());
        c.setTime(calendar.getDate());
        calendar.setIsChanged(true);
        HashMap labels = calendar.getDayLabels();
        // If today's label is already on the shown grid, only today's label and the previous
        // current label are repainted. Otherwise the start date moves to now and the whole grid is
        // redrawn.
        if (labels.get(""+c.get(Calendar.DAY_OF_MONTH)+"."
                       +c.get(Calendar.MONTH)
                       +c.get(Calendar.YEAR)) != null) {
            CalendarLabel curLabel = (CalendarLabel)labels.get(""+c.get(Calendar.DAY_OF_MONTH)+"."
                    +c.get(Calendar.MONTH)
                    +c.get(Calendar.YEAR));
            curLabel.setCurrent(true);
            calendar.paintDay(curLabel,null);
            CalendarLabel prevLabel = (CalendarLabel)labels.get(prevDayNum);
            if (curLabel != prevLabel) {
                prevLabel.setCurrent(false);
                calendar.paintDay(prevLabel, prevDayNum);
            }
        } else {
            calendar.getStartDate().setTime(System.currentTimeMillis());
            repaintCalendar();
        }
    }
}
