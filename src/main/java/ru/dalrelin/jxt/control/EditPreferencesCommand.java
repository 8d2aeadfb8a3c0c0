/*
 * Menu action that shows the preferences dialog it was given, the one Control creates and sizes,
 * so each opening reuses the same dialog and its bounds.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import ru.dalrelin.jxt.control.prefs.PreferencesDialog;

public class EditPreferencesCommand
    extends AbstractAction
    implements Command
{
    public EditPreferencesCommand( PreferencesDialog dialog )
    {
        this.dialog = dialog;
        putValue( AbstractAction.NAME, "Настройки" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "Настройки пользователя" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "preferences" );
        // A failure while loading the icon is swallowed, leaving the action text-only.
        ClassLoader loader = getClass().getClassLoader();
        try
        {
            putValue( AbstractAction.SMALL_ICON,
                      new ImageIcon( loader.getResource( "resources/icons/preferences.gif" ) ) );
        }
        catch( Exception e )
        {
        }
    }
    public void actionPerformed( ActionEvent ae )
    {
        // show is the older Dialog call, equivalent to setVisible(true).
        dialog.show();
    }
    PreferencesDialog dialog;
}
