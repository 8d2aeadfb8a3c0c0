/*
 * Identity of a binary file. It adds a MIME type, read from and written to the element's mime
 * attribute, and names its file id-ver.bin instead of id-ver.xml. Its type is the BinaryFile
 * class, so it differs from identities of other file types with the same id and version.
 */
package ru.dalrelin.jxt.local;

import org.w3c.dom.Element;

public class BinaryIdentity extends Identity {
	String mime;

	static final String MIME_ATTRIBUTE = "mime";

	static Class<?> binaryFileClass;

	public BinaryIdentity(String fileName) {
		// The BinaryFile class is loaded by name once and cached in the static field for later
		// constructions.
		super(binaryFileClass == null ?
				  binaryFileClass = classForName("ru.dalrelin.jxt.local.BinaryFile") :
				  binaryFileClass, fileName);
	}

	public BinaryIdentity(Element base) {
		super(binaryFileClass == null ?
				  binaryFileClass = classForName("ru.dalrelin.jxt.local.BinaryFile") :
				  binaryFileClass, base);
		mime = base.getAttribute(MIME_ATTRIBUTE);
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void update(Identity other) {
		super.update(other);
		// An empty mime in other keeps the current value, following the base rule for an empty id.
		if (!((BinaryIdentity) other).mime.equals(""))
			this.mime = ((BinaryIdentity) other).mime;
	}

	public void setAttributes(Element element) {
		super.setAttributes(element);
		element.setAttribute(MIME_ATTRIBUTE, mime);
	}

	public String getFileName() {
		return id + "-" + ver + ".bin";
	}

	static Class<?> classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
