/*
 * Copy action that copies the selection of whichever text component holds permanent keyboard
 * focus. It does nothing when that owner is not a JTextComponent.
 */
package ru.dalrelin.jxt.control;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

public class EditCopyCommand
    extends AbstractAction
    implements Command
{
    public EditCopyCommand()
    {
        putValue( AbstractAction.NAME, "Копировать" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "Копировать" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "copy" );
        ClassLoader loader = getClass().getClassLoader();
        try
        {
            putValue( AbstractAction.SMALL_ICON, new ImageIcon( loader.getResource( "resources/icons/copy.gif" ) ) );
        }
        catch( Exception e )
        {
        }
    }
    public void actionPerformed( ActionEvent ae )
    {
        // Действует на текстовое поле с фокусом клавиатуры
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // The permanent owner stays the text field while a menu briefly takes focus. When no
        // component of the application has focus, the owner is null and the instanceof test fails.
        if( c instanceof JTextComponent )
            ( (JTextComponent) c ).copy();
    }
}
