package ru.dalrelin.jxt.iface;

/**
 * Поле ввода с проверкой значения
 */
public interface EditWidget extends DataWidget
{
	public void setErrorBorder(boolean isError);
}
