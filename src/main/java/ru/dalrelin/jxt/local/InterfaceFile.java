/*
 * Holds a stored interface description as an XML file named id-ver.xml. One constructor wraps an
 * existing file: it takes the identity from the file name and leaves the DOM to be parsed on the
 * first getDocument call. The other takes a received element, derives the identity from its id and
 * ver attributes, copies the element into a fresh Document and writes that document into the given
 * directory. File names go through fileInDirectory, which refuses a name that would resolve
 * outside that directory.
 */
package ru.dalrelin.jxt.local;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.JXTProtocolException;
import ru.dalrelin.jxt.ProgramError;

/**
 * Файл интерфейса.<br><br>
 *
 * Имя XML-файла {@code directory + "/" + id + "-" + <b>NUMBER</b> + ".xml"}, где
 * <b>NUMBER</b> — версия интерфейса, целое десятичное число.
 */

public class InterfaceFile implements LocalFile {
	Identity identity;
	File file;
	Document doc;

	public static final String DIRECTORY = "interfaces";
	public static final String XML_ELEMENT = "interface";
	public static final String LINK_TAG = "interface";

	/**
	 * Используется для создания InterfaceFile из существующего файла.
	 *
	 * @param file файл имеет имя, отвечающее спецификации {@code anyid[\w&&[^-]]-(\d+).xml}
	 */

	public InterfaceFile(File file) throws Identity.BadFileNameException {
		this.file = file;
		// The identity's type is the runtime class; for direct instances this equals the class
		// that createIdentity uses.
		identity = new Identity(this.getClass(), file.getName());
	}

	/**
	 * Копирует XML-документ из объекта Element в файл,
	 * имя которого образовано из значений атрибутов id и ver данного элемента.
	 */
	public InterfaceFile(File directory, Element interfaceElement) throws JXTProtocolException, ProgramError {
		try {
			identity = new Identity(this.getClass(), interfaceElement);
		} catch (RuntimeException e) {
			throw new JXTProtocolException("В элементе <interface> не указаны атрибуты id и (или) ver", e);
		}

		doc = JXT.getDocumentBuilder().newDocument();
		// A node from another document cannot be appended directly, so it is deep-copied into the
		// new document first.
		Element root = (Element) doc.importNode(interfaceElement, true);
		doc.appendChild(root);
		try {
			file = fileInDirectory(directory, identity.getFileName());
		} catch (IllegalArgumentException e) {
			throw new JXTProtocolException("Некорректный идентификатор интерфейса " + identity, e);
		}
		try {
			// A failed write is only printed. The object still holds doc, so getDocument returns
			// it without reading the file.
			LocalFileManager.getTransformer().transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Возвращает идентификатор файла.
	 */
	public Identity getIdentity() {
		return identity;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Возвращает DOM-дерево из файла.
	 */
	public Document getDocument() throws ProgramError {
		// doc is null here only for instances built from an existing file; the file is parsed once
		// and the result is cached.
		if (doc == null)
			try {
				doc = JXT.getDocumentBuilder().parse(file);
			} catch (Exception e) {
				throw new ProgramError("Invalid interface file " + identity, e);
			}
		return doc;
	}

	static Class<?> interfaceFileClass;

	public static Identity createIdentity(Element base) {
		return new Identity(interfaceFileClass == null ?
								interfaceFileClass = classForName("ru.dalrelin.jxt.local.InterfaceFile") :
								interfaceFileClass, base);
	}

	static Class<?> classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static File fileInDirectory(File directory, String name) {
		File file = new File(directory, name);
		try {
			// Path.startsWith compares whole name elements, so "/a/bc" does not count as inside
			// "/a/b". An id such as "../x", which resolves outside the directory, is refused.
			if (file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath()))
				return file;
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad file name: " + name, e);
		}
		throw new IllegalArgumentException("Bad file name: " + name);
	}
}
