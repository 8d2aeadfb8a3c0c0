/*
 * Connects to or disconnects from the server through MainWindow, choosing by the connected flag.
 * The same toggle runs as an action from the menu or tool bar, and from clicks on the status icon
 * label. The flag and the icon change only through setConnectionState, which Control calls, so
 * actionPerformed never flips the state itself.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import ru.dalrelin.jxt.MainWindow;

public class ConnectCommand
    extends AbstractAction
    implements Command, MouseListener
{
    public ConnectCommand( MainWindow window )
    {
        this.window = window;
        putValue( AbstractAction.NAME, "Подключиться" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "Подключиться к серверу" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "connect" );
        ClassLoader loader = getClass().getClassLoader();
        try
        {
            // Any exception while loading is swallowed and leaves the icon null. A failure on
            // online also skips loading offline.
            online = new ImageIcon( loader.getResource( "resources/icons/online.gif" ) );
            offline = new ImageIcon( loader.getResource( "resources/icons/offline.gif" ) );
        }
        catch( Exception e )
        {
        }
        // Starts with the offline icon to match the initial false of connected, and the label
        // reports its own mouse clicks here.
        label = new JLabel( offline );
        label.addMouseListener( this );
    }
    public JLabel getLabel()
    {
        return label;
    }

    public void actionPerformed( ActionEvent ae )
    {
        if( connected )
            window.disconnect();
        else
            window.connect();
    }

    // Обрабатываем клики по иконке подключения
    public void mouseClicked( MouseEvent e )
    {
        // actionPerformed ignores its event, so null is enough here.
        actionPerformed( null );
    }
    public void mouseEntered( MouseEvent e )
    {
    }
    public void mouseExited( MouseEvent e )
    {
    }
    public void mousePressed( MouseEvent e )
    {
    }
    public void mouseReleased( MouseEvent e )
    {
    }

    public void setConnectionState( boolean state )
    {
        connected = state;
        if( connected )
            label.setIcon( online );
        else
            label.setIcon( offline );
    }
    public boolean getConnectionState()
    {
        return connected;
    }

    // Переменные класса
    // -----------------
    // Состояние подключения
    boolean connected = false;
    // Пиктограммы
    ImageIcon online;
    ImageIcon offline;
    // Графическая метка
    JLabel label;
    MainWindow window;
}
