package ru.dalrelin.jxt.iface.data;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Интерфейс для классов, реализующих логическое представление данных в памяти.
 * На данный момент существуют следующие классы, реализующие данный интерфейс:
 * 
 * JXTstruct - набор полей, каждый из которых имеет имя и значение JXTfield -
 * поле, хранящее значение JXTarray - хранит список объектов, полученный со
 * стороны сервера
 */

public interface JXTobject extends Comparable
{
	/**
	 * Тип объекта, представляющего поле (контенер для хранения значения)
	 */
	short FIELD_TYPE = 0;

	/**
	 * Тип объекта, представляющего массив
	 */
	short ARRAY_TYPE = 1;

	/**
	 * Тип объекта, представляющего структуру данных (набор полей)
	 */
	short STRUCT_TYPE = 2;

	/**
	 * Тип корневого объекта
	 */
	short ROOT_TYPE = 3;

	/**
	 * Состояние объента: значение извлечено из XML или изменено, но пока не
	 * отправлено на сервер
	 */
	short INIT = 0;

	/**
	 * Состояние объента: получена команда на удаление значения с сервера, но
	 * пока на сервере это не выполнено
	 */
	short REMOVED = -1;

	/**
	 * Состояние объента: получена команда на добавление значения на сервер, но
	 * пока на сервере это не выполнено
	 */
	short ADDED = 1;

	/**
	 * Метод возвращает имя текущего элемента
	 * 
	 * @return имя текущего элемента
	 */
	public String getName();

	/**
	 * Метод возвращает оригинальное XML описание текущего элемента, которое
	 * передано программе при запуске, например Element Response.xml
	 * 
	 * @return XML элемент из описания
	 */
	public Element getXMLDescription();

	/**
	 * Метод возвращает значение, хранящееся внутри элемента JXTobject,
	 * расположенное по пути, определяемому полем codePath
	 * 
	 * @param codePath
	 *            путь, по которому расположено значение в элементе JXTobject.
	 *            Для примера: JXTstruction.getValue("NODE1.NODE2.NODE3') -
	 *            данная команда вернет значение, относящееся к полю NODE3,
	 *            вложенному в NODE2, в свою очередь вложенному в NODE1
	 * @return значение хранящееся внутри, по заданному пути
	 */
	public JXTvalue getValue(String codePath);

	/**
	 * Устанавливает значение по заданному codePath
	 * 
	 * @param codePath
	 *            путь в данных
	 * @param value
	 *            устанавливаемое значение
	 */
	public void setValue(String codePath, JXTvalue value);

	/**
	 * Метод возвращает объект необходимого класса
	 * 
	 * @param path
	 *            путь, по которому данный объект находится в текущем объекте
	 *            Для примера: JXTstruction.getObject('NODE1.NODE2.NODE3') -
	 *            данная команда вернет объект NODE3, вложенному в NODE2, в свою
	 *            очередь вложенному в NODE1
	 * @return объект, расположенный внутри, по заданному пути
	 */
	public JXTobject getObject(Path path);

	/**
	 * Метод позволяет получить XML элемент ля запроса к данным, хранящимся
	 * внутри текущего объекта
	 * 
	 * @param doc
	 *            класс Document, используемый для создания XML элемента
	 * @return XML элемент, используется для запросов данных со стороны
	 *         клиентской части или для проверки обновлений, хранящихся данных
	 */
	public Element getXMLElement(Document doc);

	/**
	 * Both JXTarray and JXTfield return the string unchanged.
	 */
	public Object valueOf(String value);

	/**
	 * Метод устанавливает тип значений для всех полей, расположенных по пути
	 * codePath
	 * 
	 * @param codePath
	 *            путь, по которому лежат необходимые элементы
	 * @param type
	 *            тип получаемых значений
	 * @param separator
	 *            разделитель
	 * @throws ParseException
	 */
	public void setType(String codePath, String type, String separator) throws ParseException;

	/**
	 * Метод устанавливает тип значений для всех полей, расположенных по пути
	 * codePath
	 * 
	 * @param codePath
	 *            путь, по которому лежат необходимые элементы
	 * @param id
	 *            тип получаемых значений
	 */
	public void setType(String codePath, short id, String code) throws ParseException;

	/**
	 * JXTarray and JXTfield only store this type. The setType overloads that take a path do not
	 * read it.
	 */
	public void setType(JXTtype type);

	public JXTtype getType();

	/**
	 * Value of the type attribute from the source element, or null when it was absent.
	 */
	public String getNodeType();

	/**
	 * Value of the id attribute from the source element, or null when it was absent.
	 */
	public String getNodeId();

	/**
	 * Value of the ver attribute, or null when it was absent. JXTfield stores an empty ver as
	 * "-1".
	 */
	public String getNodeVersion();

	/**
	 * Метод устанавливает JXT-значение по заданному в path пути
	 * 
	 * @param obj
	 *            JXTarray или JXTstruct-значение, которое будет установлено по
	 *            заданному пути
	 * @param path
	 *            путь, куда следует поместить переданное значение
	 */
	public void setObject(Object obj, String path);

	/**
	 * Метод возвращает строковое представление объекта в соответствии с
	 * переданным шаблоном
	 * 
	 * @param pattern
	 *            ListPattern - GUI-компонент, определяющий шаблон отображения
	 * @return данные в строковом представлении
	 */
	public String toString(ListPattern pattern);

	/**
	 * Метод клонирует объект
	 * 
	 * @param changeParam
	 * @param value
	 * @return
	 */
	public JXTobject clone(String changeParam, JXTvalue value);
	
	/**
	 * Expected to hold FIELD_TYPE, ARRAY_TYPE, STRUCT_TYPE or ROOT_TYPE. JXTarray and JXTfield
	 * both start at FIELD_TYPE until this is called.
	 */
	public void setArrayType(short arrayType);
	
	public short getArrayType();
	
	/**
	 * Value of the index attribute, or -1 when it is missing or not a number.
	 */
	public int getIndex();
	
	/**
	 * Debug text giving the name, index and array type, each on its own line, followed by
	 * toString().
	 */
	public String paramString();
}
