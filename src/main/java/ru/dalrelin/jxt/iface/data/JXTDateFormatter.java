/*
 * Formats and parses dates with one SimpleDateFormat built from a pattern and locale, defaulting
 * to dd/MM/yyyy and the ru locale. The overloads that take a pattern switch the shared formatter
 * to it for a single call, then restore the old pattern. Parsing first checks for relative-day
 * commands handled by parseSpecialCommand; other text goes to the formatter, and a failure is
 * reported by returning null.
 */
package ru.dalrelin.jxt.iface.data;

import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JXTDateFormatter {
	public static final String DEFAULT_DATE_PATTERN = "dd/MM/yyyy";
	public static final String DEFAULT_LOCALE = "ru";
	private SimpleDateFormat formatter;
	private Locale userLocale;

	/**
	 * Стандартный конструктор. Использует шаблон и локаль по умолчанию.
	 */
	public JXTDateFormatter() {
		this(DEFAULT_DATE_PATTERN, new Locale(DEFAULT_LOCALE));
	}

    public JXTDateFormatter(Locale locale) {
        this(DEFAULT_DATE_PATTERN, locale);
    }

	public JXTDateFormatter(String datePattern) {
		this(datePattern, new Locale(DEFAULT_LOCALE));
	}

	/**
	 * Every other constructor ends here; userLocale is kept apart because parseDate upper-cases
	 * its input with it before checking for commands.
	 */
	public JXTDateFormatter(String datePattern, Locale locale) {
		formatter = new SimpleDateFormat(datePattern, locale);
		userLocale = locale;
	}

	public String formatDate(Date date) {
		return formatter.format(date);
	}

	public String formatDate(Date date, String datePattern) {
		String oldpattern = formatter.toPattern();
		formatter.applyPattern(datePattern);
		String strData = formatter.format(date);
		formatter.applyPattern(oldpattern);
		return strData;
	}

	public Date parseDate(String datedata) {
		return parseDate(datedata, 0);
	}

	public Date parseDate(String datedata, String datePattern) {
		String oldpattern = formatter.toPattern();
		formatter.applyPattern(datePattern);
		Date date;
		try {
			date = parseDate(datedata, 0);
		} finally {
			formatter.applyPattern(oldpattern);
		}
		return date;
	}

	/**
	 * Разбор даты. Строки, начинающиеся с "С" или "З", разбираются как специальные команды.
	 */
	public Date parseDate(String datedata, int offset) {
		Date result = null;
        if(datedata == null || "".equals(datedata)) {
            System.out.println("Date is null!");
            return null;
        }
        datedata = datedata.trim();
        // A command must match the whole trimmed string, so text that starts with one of these
        // letters but has other content makes parseSpecialCommand throw instead of returning null.
        if(datedata.toUpperCase(userLocale).startsWith("С") || datedata.toUpperCase(userLocale).startsWith("З")) return parseSpecialCommand(datedata.toUpperCase());
        else {
            // The ParsePosition form returns null on failure instead of throwing; offset is the
            // index in the trimmed text where parsing starts.
            result = formatter.parse(datedata, new ParsePosition(offset));
            if(result == null) {
                System.err.println("Date "+datedata+" is not parsed! Check your pattern.");
            }
        }
		return result;
	}

	/**
	 * Команда вида "С/З [+/-] число": текущая дата (С) или следующий день (З),
	 * сдвинутые на заданное число дней.
	 */
	private Date parseSpecialCommand(String actionCommand) {
		Date today = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		long oldTimeMS = calendar.getTimeInMillis();
		Pattern pattern = Pattern.compile("^([сзСЗcC]){1}\\s*(\\+|-)*\\s*(\\d*)");
		Matcher matcher = pattern.matcher(actionCommand);
		// Example: for "З + 2" the groups are З, + and 2, so the result is today plus three days
		// at the current time of day.
		if(!matcher.matches()) throw new RuntimeException("Unknown command: " + actionCommand + " Must be С/З +/- digit");
		String command = matcher.group(1);
		String op = matcher.group(2);
		String digit = matcher.group(3);
		int counter = 0;
		calendar.setTime(today);
		if("з".equalsIgnoreCase(command)) calendar.add(Calendar.DATE, 1);
		try {
			// With no digits, as in a bare "С", the empty group fails to convert and no shift is
			// applied: the result is now for С and this time tomorrow for З.
			counter = new Integer(digit);
		} catch (NumberFormatException ex) {
			//Не смогли преобразовать строку к числу. Возвращаем то время, что имеем
			today.setTime(calendar.getTimeInMillis());
			return today;
		}
		if("+".equals(op)) calendar.add(Calendar.DATE, counter);
		else if("-".equals(op)) calendar.add(Calendar.DATE, -counter);
		today.setTime(calendar.getTimeInMillis());
		calendar.setTimeInMillis(oldTimeMS);
		return today;
	}

	public void setPattern(String datePattern) {
		formatter.applyPattern(datePattern);
	}

	public String getPattern() {
		return formatter.toPattern();
	}

	public DateFormatSymbols getDateFormatSymbols() {
		return formatter.getDateFormatSymbols();
	}

    public Locale getUserLocale() {
        return userLocale;
    }
}
