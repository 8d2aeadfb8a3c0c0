package ru.dalrelin.jxt.iface;

import java.util.Calendar;

import javax.swing.JLabel;

/**
 * Надпись ячейки календаря: помнит дату дня (месяц от нуля, как Calendar.MONTH)
 * и признак текущего дня.
 */
public class CalendarLabel extends JLabel {
    private int dayOfLabel, monthOfLabel, yearOfLabel; //Дата ячейки
    private boolean current = false; //Текущий день

    public CalendarLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public int getDayOfLabel() { return dayOfLabel; }
    public void setDayOfLabel(int day) { dayOfLabel = day; }
    public int getMonthOfLabel() { return monthOfLabel; }
    public void setMonthOfLabel(int month) { monthOfLabel = month; }
    public int getYearOfLabel() { return yearOfLabel; }
    public void setYearOfLabel(int year) { yearOfLabel = year; }
    public boolean isCurrent() { return current; }
    public void setCurrent(boolean val) { current = val; }

    /**
     * Выходной ли день ячейки (суббота или воскресенье)
     */
    public boolean isWeekend() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearOfLabel, monthOfLabel, dayOfLabel);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }
}
