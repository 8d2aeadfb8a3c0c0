package ru.dalrelin.jxt.iface.data;

import java.io.File;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.JXTProtocolException;
import ru.dalrelin.jxt.ProgramError;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;
import ru.dalrelin.jxt.local.LocalFileManager;

/**
 * Класс, контейнер для размещения данных, сохраняемых в локальном файле.
 * Данные хранятся в объекте JXTarray.
 */
public class JXTroot extends JXTstruct implements LocalFile
{

	public static final String DIRECTORY = "data";

	/**
	 * XML-тег, служащий для передачи данных с сервера клиенту
	 */
	public static final String XML_ELEMENT = "data";

	/**
	 * XML-тег, используемый в тегах, передающих данные в данный файл
	 */
	public static final String LINK_TAG = "data";

	/**
	 * атрибут &lt;data&gt;, указывающий на то, что можно загружать данные из
	 * локального кэша
	 */
	public static final String ATTRIBUTE_ROOT = "root";

	/**
	 * атрибут &lt;data&gt;, указывающий на имя создаваемого файла
	 */
	public static final String ATTRIBUTE_NAME = "name";

	/**
	 * атрибут &lt;data&gt;, указывает на то, что при загрузке данных следует
	 * сбросить все данные
	 */
	public static final String ATTRIBUTE_RESET = "reset";

	/**
	 * XML-тег, указывающий на то, что данные следует обновить
	 */
	static final String UPDATE_ELEMENT = "update";

	/**
	 * XML-тег, указывающий на то, что данные следует удалить
	 */
	static final String DELETE_ELEMENT = "delete";

	/**
	 * Атрибут в XML-теге &lt;data-tag value='1'&gt;, указывающий уникальное,
	 * идентифицирующее данный элемент, значение, по которому клиент может найти
	 * соответствующий элемент в файле и обновить его.
	 */
	static final String VALUE_ATTRIBUTE = "value";

	/**
	 * Атрибут в XML-теге &lt;data-tag index='1'&gt;, указывающий порядковый номер
	 * данного тега в файле
	 */
	static final String INDEX_ATTRIBUTE = "index";

	Identity identity;

	File file;

	/**
	 * Leaves identity and file null. drop needs file to be set first.
	 */
	public JXTroot()
	{
	}

	public JXTroot(Element base, boolean setIndex)
	{
		super(base, setIndex);
	}

	/**
	 * Загрузка данных из локального файла при старте программы
	 * 
	 * @param file
	 * @throws Identity.BadFileNameException
	 * @throws JXTProtocolException
	 */
	public JXTroot(File file) throws Identity.BadFileNameException, JXTProtocolException
	{
		this();
		this.file = file;
		identity = new Identity(this.getClass(), file.getName());
		Document document;
		try
		{
			document = JXT.getDocumentBuilder().parse(file);
		}
		catch (Exception e)
		{
			throw new JXTProtocolException("Can't parse file " + file, e);
		}
		// Only the first element child of the document root is read. Without one, the array is
		// empty. setIndex true numbers the items by child position.
		NodeList nl = document.getDocumentElement().getChildNodes();
		Element data = null;

		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeType() == Document.ELEMENT_NODE)
			{
				data = (Element) nl.item(i);
				break;
			}
		}
		JXTarray array;
		if (data == null)
		{
			array = new JXTarray();
		}
		else
		{
			array = new JXTarray(data, true);
		}
		// The array is named and stored under the identity ID, which is the key that update uses
		// to find it again.
		array.setName(identity.getID());
		super.put(identity.getID(), array);
	}

	/**
	 * Обновление данных
	 * 
	 * @param base
	 * @throws JXTProtocolException
	 * @throws ProgramError
	 */
	public JXTroot(File directory, Element base) throws JXTProtocolException,
			ProgramError
	{
		this();
		try
		{
			// Any failure while building the Identity is reported as a protocol error about
			// missing id or ver.
			identity = new Identity(this.getClass(), base);
		}
		catch (RuntimeException e)
		{
			throw new JXTProtocolException(
					"В элементе <data> не указаны атрибуты id и (или) ver", e);
		}

		file = new File(directory, identity.getFileName());
		String id = identity.getID();

		// Searches all descendants, and only the first update element in document order is used.
		NodeList nl = base.getElementsByTagName(UPDATE_ELEMENT);
		JXTarray array;
		if (nl.getLength() == 0)
		{
			array = new JXTarray();
		}
		else
		{
			array = new JXTarray((Element) nl.item(0), true);
		}
		array.setName(id);
		super.put(id, array);
		// Writes the file at once, so the received data is saved before the constructor returns.
		drop(array);
	}

	public static JXTobject createObject(Element base, boolean setIndex)
	{
		JXTobject ret = null;
		// Matches every descendant element, not just direct children. With none, the element is a
		// leaf field.
		NodeList nl = base.getElementsByTagName("*");
		if (nl.getLength() == 0)
		{
			ret = new JXTfield(base);
		}
		else
		{
			// Without setIndex, a single direct child carrying index makes this an array,
			// otherwise a struct. With setIndex, every non-leaf element becomes an array.
			if (!setIndex)
			{
				NodeList children = base.getChildNodes();
				for (int i = 0; i < children.getLength(); i++)
				{
					Node child = children.item(i);
					if (child.getNodeType() == Document.ELEMENT_NODE)
					{
						if (((Element) child).hasAttribute(INDEX_ATTRIBUTE))
						{
							ret = new JXTarray(base, setIndex);
							break;
						}
					}
				}
				if (ret == null)
				{
					ret = new JXTstruct(base, setIndex);
				}
			}
			else
			{
				ret = new JXTarray(base, setIndex);
			}
		}
		return ret;
	}
	
	public JXTobject getObject(Path path)
	{
		return super.getObject(path);
	}

	public JXTobject getCurrentValue(String codePath, String value, JXTarray data)
	{
		// value is a path inside this root and must end at a field, otherwise null is returned.
		// The match is exact and case-sensitive. No match gives JXTfield.unreal.
		JXTobject implicit = getObject(new Path(value));
		if (implicit == null || !(implicit instanceof JXTfield))
		{
			return null;
		}
		JXTobject ret = data.findElementByField(implicit.getValue("")
				.toString(), codePath, false, true);
		if (ret == null)
		{
			ret = JXTfield.unreal;
		}
		return ret;
	}

	/**
	 * Производит обновление источника данных со стороны клиента
	 * 
	 * @param element
	 * @param fieldName -
	 *            имя поля, по значению которого ищется обновляемый элемент
	 * @throws ProgramError
	 */
	public void update(Element element, String codePath, String fieldName) throws ProgramError
	{
		// The element's id selects the array, which must already be stored under that ID.
		identity = new Identity(this.getClass(), element);
		JXTarray data = (JXTarray) getObject(new Path(identity.getID()));
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeType() == Document.ELEMENT_NODE)
			{
				Element item = (Element) nl.item(i);
				// A missing value attribute reads as an empty string, which findElementByField
				// never matches.
				String findValue = item.getAttribute(VALUE_ATTRIBUTE);
				JXTobject object = data
						.findElementByField(findValue, fieldName, false, true);
				if (item.getTagName().equals(DELETE_ELEMENT))
				{
					if (object != null)
					{
						data.removeItem(object);
					}
					else
					{
						System.err.println("WARNING! Invalid data update for "
								+ fieldName + "=" + findValue);
					}
				}
				else if (item.getTagName().equals(UPDATE_ELEMENT))
				{
					NodeList nl1 = item.getChildNodes();
					for (int j = 0; j < nl1.getLength(); j++)
					{
						if (nl1.item(j).getNodeType() == Document.ELEMENT_NODE)
						{
							JXTstruct struct = new JXTstruct((Element) nl1
									.item(j), false);
							// Only the first element child is used. When no existing element
							// matched, replace appends the new struct.
							data.replace(object, struct);
							break;
						}
					}
				}
			}
		}
		// Saved once, after all changes have been applied.
		drop(data);
	}

	/**
	 * Производит обновление источника данных со стороны локального хранилища
	 * 
	 * @param data
	 */
	public void updateStatic(JXTroot data)
	{
		Object[] key = data.keySet().toArray();
		for (int i = 0; i < key.length; i++)
		{
			// Existing keys win, and only keys not yet present are added.
			if (containsKey(key[i]))
			{
				continue;
			}
			put(key[i], data.get(key[i]));
		}
	}

	void drop(JXTarray data) throws ProgramError
	{
		Document doc = JXT.getDocumentBuilder().newDocument();
		Element element = doc.createElement(XML_ELEMENT);
		element.setAttribute("id", identity.getID());
		element.setAttribute("ver", Long.toString(identity.getVersion()));
		element.appendChild(data.getXMLElement(doc));
		doc.appendChild(element);
		// Keeps the directory and takes the name from identity, so file must be non-null here.
		file = new File(file.getParentFile(), identity.getFileName());
		try
		{
			LocalFileManager.getTransformer().transform(new DOMSource(doc),
					new StreamResult(file));
		}
		catch (Exception e)
		{
			throw new ProgramError("Ошибка сохранения файла данных", e);
		}
	}

	public Identity getIdentity()
	{
		return identity;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Создает Identity для data по элементу base
	 */
	static public Identity createIdentity(Element base)
	{
		return new Identity(JXTroot.class, base);
	}

}
