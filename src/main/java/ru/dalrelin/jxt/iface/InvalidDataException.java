/*
 * Checked exception carrying the data processor that rejected its value and a dialog title, so
 * whoever catches it can report the error and notify the source.
 */
package ru.dalrelin.jxt.iface;

/**
 * Значение виджета не прошло проверку: запрос не отправляется
 */
public class InvalidDataException extends Exception
{
	public InvalidDataException(DataProcessor source, String message, String title)
	{
		super(message);
		this.source = source;
		this.title = title;
	}

	public DataProcessor getSource()
	{
		return source;
	}

	public String getTitle()
	{
		return title;
	}

	private DataProcessor source;
	private String title;
}
