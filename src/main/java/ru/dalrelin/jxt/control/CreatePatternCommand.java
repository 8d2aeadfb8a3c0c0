/*
 * Tool bar action that requests a ticket print pattern. Each click makes a new DOM Document from
 * JXT's shared builder and passes it, together with a ticketPattern element created from it, to
 * the main window's network query.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.iface.InterfaceUtils;

public class CreatePatternCommand
    extends AbstractAction
    implements Command
{
    public CreatePatternCommand( MainWindow window )
    {
        this.window = window;
        putValue( AbstractAction.NAME, "Шаблон билета" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "Создание шаблона билета для печати" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "createPattern" );
        // The icon is kept in a field for getIcon, as well as being set as the action's small
        // icon.
        icon = InterfaceUtils.createImageIcon( "/icons/createPattern.gif", "Шаблон билета для печати" );
        try
        {
            putValue( AbstractAction.SMALL_ICON, icon );
        }
        catch( Exception e )
        {
        }
    }
    public void actionPerformed( ActionEvent ae )
    {
        Document doc = JXT.getDocumentBuilder().newDocument();
        window.getNet().query( doc, doc.createElement( "ticketPattern" ), 0, null );
    }
    public ImageIcon getIcon()
    {
        return icon;
    }
    private MainWindow window;
    private ImageIcon icon;
}
