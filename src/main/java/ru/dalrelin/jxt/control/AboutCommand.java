/*
 * Help menu action that shows an information dialog over the main window. The dialog holds a title
 * label, the build text from DeveloperComment and the program icon. The panel is built once in the
 * constructor and reused by every actionPerformed call.
 */
package ru.dalrelin.jxt.control;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ru.dalrelin.jxt.MainWindow;

public class AboutCommand
    extends AbstractAction
    implements Command
{
    public AboutCommand( MainWindow mainWindow )
    {
        this.mainWindow = mainWindow;
        putValue( AbstractAction.NAME, "О программе" );
        putValue( AbstractAction.SHORT_DESCRIPTION, "О программе" );
        putValue( AbstractAction.ACTION_COMMAND_KEY, "about" );
        ClassLoader loader = getClass().getClassLoader();
        try
        {
            putValue( AbstractAction.SMALL_ICON,
                      new ImageIcon( loader.getResource( "resources/icons/about.gif" ) ) );
        }
        catch( Exception e )
        {
        }
        // If the icon cannot be loaded, the exception is swallowed and aboutIcon stays null, so
        // JOptionPane uses its default information icon.
        try
        {
            aboutIcon = new ImageIcon( loader.getResource( "resources/icons/jxt.png" ) );
        }
        catch( Exception e )
        {
        }
        panel = new JPanel( new BorderLayout() );
        panel.add( new JLabel( "JAVA XML Terminal" ), BorderLayout.NORTH );
        // The text is taken once here, so the date shown is when this action was created, not when
        // the dialog opens.
        panel.add( new JLabel( DeveloperComment.getComment() ), BorderLayout.CENTER );
    }
    public void actionPerformed( ActionEvent ae )
    {
        JOptionPane.showMessageDialog( mainWindow, panel, "О программе", JOptionPane.INFORMATION_MESSAGE, aboutIcon );
    }
    MainWindow mainWindow;
    Icon aboutIcon;
    JPanel panel;
}
