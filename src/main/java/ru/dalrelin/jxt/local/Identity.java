/*
 * Key for a locally stored file, made of a type class, a string id and a numeric version. These
 * come from explicit values, from a file name of the form id-ver.ext, or from an element's id and
 * ver attributes. Equality requires all three parts to match, and the hash is cached on first use.
 */
package ru.dalrelin.jxt.local;

import org.w3c.dom.Element;

public class Identity {
	public static final String IDENTITY_ATTR_ID = "id";
	public static final String IDENTITY_ATTR_VERSION = "ver";
	static final String EXTENSION = ".xml";

	protected int hash = 0;
	protected String id;
	protected long ver;
	protected Class<?> type;

	public Identity(Class<?> type, String id, long ver) {
		this.type = type;
		this.id = id;
		this.ver = ver;
	}

	public Identity(Class<?> type, String name) throws BadFileNameException {
		this.type = type;
		try {
			// For "form_1-12.xml" the base name is "form_1-12", giving id "form_1" and version 12.
			// A name with no dash, or with a non-numeric version, raises a runtime error that is
			// rewrapped as BadFileNameException.
			String baseName = name.split("\\.")[0]; //боремся с расширением
			String s[] = baseName.split("-");
			this.id = s[0];
			this.ver = Long.parseLong(s[1]);

		} catch (RuntimeException e) {
			throw new BadFileNameException("Bad file name: " + name, e);
		}
	}

	public Identity(Class<?> type, Element el) {
		this.type = type;
		this.id = el.getAttribute(IDENTITY_ATTR_ID);
		try {
			// A missing or non-numeric ver leaves the version at 0.
			this.ver = Long.parseLong(el.getAttribute(IDENTITY_ATTR_VERSION));
		} catch (NumberFormatException ignored) {
		}
	}

	public String toString() {
		return id + "-" + ver;
	}

	public int hashCode() {
		if (hash == 0)
			hash = (int) (id.hashCode() ^ (ver >>> 32));
		return hash;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof Identity))
			return false;
		Identity other = (Identity) obj;
		if (other == this)
			return true;
		return type.equals(other.type) && id.equals(other.id) && ver == other.ver;
	}

	public String getID() {
		return id;
	}

	public long getVersion() {
		return ver;
	}

	public Class<?> getType() {
		return type;
	}

	public String getFileName() {
		return id + "-" + ver + EXTENSION;
	}

	public void update(Identity other) {
		// An empty id or a zero version means "not given" and keeps the current value.
		if (!other.id.equals(""))
			this.id = other.id;
		if (other.ver != 0)
			this.ver = other.ver;
	}

	public void setAttributes(Element element) {
		// Only the id is written here, not the version.
		element.setAttribute(IDENTITY_ATTR_ID, id);
	}

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public static class BadFileNameException extends RuntimeException {
		public BadFileNameException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}
}
