package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Edit menu action with command key "cut".
 */
public class EditCutCommand
    extends AbstractAction
    implements Command
{
    public EditCutCommand()
    {
        putValue( AbstractAction.NAME, "Вырезать" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "Вырезать" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "cut" );
        // A missing icon resource makes ImageIcon throw. The exception is ignored and the action
        // stays without an icon.
        ClassLoader loader = getClass().getClassLoader();
        try
        {
            putValue( AbstractAction.SMALL_ICON, new ImageIcon( loader.getResource( "resources/icons/cut.gif" ) ) );
        }
        catch( Exception e )
        {
        }
    }
    public void actionPerformed( ActionEvent ae )
    {
    }
}
