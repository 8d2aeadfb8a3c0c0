package ru.dalrelin.jxt;

import ru.dalrelin.jxt.iface.data.Path;

/**
 *    Интерфейс для элемента дерева соединений (узел или лист)
 */
interface ConnectionNode
{
    /** Значение тега директории */
    static final String DIRECTORY_TAG = "dir";
    /** Значение тега листа - соединения */
    static final String CONNECTION_TAG = "connection";

    /** Атрибут имени*/
    static final String NAME_ATTRIBUTE = "name";
    /** Атрибут идентификатора*/
    static final String ID_ATTRIBUTE = "id";
    /** Атрибут описания */
    static final String DESCRIPTION_ATTRIBUTE = "description";
    
    /**
     * Implemented by Connection as a leaf and Connections as a directory; getID is the key a node
     * is stored under in its parent.
     */
    public String getName();
    public String getDescription();
    public String getID();
    public Path getPath();
}
