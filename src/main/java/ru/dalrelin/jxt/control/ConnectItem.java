/*
 * Menu item for one saved connection, titled with the connection's name. Choosing it passes that
 * connection to JXT.connect.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import ru.dalrelin.jxt.Connection;
import ru.dalrelin.jxt.JXT;

class ConnectItem
    extends JMenuItem
    implements ActionListener
{
    public ConnectItem( Connection connection )
    {
        super( connection.getName() );
        this.connection = connection;
        // The item is its own listener, so each item carries the connection it opens.
        addActionListener( this );
    }
    public void actionPerformed( ActionEvent ae )
    {
        JXT.connect( connection );
    }
    Connection connection;
}
