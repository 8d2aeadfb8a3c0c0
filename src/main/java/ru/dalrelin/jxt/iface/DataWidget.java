package ru.dalrelin.jxt.iface;

/**
 * Виджет данных, значение которого может быть отправлено по маске
 */
public interface DataWidget extends DataProcessor
{
	public void setMask(boolean mask);
}
