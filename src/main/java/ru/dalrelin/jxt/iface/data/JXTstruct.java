/*
 * Holds a named node of an XML data tree as a table from child name to child object, built
 * recursively from a DOM element. The constructor reads the index, type, id and ver attributes and
 * turns each child element into an object through JXTroot.createObject, keyed by that object's
 * getName. Path lookups and the type and value setters walk down the tree one key at a time, while
 * a ListPattern renders a display string that is cached until the pattern changes or the struct is
 * cloned.
 */
package ru.dalrelin.jxt.iface.data;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JXTstruct extends Hashtable implements JXTobject, Comparable {
	private Element xmlElement;
	private String name;
	private String nodeType;
	private String nodeId;
	private String nodeVersion;
	/**
	 * pattern and displayString form the cache for toString(ListPattern): displayString is the
	 * text last produced with pattern.
	 */
	ListPattern pattern;
	String displayString;
	short arrayType = 0;
	int index; // -1 если нет атрибута

	JXTtype type;

	public JXTstruct(Element dataElement, boolean putSource) {
		xmlElement = dataElement;
		name = dataElement.getTagName();

		try {
			// getAttribute gives an empty string when the attribute is absent, so both a missing
			// and a non-numeric index land in the catch and become -1.
			index = Integer.parseInt(dataElement.getAttribute("index"));
		} catch (NumberFormatException e) {
			index = -1;
		}

		if (dataElement.hasAttribute("type")) {
			nodeType = dataElement.getAttribute("type");
		}

		if (dataElement.hasAttribute("id")) {
			setNodeId(dataElement.getAttribute("id"));
		}
		if (dataElement.hasAttribute("ver")) {
			setNodeVersion(dataElement.getAttribute("ver"));
		}

		NodeList nl = dataElement.getChildNodes();
		// Only element children are converted, so text, comments and whitespace are skipped;
		// children are keyed by name, so a later child with the same name replaces an earlier one.
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			JXTobject object = JXTroot.createObject((Element) (nl.item(i)),
					putSource);
			put(object.getName(), object);
		}

	}

	/**
	 * Leaves name, xmlElement and every attribute field unset, and index is 0 here rather than -1.
	 */
	public JXTstruct() {
	}

	public String getName() {
		return name;
	}

	public JXTobject getObject(Object key) {
		return key == null ? null : (JXTobject) get(key);
	}

	public Element getXMLDescription() {
		return xmlElement;
	}

	/**
	 * Consumes the given path: the first key is removed and looked up here, and the shortened path
	 * goes on to that child until it is empty. A missing key returns null at whatever depth it
	 * occurs.
	 */
	public JXTobject getObject(Path path) {
		JXTobject obj = (JXTobject) get(path.remove(0));
		if (obj == null || path.size() == 0)
			return obj;
		return obj.getObject(path);
	}

	public JXTfield getFirstField() {
		// Hashtable key order is unspecified, so this is the first field in hash order, not
		// document order; null when the struct holds no field children.
		Iterator iterator = keySet().iterator();
		while (iterator.hasNext()) {
			JXTobject obj = (JXTobject) get(iterator.next());
			if (obj instanceof JXTfield)
				return (JXTfield) obj;
		}
		return null;
	}

	public JXTvalue getValue(String queryValue) {
		JXTfield field = (JXTfield) get(queryValue);
		return field == null ? null : field.getValue();
	}

	public String getNodeType() {
		return nodeType;
	}

	/**
	 * Возвращает поле для отображения: заданное параметром, иначе поле
	 * "name" или первое поле
	 */

	public JXTfield getShowField(String showParam) {
		JXTfield field = null;
		// The fallback to getFirstField applies only when showParam is null; a given showParam
		// that is not found yields null.
		if (showParam == null) {
			field = (JXTfield) getObject(new Path("name"));
			if (field == null) {
				field = getFirstField();
			}
		} else {
			field = (JXTfield) getObject(new Path(showParam));
		}

		return field;
	}

	public String toString() {
		String ret = name + " {";
		Iterator iterator = keySet().iterator();
		while (iterator.hasNext())
			ret += get(iterator.next());
		return ret + "}";
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof JXTstruct))
			return false;
		JXTstruct other = (JXTstruct) obj;
		// Every key of this struct must be present in other with an equal child; keys found only
		// in other are not looked at, and name and attributes are not compared.
		Iterator iterator = keySet().iterator();
		String key;
		JXTobject child;
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (!other.containsKey(key))
				return false;
			child = (JXTobject) get(key);
			if (!child.equals(other.get(key)))
				return false;
		}
		return true;
	}

	public int compareTo(Object obj) {
		// Equal structs give 0, a non-struct or a struct without a name field sorts before, an
		// other struct without a name field sorts after, and otherwise the two name fields decide.
		if (equals(obj))
			return 0;
		if (!(obj instanceof JXTstruct))
			return -1;
		JXTstruct other = (JXTstruct) obj;
		JXTfield field;
		field = (JXTfield) get("name");
		if (field == null)
			return -1;
		JXTfield otherField;
		otherField = (JXTfield) other.get("name");
		if (otherField == null)
			return 1;
		return field.compareTo(otherField);
	}

	public Element getXMLElement(Document doc) {
		Element root = doc.createElement(name);
		Element e;
		JXTobject obj;
		// Children are appended in Hashtable iteration order; only the tag name and the children
		// are written, not the index, type, id or ver attributes.
		for (Iterator iterator = values().iterator(); iterator.hasNext();) {
			obj = (JXTobject) iterator.next();
			e = obj.getXMLElement(doc);
			root.appendChild(e);
		}
		return root;
	}

	public Object valueOf(String str) {
		return str;
	}

	public void setObject(Object obj, String path) {
		// If nothing lies on the path, getObject returns null and this throws
		// NullPointerException; the child receives the whole path string, not its remainder.
		getObject(new Path(path)).setObject(obj, path);
	}

	public boolean containsField(String fieldName, String value) {
		JXTfield field = (JXTfield) get(fieldName);
		if (field == null)
			return false;
		// Prefix match on the displayed string, so a field shown as "12345" matches value "123"; a
		// missing field gives false.
		if (field.getValue().toString().startsWith(value))
			return true;
		return false;
	}

	/**
	 * Задает тип поля
	 */

	public void setType(String path, String type, String pattern)
			throws ParseException {
		JXTfield field = (JXTfield) getObject(new Path(path));
		field.setType(path, type, pattern);
	}

	/**
	 * Задает тип поля
	 */

	public void setType(String path, short type, String pattern)
			throws ParseException {
		JXTfield field = (JXTfield) getObject(new Path(path));
		field.setType(path, type, pattern);
	}

	/**
	 * Задает значение поля
	 */

	public void setValue(String path, JXTvalue value) {
		getObject(new Path(path)).setValue(path, value);
	}

	/**
	 * @see ru.dalrelin.jxt.iface.data.JXTobject#getNodeId()
	 */
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * @param nodeId
	 *            The nodeId to set.
	 */
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @see ru.dalrelin.jxt.iface.data.JXTobject#getNodeVersion()
	 */
	public String getNodeVersion() {
		return nodeVersion;
	}

	/**
	 * @param version
	 *            The nodeVersion to set; "0" if empty.
	 */
	public void setNodeVersion(String version) {
		if (version == null || "".equals(version))
			nodeVersion = "0";
		else
			nodeVersion = version;
	}

	public String toString(ListPattern lPat) {
		// Reformats only when lPat differs by ListPattern.equals from the cached pattern;
		// otherwise the earlier displayString is returned.
		if (pattern == null || !pattern.equals(lPat)) {
			this.pattern = lPat;
			displayString = lPat.format(this);
		}
		return displayString;
	}

	public JXTobject clone(String path, JXTvalue newID) {

		// Hashtable.clone is shallow, so the copy shares its child objects with this struct. The
		// child on the path is cloned with the new value in the copy only, and the copy's cached
		// display string is dropped.
		JXTstruct obj = (JXTstruct) super.clone();
		Path rest = new Path(path);
		Object key = rest.remove(0);

		// A key that is not in this struct makes get return null, and the clone call then throws
		// NullPointerException.
		obj.put(key, ((JXTobject) get(key)).clone(rest.toString(), newID));
		obj.pattern = null;
		return obj;
	}
	public void setArrayType(short type) {
		arrayType = type;
	}

	public short getArrayType() {
		return arrayType;
	}
	//--------------------------------------------
	public int getIndex() {
		return index;
	}
	public String paramString() {
		String ret = "name" + " " + name + "\n";
		ret += "index" + " " + index + "\n";
		ret += "type" + " " + arrayType + "\n";
		ret += "value" + "\n" + toString();
				
		return ret;
	}
		public void setType(JXTtype newType) {
		   type=newType;
         }

         public JXTtype getType() {
             return type;
         }
}
