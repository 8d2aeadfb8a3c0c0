package ru.dalrelin.jxt.iface;

/**
 * Связь виджета с данными не может быть построена
 */
public class DataLinkException extends Exception
{
	public DataLinkException(String msg)
	{
		super(msg);
	}
}
