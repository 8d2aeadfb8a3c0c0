/*
 * Holds an ordered list of JXTobject items read from an XML element, plus one separate item kept
 * under index -1. The constructor turns each child element into an object via
 * JXTroot.createObject, keys it by index in the inherited TreeMap, then copies the values in key
 * order into vector. Most access goes through the inner Filter: with no pattern its item list is
 * that same vector, and setFilter can switch it to the elements whose field matches a regular
 * expression. Lookups by position, searches, sorting, setType, setValue and XML output walk the
 * filtered list, while getObject, indexOf and findElementsByPattern read vector directly.
 */
package ru.dalrelin.jxt.iface.data;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.JXT;

/**
 * Класс содержит логическое представление данных, сохраняемых в массиве
 */
public class JXTarray extends TreeMap implements JXTobject
{
	private String name;

	private Element xmlDescription;

	short arrayType = FIELD_TYPE;

	/**
	 * Stays -1 when the element has no parsable index attribute, because the NumberFormatException
	 * is swallowed.
	 */
	int index = -1;

	private String nodeId, nodeVersion, nodeType;

	/**
	 * Built once from the map values at construction. Later add, set and remove calls change this
	 * list through the filter, but they leave the TreeMap entries as they were.
	 */
	Vector vector;

	/**
	 * Starts as an empty-named placeholder field, so get(-1) returns an object even when the
	 * source XML has no item with index -1.
	 */
	JXTobject negativeItem = new JXTfield("", new JXTvalue());

	JXTtype type;

	Filter filter;

	/**
	 * true, если есть элемент с индексом -1
	 */
	boolean hasNegative;
	
	boolean isRefresh;
	
	static final String REFRESH_ATTRIBUTE = "refresh";

	public JXTarray() {
		vector = new Vector(values());
		filter = new Filter(this, null, null);
	}

	public JXTarray(Element base, boolean setIndex)
	{
		xmlDescription = base;
		name = base.getTagName();
		isRefresh = JXT.getBoolean(base.getAttribute(REFRESH_ATTRIBUTE));
		
		if(base.hasAttribute("type"))
		{
			nodeType = base.getAttribute("type");
		}
		
		if(base.hasAttribute("id"))
		{
			nodeId = base.getAttribute("id");
		}
		
		if(base.hasAttribute("ver"))
		{
			nodeVersion = base.getAttribute("ver");
		}
		
		try
		{
			index = Integer.parseInt(base.getAttribute("index"));
		}
		catch (NumberFormatException e)
		{
		}

		NodeList nl = base.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeType() == base.ELEMENT_NODE)
			{
				Element item = (Element) nl.item(i);
				JXTobject obj = JXTroot.createObject(item, false);
				Integer index;
				if (setIndex)
				{
					// The key is the child's position among all child nodes, text nodes included.
					// For text, element, text, element the keys are 1 and 3, but vector still
					// holds both items in that order.
					index = new Integer(i);
				}
				else
				{
					try
					{
						// A missing or non-numeric index attribute throws NumberFormatException,
						// and that child is skipped entirely.
						index = new Integer(item.getAttribute("index"));
					}
					catch (NumberFormatException e)
					{
						continue;
					}
				}
				if (index.intValue() == -1)
				{
					negativeItem = obj;
					hasNegative = true;
				}
				else
				{
					// A repeated index overwrites the earlier child with the same key, so only the
					// last one is kept.
					super.put(index, obj);
				}
			}
		}
		// TreeMap.values() returns items in ascending key order, so vector positions follow the
		// index attributes rather than document order.
		vector = new Vector(values());
		filter = new Filter(this, null, null);

	}
	
	public boolean hasNegative()
	{
		return hasNegative;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getNodeType()
	{
		return nodeType;
	}
	
	public String getNodeVersion()
	{
		return nodeVersion;
	}
	
	public String getNodeId()
	{
		return nodeId;
	}

	/**
	 * Any index other than -1 counts within the filtered list, so with a pattern filter active,
	 * get(0) is the first matching element, not the first stored one.
	 */
	public JXTobject get(int i)
	{
		if (i == -1)
		{
			return negativeItem;
		}
		return (JXTobject) filter.get(i);
	}
	
	public void add(JXTobject obj)
	{
		filter.add(obj);
	}

	public int getSize()
	{
		return filter.size();
	}
	
	public Object[] toArray()
	{
		return filter.toArray();
	}
	
	public Object[] toArray(Object[] ret)
	{
		return filter.toArray(ret);
	}
	
	/**
	 * The first path step is taken as an Integer position in the unfiltered vector, and path is
	 * shortened by remove(0) before being passed down to that item.
	 */
	public JXTobject getObject(Path path)
	{
		if (path.size() == 0)
		{
			return this;
		}
		Integer first = (Integer) path.remove(0);
		JXTobject obj = (JXTobject)vector.get(first.intValue());
		if (path.size() == 0)
		{
			return obj;
		}
		return obj.getObject(path);
	}

	public JXTvalue getValue(String key)
	{
		return null;
	}

	public boolean removeItem(Object item)
	{
		return filter.remove(item);
	}

	public String toString()
	{
		String ret = name + "\n";
		for (int i = 0; i < getSize(); i++)
		{
			ret += i + " " + get(i) + "\n";
		}
		return ret;
	}

	/**
	 * Uses the inherited map equals. Otherwise only sizes are compared, so two different arrays of
	 * the same size both return 1 in either order.
	 */
	public int compareTo(Object obj)
	{
		if(this.equals(obj))
		{
			return 0;
		}
		JXTarray act = (JXTarray) obj;
		if (this.getSize() < act.getSize())
		{
			return -1;
		}
		return 1;
	}

	public Element getXMLDescription()
	{
		return xmlDescription;
	}

	/**
	 * Index attributes are renumbered 0..n-1 over the filtered list, and the item at -1 is not
	 * written.
	 */
	public Element getXMLElement(Document doc)
	{
		Element root = doc.createElement(name);
		for (int i = 0; i < getSize(); i++)
		{
			Element el = get(i).getXMLElement(doc);
			el.setAttribute("index", Integer.toString(i));
			root.appendChild(el);
		}
		return root;
	}

	public Object valueOf(String value)
	{
		return value;
	}
	
	public void setType(String code, String typeList) throws ParseException
	{
		for (int i = 0; i < getSize(); i++)
		{
			get(i).setType(code, typeList, null);
		}
	}

	public void setType(String code, String typeList, String separator) throws ParseException
	{
		for (int i = 0; i < getSize(); i++)
		{
			get(i).setType(code, typeList, separator);
		}
	}

	public void setType(String separator, short id, String code) throws ParseException
	{
		for (int i = 0; i < getSize(); i++)
		{
			get(i).setType(separator, id, code);
		}
	}

	public void setValue(String codePath, JXTvalue value)
	{
		for (int i = 0; i < getSize(); i++)
		{
			get(i).setValue(codePath, value);
		}
	}

	public void setObject(Object obj, String path)
	{
		getObject(new Path(path)).setObject(obj, path);
	}

	/**
	 * Returns the first match in filtered order, or null when value is null or empty or code is
	 * null.
	 */
	public JXTobject findElementByField(String value, String code,
			boolean ignoreCase, boolean wholeString)
	{
		if (value == null || value.equals("") || code == null)
		{
			return null;
		}
		for (int i = 0; i < getSize(); i++)
		{
			JXTobject act = get(i);
			if (check(act, value, code, ignoreCase, wholeString))
			{
				return act;
			}
		}
		return null;
	}

	public Vector findElementsByField(String value, String code,
			boolean ignoreCase, boolean wholeString)
	{
		Vector ret = new Vector();
		if (value == null || value.equals("") || code == null)
		{
			return ret;
		}
		for (int i = 0; i < getSize(); i++)
		{
			JXTobject act = get(i);
			if (check(act, value, code, ignoreCase, wholeString))
			{
				ret.add(act);
			}
		}
		return ret;
	}
	
	/**
	 * По имени поля (name) и шаблону в регулярных выражениях (pattern)
	 * отбирает те элементы, где значение поля удовлетворяет шаблону
	 * 
	 * @param name
	 * @param pattern
	 * @return
	 */
	public Vector findElementsByPattern(String name, String pattern)
	{
		Vector ret = new Vector();
		if (pattern == null || pattern.equals("") || name == null)
		{
			return ret;
		}
		// Scans the whole vector, not the current filter, so a new pattern always starts from the
		// full list.
		for (int i = 0; i < vector.size(); i++)
		{
			JXTobject act = (JXTobject)vector.get(i);
			JXTfield field = (JXTfield)act.getObject(new Path(name));
			if(field != null)
			{
				String value = field.getValue().toString();
				if(value.matches(pattern))
				{
					ret.add(act);
				}
			}
		}
		return ret;
	}

	boolean check(JXTobject object, String value, String code,
			boolean ignoreCase, boolean wholeText)
	{
		// When the item is itself a JXTfield, getObject returns that field whatever the path is.
		JXTfield field = (JXTfield)object.getObject(new Path(code));
		if(field == null)
		{
			return false;
		}
		String act = field.getValue().toString();
		// Example: stored value "Moscow", searched "mos", ignoreCase true, wholeText false; both
		// become lower case and "moscow".startsWith("mos") gives true.
		if (ignoreCase)
		{
			act = act.toLowerCase();
			value = value.toLowerCase();
		}
		if (wholeText && act.equals(value))
		{
			return true;
		}
		else if (!wholeText && act.startsWith(value))
		{
			return true;
		}
		return false;
	}

	public void sort(String code)
	{
		filter.sort(new JXTComparator(code));
	}

	class JXTComparator implements Comparator
	{
		String code;

		public JXTComparator(String codePath)
		{
			code = codePath;
		}

		/**
		 * Items that are not JXTobject, or that have no object at the code path, compare as equal.
		 * Collections.sort is stable, so such items keep their relative order.
		 */
		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof JXTobject && o2 instanceof JXTobject)
			{
				JXTobject act1 = ((JXTobject) o1).getObject(new Path(code));
				JXTobject act2 = ((JXTobject) o2).getObject(new Path(code));
				if (act1 != null && act2 != null)
				{
					return act1.compareTo(act2);
				}
				else
				{
					return 0;
				}
			}
			else
			{
				return 0;
			}
		}
	}

	public String toString(ListPattern pattern)
	{
		return toString();
	}

	/**
	 * The copy gets a fresh vector of cloned items, and a new Filter is created so it reads that
	 * vector. Its TreeMap, name and negative item stay empty or default.
	 */
	public JXTobject clone(String xmlTag, JXTvalue value)
	{
		JXTarray act = new JXTarray();
		act.vector = new Vector();
		for (int i = 0; i < getSize(); i++)
		{
			act.vector.add(get(i).clone(xmlTag, value));
		}
		act.filter = new Filter(act, null, null);
		return act;
	}

	public void setArrayType(short arrayType)
	{
		this.arrayType = arrayType;
	}

	public short getArrayType()
	{
		return arrayType;
	}

	public int getIndex()
	{
		return index;
	}

	public String paramString()
	{
		String ret = "name " + name + "\n";
		ret += "index " + index + "\n";
		ret += "type " + arrayType + "\n";
		ret += "value\n" + toString();
		return ret;
	}

	public JXTobject getNegativeItem()
	{
		return negativeItem;
	}

	public int indexOf(JXTobject obj)
	{
		return vector.indexOf(obj);
	}

	public void removeElement(JXTobject item)
	{
		filter.remove(item);
	}

	public void set(int index, JXTobject obj)
	{
		if (index == -1)
		{
			negativeItem = obj;
		}
		else
		{
			filter.set(index, obj);
		}
	}

	/**
	 * The position comes from the full vector and is written through the filter. With no pattern
	 * set, both are the same list; if the old value is absent, the new one is appended.
	 */
	public void replace(JXTobject oldValue, JXTobject newValue)
	{
		int index = vector.indexOf(oldValue);
		if (index == -1)
		{
			filter.add(newValue);
		}
		else
		{
			filter.set(index, newValue);
		}
	}

	public void setType(JXTtype type)
	{
		this.type = type;
	}

	public JXTtype getType()
	{
		return type;
	}

	/**
	 * Without both name and pattern, items is the array's own vector, so changes made here show in
	 * vector. With a pattern, items is a separate result list.
	 */
	class Filter
	{
		Vector items;

		public Filter(JXTarray array, String name, String pattern)
		{
			if (name != null && pattern != null)
			{
				items = array.findElementsByPattern(name, pattern);
			}
			else
			{
				items = array.getVector();
			}
		}

		public int getSize()
		{
			return items.size();
		}

		public Object get(int i)
		{
			return items.get(i);
		}
		
		public void set(int i, Object element)
		{
			items.set(i, element);
		}
		
		public void add(Object element)
		{
			items.add(element);
		}

		public int size()
		{
			return items.size();
		}
		
		public boolean remove(Object element)
		{
			return items.remove(element);
		}

		public void sort(Comparator c)
		{
			Collections.sort(items, c);
		}

		public Object[] toArray()
		{
			return items.toArray();
		}
		
		public Object[] toArray(Object[] ret)
		{
			return items.toArray(ret);
		}
	}

	/**
	 * Replaces the current filter. Passing a null name or pattern goes back to the full vector.
	 */
	public void setFilter(String name, String pattern)
	{
		filter = new Filter(this, name, pattern);
	}
	
	public Vector getVector()
	{
		return vector;
	}
	
	public boolean isRefresh()
	{
		return isRefresh;
	}
}
