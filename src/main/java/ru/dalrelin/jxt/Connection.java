package ru.dalrelin.jxt;

import java.net.InetSocketAddress;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.data.Path;

/**
 *    Класс, хранящий в себе информацию о соединении с сервером
 */
public class Connection extends InetSocketAddress implements ConnectionNode
{
    String name;
    String description;
    String id;

    Path path;
    
    /** Конструктор <br>
     *
     * @param name - имя соединения
     * @param server - адрес сервера
     * @param port - порт сервера
     * @param path - путь к соединению
     */
    public Connection(String name, String server, int port, String path)
    {
	// InetSocketAddress resolves the host here and throws IllegalArgumentException when the port
	// is outside 0 to 65535.
	super(server, port);
	// This constructor leaves description and id null and isOldHeader false.
	this.name = name;
	this.path = new Path(path);
    }

    /** Конструктор <br>
     *
     * @param root - XML-элемент с описанием соединения
     * @param server - адрес сервера
     * @param port - порт сервера
     * @param fullPath - путь родительского каталога
     * */
    public Connection(Element root, String server, int port, Path fullPath)
    {
	super(server, port);
	name = root.getAttribute(ConnectionNode.NAME_ATTRIBUTE);
	description = root.getAttribute(ConnectionNode.DESCRIPTION_ATTRIBUTE);
	id = root.getAttribute(ConnectionNode.ID_ATTRIBUTE);
	this.isOldHeader = JXT.getBoolean(
	    root.getAttribute(Connection.IS_OLD_ATTRIBUTE));
	
	// The path is the parent directory's path with this id appended, e.g. parent [a, b] and id c
	// give [a, b, c].
	path = new Path(fullPath);
	path.add(id);
    }
    
    /** Возвращает имя соединения
     *  */
    public String getName()
    {
	return name;
    }

    
    /** Возвращает описание соединения
     *  */
    public String getDescription()
    {
	return description;
    }

    /** Возвращает ID соединения
     *  */
    public String getID()
    {
	return id;
    }
    
    public Path getPath()
    {
	return path;
    }
    
    /** Возвращает, используется ли для соединения старый заголовок
     */
    public boolean isOldHeader()
    {
	return isOldHeader;
    }
    
    /** Возвращает XML-описание соединения
     *  */
    public String toString()
    {
	// Only an opening tag is produced; Connections.toString places it inside its directory's
	// element.
	String xml = "<" + name + " " +
	    ConnectionNode.DESCRIPTION_ATTRIBUTE
	    + "=\"" + description + "\" " +
	    Connection.IS_OLD_ATTRIBUTE
	    + "=\"" + isOldHeader + "\">";
	
	return xml;
    }

    int hash = 0;
    boolean isOldHeader;

    static final String IS_OLD_ATTRIBUTE = "oldHeader";

    /** Атрибут сервера, на котором находится соединение */
    public static final String SERVER_ATTRIBUTE = "server";
    /** Атрибут порта сервера, на котором находится соединение */
    public static final String PORT_ATTRIBUTE = "port";
}
