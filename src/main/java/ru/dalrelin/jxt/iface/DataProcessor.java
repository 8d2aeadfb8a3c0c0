package ru.dalrelin.jxt.iface;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.local.Identity;

/**
 * Виджет, который получает данные от сервера и собирает их для запроса
 */
public interface DataProcessor extends Widget
{
	/** Новые данные доступны через связь с данными */
	public void updateData(JXTobject data);

	public void setType(Identity identity, JXTtype type);

	public void setData(JXTobject data);

	public JXTobject getData();

	/**
	 * Добавляет значение виджета в запрос (isQuery) или в сохраняемые данные.
	 * Режимы: InterfaceUtils.modeNames
	 */
	public void collect(Document doc, Element ascend, short mode, boolean isQuery,
		ArrayList widgetList, String param) throws InvalidDataException;

	/** Вызывается окном, когда collect прерван ошибкой этого виджета */
	public void invalidInput(InvalidDataException e);
}
