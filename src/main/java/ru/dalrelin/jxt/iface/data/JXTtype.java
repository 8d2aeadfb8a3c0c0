/*
 * Describes a data type taken from a <type> XML element, either read back from a local file or
 * received as an element and then written to a file under a given directory. Both loading
 * constructors pass the root element to init, which keeps the first <menu> descendant and loads
 * the first <properties> descendant into this type's properties. updateWidgetProperties then
 * copies those properties onto a caller's set. The name-only constructor, used by getSimpleType
 * for built-in type names, leaves identity, file and menu unset.
 */
package ru.dalrelin.jxt.iface.data;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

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
 * Описание типа данных
 */

public class JXTtype implements LocalFile {
	Identity identity;

	File file;

	Element menuElement;

	String name;

	public JXTtype(String name) {
		this.name = name;
	}

	public JXTtype(File file) throws Identity.BadFileNameException,
			ProgramError {
		this.file = file;

		// The identity comes from this class and the file name, so Identity.BadFileNameException
		// escapes to the caller before any parsing happens.
		identity = new Identity(getClass(), file.getName());
		Document doc;
		try {
			// Any parse or I/O failure is wrapped in ProgramError with the file in the message.
			doc = JXT.getDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new ProgramError("Can't parse file " + file, e);
		}

		init(doc.getDocumentElement());
	}

	/**
	 * Загружает тип из элемента и сохраняет его в файл в заданном каталоге
	 * 
	 * @param directory
	 *            родительский каталог
	 * @param el
	 *            Элемент <type>
	 */
	public JXTtype(File directory, Element el)
			throws JXTProtocolException, ProgramError {
		try {
			// A RuntimeException from Identity, such as one for missing id or ver attributes,
			// becomes a protocol error.
			this.identity = new Identity(getClass(), el);
		} catch (RuntimeException e) {
			throw new JXTProtocolException(
					"В элементе <type> не указаны атрибуты id и (или) ver", e);
		}

		file = new File(directory, identity.getFileName());

		init(el);

		// drop runs after init and writes to file, which is set just above from the identity.
		drop(el);
	}

	/**
	 * Field initializers run before each constructor body, so this set exists when init fills it
	 * even though it is declared after the constructors.
	 */
	Properties properties = new Properties();

	void init(Element typeElement) {
		// getElementsByTagName searches all descendants, not just direct children, and only the
		// first match is used.
		NodeList nl = typeElement.getElementsByTagName("menu");
		if (nl.getLength() != 0) {
			menuElement = (Element) nl.item(0);
		}

		nl = typeElement.getElementsByTagName("properties");
		if (nl.getLength() != 0) {
			Hashtable table = new Hashtable();
			table.put(ID, properties);
			JXT.setPropertiesMap((Element) nl.item(0), table, table, false,
					ID);
		}
	}

	public Element getMenuElement() {
		return menuElement;
	}

	public void updateWidgetProperties(Properties p) {
		// putAll overwrites any key p already has with this type's value.
		p.putAll(properties);
	}

	public static final String ID = "typesID";

	public Identity getIdentity() {
		return identity;
	}

	public File getFile() {
		return file;
	}

	public final static String DIRECTORY = "types";

	public final static String XML_ELEMENT = "type";

	public final static String LINK_TAG="type";
	
	public static JXTtype getSimpleType(String s){
		// Only these eight names give a type, each a fresh instance holding just its name; any
		// other name gives null, and a null argument throws NullPointerException.
		if (s.equals("upperCase")||
			s.equals("integer")||
			s.equals("double")||
			s.equals("string")||
			s.equals("date")||
			s.equals("boolean")||
			s.equals("any")||
			s.equals("alpha"))
			return new JXTtype(s);
		else return null;
	}
	/**
	 * Формирование идентификатора для типа из XML-элемента типа
	 */
	public static Identity createIdentity(Element tupElement) {
		return new Identity(
				jxtTypeClass == null ? (jxtTypeClass = loadClass("ru.dalrelin.jxt.iface.data.JXTtype"))
						: jxtTypeClass, tupElement);
	}

	/**
	 * Сохранение элемента в локальной папке
	 */
	void drop(Element typeElement) throws ProgramError {
		Document doc = JXT.getDocumentBuilder().newDocument();
		// importNode with deep set to true copies the whole subtree into the new document, since a
		// node can only be appended to a document that owns it.
		Node node = doc.importNode(typeElement, true);
		doc.appendChild(node);
		try {
			LocalFileManager.getTransformer().transform(new DOMSource(doc),
					new StreamResult(file));
		} catch (Exception e) {
			throw new ProgramError("Ошибка сохранения файла типа " + identity,
					e);
		}
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an Error, so callers need not catch a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class jxtTypeClass;
}
