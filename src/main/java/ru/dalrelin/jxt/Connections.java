/*
 * Builds a tree of server connections from an XML element and looks connections up by path. Each
 * child "connection" element becomes a Connection leaf, and each "dir" element becomes a nested
 * Connections; both are stored in this table under their id attribute. A node's path is its
 * parent's path plus its own id. getConnection walks the tree one id per level.
 */
package ru.dalrelin.jxt;

import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.iface.data.Path;

/**
 *    Класс, хранящий информацию о каталоге соединения с сервером
 *    (обслуживает дерево).
 */
public class Connections extends Hashtable implements ConnectionNode
{
    String name;
    String description;
    String id;
    Path path;
    
    public Connections( Element root, Path fullPath )
    {
	this.name = root.getAttribute(ConnectionNode.NAME_ATTRIBUTE);
	this.description = root.getAttribute(ConnectionNode.DESCRIPTION_ATTRIBUTE);
	this.id = root.getAttribute(ConnectionNode.ID_ATTRIBUTE);

	// The root has no parent path, so its path holds only its own id.
	if( fullPath == null ) {
	    path = new Path( id );
	}
	else {
	    path = new Path(fullPath);
	    path.add( id );
	}

	NodeList nl = root.getChildNodes();
	
	for (int i=0;i<nl.getLength();i++) {
	    if(nl.item(i).getNodeType() == Node.ELEMENT_NODE){
		Element el = (Element) nl.item(i);
		    
		if( el.getTagName().equals(CONNECTION_TAG) ) {
		    
		    String server = el.getAttribute(Connection.SERVER_ATTRIBUTE);
		    // A missing or non-numeric port attribute makes parseInt throw NumberFormatException,
		    // which aborts the whole tree build.
		    int port = Integer.parseInt(el.getAttribute(Connection.PORT_ATTRIBUTE));

		    Connection con = new Connection(el, server, port, path);
		    // A later child with the same id replaces the earlier entry.
		    put(con.getID(), con);
		}
		else if( el.getTagName().equals(DIRECTORY_TAG) ) {
		    Connections dir = new Connections(el, path);
		    put(dir.getID(), dir);
		}
	    }
	}
    }

    public Connection getConnection( Path path )
    {
	// This consumes the caller's path. For [a, b], "a" is removed and [b] is passed to directory
	// "a", where "b" is removed and looked up as a Connection.
	String newID = (String)path.remove(0);

	if( path.size() == 0 )
	{
	    return (Connection)get(newID);
	}

	Connections newDir = (Connections)get(newID);

	if( newDir == null ){
	    return null;
	}
	else {
	    return newDir.getConnection( path );
	}
    }
    
    /** Возвращает имя каталога
     *  */
    public String getName()
    {
	return name;
    }

    /** Возвращает описание каталога
     *  */
    public String getDescription()
    {
	return description;
    }

    /** Возвращает id каталога
     *  */
    public String getID()
    {
	return id;
    }
    
    public Path getPath()
    {
	return path;
    }
    
    public String toString()
    {
	String tree = "<" + name + " " +
	    ConnectionNode.DESCRIPTION_ATTRIBUTE + "=\""
	    + description + "\">\n";

	// Children are listed in the table's iteration order, not in document order.
	Iterator it = values().iterator();

	for( ; it.hasNext(); ){
	    Object node = it.next();

	    tree += node.toString() + "\n";
	}
    	
	return  tree + "</" + name + ">";
    }
    
    static int level = 0;
    
    public int hashCode()
    {
	// Follows the inherited equality, which compares contents only, and is recomputed each call.
	hash = super.hashCode();
	return hash;
    }

    int hash = 0;
}
