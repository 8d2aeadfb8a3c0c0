/*
 * Builds a menu that mirrors a Connections tree. Each nested Connections becomes a submenu built
 * by this same constructor, each Connection becomes a ConnectItem, and any other value is skipped.
 * Entries follow the iteration order of values().
 */
package ru.dalrelin.jxt.control;

import java.util.Iterator;

import javax.swing.JMenu;

import ru.dalrelin.jxt.Connection;
import ru.dalrelin.jxt.Connections;

public class ConnectMenu
    extends JMenu
{
    public ConnectMenu( Connections connections )
    {
        super();
        String name = connections.getName();
        // An empty group name falls back to the default title.
        if( name.equals( "" ) )
            name = "Подключения";
        setText( name );
        for( Iterator i = connections.values().iterator(); i.hasNext(); )
        {
            Object node = i.next();
            if( node instanceof Connections )
            {
                Connections c = (Connections)node;
                add( new ConnectMenu( c ) );
            }
            else if( node instanceof Connection )
            {
                Connection c = (Connection)node;
                add( new ConnectItem( c ) );
            }
        }
    }
}
