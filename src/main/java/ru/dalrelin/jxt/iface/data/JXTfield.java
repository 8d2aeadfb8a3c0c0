/*
 * Holds one named JXTvalue taken from the first text node of an XML element, together with its
 * index and its type, id and ver attributes. Equality, hashing and ordering depend only on the
 * value. getObject returns the field itself for any path, so a field ends every path lookup that
 * reaches it. The setType calls are passed straight on to the value.
 */
package ru.dalrelin.jxt.iface.data;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Класс содержит логическое представление данных, сохраняемых в поле
 */
public class JXTfield implements JXTobject, Comparable
{
	private String name;

	private JXTvalue value;
	
	private String nodeType;
	
	private String nodeId;
	
	private String nodeVersion;

	private Element xmlDescription;

	short arrayType = FIELD_TYPE;

	int index = -1;
	
	JXTtype type;
	
	/**
	 * JXTroot.getCurrentValue returns this shared instance when a lookup finds no matching
	 * element.
	 */
	public static final JXTfield unreal = new JXTfield("UNREAL", new JXTvalue("\u200B"));

	public JXTfield(Element base)
	{
		xmlDescription = base;
		arrayType = 0;
		name = base.getTagName();
		
		try
		{
			index = Integer.parseInt(base.getAttribute("index"));
		}
		catch (NumberFormatException e)
		{
			index = -1;
		}
		
		if(base.hasAttribute("type"))
		{
			nodeType = base.getAttribute("type");
		}
		
		if(base.hasAttribute("id"))
		{
			setNodeId(base.getAttribute("id"));
		}
		
		if(base.hasAttribute("ver"))
		{
			setNodeVersion(base.getAttribute("ver"));
		}

		NodeList nl = base.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			// Only the first TEXT_NODE child counts, even if it is whitespace. With no text child
			// the value is an empty JXTvalue.
			if (nl.item(i).getNodeType() == base.TEXT_NODE)
			{
				Text node = (Text) nl.item(i);
				value = new JXTvalue(node.getData());
				break;
			}
		}
		if(value == null)
		{
			value = new JXTvalue();
		}
	}

	public JXTfield(String name, JXTvalue value)
	{
		this.name = name;
		this.value = value;
		arrayType = 0;
	}

	public JXTvalue getValue(String key)
	{
		return getValue();
	}

	public Element getXMLDescription()
	{
		return xmlDescription;
	}

	public String getName()
	{
		return name;
	}
	
	public String getNodeType()
	{
		return nodeType;
	}

	public JXTvalue getValue()
	{
		return value;
	}

	public JXTobject getObject(Path path)
	{
		return this;
	}

	public String toString()
	{
		return name + "=" + value.toString();
	}

	/**
	 * The name is ignored: two fields with different names but equal values are equal, and
	 * hashCode matches this.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof JXTfield))
		{
			return false;
		}
		JXTfield p = (JXTfield) obj;
		if (value.equals(p.value))
		{
			return true;
		}
		return false;
	}

	public int hashCode()
	{
		return value.hashCode();
	}

	public int compareTo(Object obj)
	{
		if(this.equals(obj))
		{
			return 0;
		}
		// Any argument that is not a JXTfield fails this cast with ClassCastException.
		JXTfield p = (JXTfield) obj;
		return value.compareTo(p.value);
	}

	public Element getXMLElement(Document doc)
	{
		Element root = doc.createElement(name);
		Text text = doc.createTextNode(value.toString());
		root.appendChild(text);
		return root;
	}

	public Object valueOf(String value)
	{
		return value;
	}
	
	public void setValue(String codePath, JXTvalue value)
	{
		setValue(value);
	}

	public void setValue(JXTvalue value)
	{
		this.value = value;
	}

	public void setObject(Object obj, String path)
	{
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public void setNodeId(String nodeId)
	{
		this.nodeId = nodeId;
	}

	public String toString(ListPattern pattern)
	{
		return value.toString();
	}

	/**
	 * Keeps only the name. The XML element, index and node attributes are not copied.
	 */
	public JXTobject clone(String xmlTag, JXTvalue value)
	{
		return new JXTfield(name, value);
	}

	public String getNodeVersion()
	{
		return nodeVersion;
	}

	/**
	 * A null or empty version is stored as "-1".
	 */
	public void setNodeVersion(String nodeVersion)
	{
		if(nodeVersion == null || "".equals(nodeVersion))
		{
			this.nodeVersion = "-1";
		}
		else
		{
			this.nodeVersion = nodeVersion;
		}
	}

	public void setType(String separatorPath, String typeList, String separator) throws ParseException
	{
		this.value.setType(typeList, separator);
	}

	public void setType(String separatorPath, short id, String code) throws ParseException
	{
		value.setType(id, code);
	}

	public void setArrayType(short type)
	{
		arrayType = type;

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

	public void setType(JXTtype type)
	{
		this.type = type;
	}
	
	public JXTtype getType()
	{
		return type;
	}
}
