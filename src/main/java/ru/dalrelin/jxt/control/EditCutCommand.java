/*
 * Cut action that moves the selection of whichever text component holds permanent keyboard focus
 * to the clipboard. It does nothing for any other focus owner.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

public class EditCutCommand
    extends AbstractAction
    implements Command
{
    public EditCutCommand()
    {
        putValue( AbstractAction.NAME, "Вырезать" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "Вырезать" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "cut" );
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
        // Действует на текстовое поле с фокусом клавиатуры
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Using the permanent owner keeps the target on the text field while a menu is open. A
        // null owner fails the instanceof test, so nothing happens.
        if( c instanceof JTextComponent )
            ( (JTextComponent) c ).cut();
    }
}
