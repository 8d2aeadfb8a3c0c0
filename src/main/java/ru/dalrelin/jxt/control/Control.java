/*
 * Assembles the main window's menu bar, tool bar, status bar and preferences dialog, and keeps the
 * connection display in step. The constructor does all the building. It shares one action object
 * between a menu item and, for logout and terminal exit, a tool bar button, so enabling that
 * action changes both. MainWindow fetches the finished parts through the getters.
 * setConnectionState updates the connect icon, the status text and the task list button together,
 * and getConnectionState reads the flag back from ConnectCommand, the only place it is stored.
 */
package ru.dalrelin.jxt.control;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import ru.dalrelin.jxt.Connection;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.control.prefs.PreferencesDialog;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.JXTwindow;

public class Control
{
    public Control( MainWindow mainWindow, ConnectMenu connectMenu )
    {
        // Запоминаем главное окно
        this.mainWindow = mainWindow;
        // Создаем диалог настроек
        preferencesDialog = new PreferencesDialog( mainWindow );
        // Restores the dialog's saved size and position when the preferences hold them; otherwise
        // pack sizes it to its contents.
        if( Prefs.isExistsPreferencesBounds() )
        {
            preferencesDialog.setBounds( Prefs.getPreferencesBounds() );
        }
        else
        {
            preferencesDialog.pack();
        }
        // Создаем строку состояния
        connectCommand = new ConnectCommand( mainWindow );
        statusBar = new StatusBar( mainWindow, connectCommand );

        // Создаем меню
        menuBar = new JMenuBar();
        // Создаем тулбар
        toolBar = new JToolBar();
        // Создаем команды
        terminalPageSetupCommand = new TerminalPageSetupCommand( mainWindow );
        // Создаем меню Терминал
        JMenu terminalMenu = new JMenu( "Терминал" );
        // A menu item built from an action copies the action's small icon. Setting it to null
        // keeps the menus text-only, while tool bar buttons made from the same actions keep their
        // icons.
        JMenuItem item = new JMenuItem( terminalPageSetupCommand );
        item.setIcon( null );
        terminalMenu.add( item );
        terminalMenu.addSeparator();
        LogoutCommand logoutCommand = new LogoutCommand( mainWindow );
        item = new JMenuItem( logoutCommand );
        item.setIcon( null );
        terminalMenu.add( item );
        TerminalExitCommand terminalExitCommand = new TerminalExitCommand( mainWindow );
        item = new JMenuItem( terminalExitCommand );
        item.setIcon( null );
        terminalMenu.add( item );
        TerminalGlobalExitCommand terminalGlobalExitCommand = new TerminalGlobalExitCommand();
        item = new JMenuItem( terminalGlobalExitCommand );
        item.setIcon( null );
        terminalMenu.add( item );
        menuBar.add( terminalMenu );
        // Создаем меню Правка
        JMenu editMenu = new JMenu( "Правка" );
        // The edit commands come from field initializers, which run before this constructor body,
        // so they are ready here.
        item = new JMenuItem( editUndoCommand );
        item.setIcon( null );
        editMenu.add( item );
        item = new JMenuItem( editRedoCommand );
        item.setIcon( null );
        editMenu.add( item );
        editMenu.addSeparator();
        item = new JMenuItem( editCutCommand );
        item.setIcon( null );
        editMenu.add( item );
        item = new JMenuItem( editCopyCommand );
        item.setIcon( null );
        editMenu.add( item );
        item = new JMenuItem( editPasteCommand );
        item.setIcon( null );
        editMenu.add( item );
        item = new JMenuItem( editDeleteCommand );
        item.setIcon( null );
        editMenu.add( item );
        editMenu.addSeparator();
        item = new JMenuItem( editSelectAllCommand );
        item.setIcon( null );
        editMenu.add( item );
        editMenu.addSeparator();
        // The preferences command shares the dialog created and sized above, so each opening
        // reuses those bounds.
        EditPreferencesCommand editPreferencesCommand = new EditPreferencesCommand( preferencesDialog );
        item = new JMenuItem( editPreferencesCommand );
        item.setIcon( null );
        editMenu.add( item );
        menuBar.add( editMenu );
        // Добавляем меню Подключения
        menuBar.add( connectMenu );
        // Создаем меню Помощь
        JMenu helpMenu = new JMenu( "Помощь" );
        item = new JMenuItem( helpCommand );
        item.setIcon( null );
        helpMenu.add( item );
        helpMenu.addSeparator();
        aboutCommand = new AboutCommand( mainWindow );
        item = new JMenuItem( aboutCommand );
        item.setIcon( null );
        helpMenu.add( item );
        menuBar.add( helpMenu );
        // A floatable tool bar can be dragged out of the window, and rollover highlights the
        // button under the mouse.
        toolBar.setFloatable( true );
        toolBar.setRollover( true );
        // Its enabled state is switched later by setConnectionState.
        tasklistCommand = new TaskListCommand( mainWindow );
        item.setIcon( null );
        // toolBar.add(Action) returns the JButton it creates, and that button then gets the Enter
        // key binding.
        setNewKeyStroke( toolBar.add( tasklistCommand ) );
        toolBar.addSeparator();
        setNewKeyStroke( toolBar.add( logoutCommand ) );
        setNewKeyStroke( toolBar.add( terminalExitCommand ) );
        setNewKeyStroke( toolBar.add( new PrintTestCommand( mainWindow ) ) );
        setNewKeyStroke( toolBar.add( new CreatePatternCommand( mainWindow ) ) );
    }
    // Функция установки состояния подключения
    public void setConnectionState( Connection connection )
    {
        // A null connection means disconnected: the icon shows offline, the status text reports no
        // connection, and the task list action is disabled.
        if( connection != null )
        {
            connectCommand.setConnectionState( true );
            statusBar.setConnectionText( connection.getName() );
            tasklistCommand.setEnabled( true );
        }
        else
        {
            connectCommand.setConnectionState( false );
            statusBar.setConnectionText( "нет соединения" );
            tasklistCommand.setEnabled( false );
        }
    }
    public boolean getConnectionState()
    {
        return connectCommand.getConnectionState();
    }
    public void newAnswer()
    {
    }
    public StatusBar getStatusBar()
    {
        return statusBar;
    }
    public JMenuBar getMenuBar()
    {
        return menuBar;
    }
    public JToolBar getToolBar()
    {
        return toolBar;
    }
    public MainWindow getMainWindow()
    {
        return mainWindow;
    }
    public void newWindow( JXTwindow window )
    {
    }

    // Кнопка нажимается по ENTER вместо пробела
    void setNewKeyStroke( JButton button )
    {
        // Disables, for this button only, every focused-key binding of the look and feel, Space
        // included, then binds Enter press and release to the button UI's "pressed" and "released" actions.
        InputMap im = button.getInputMap( JComponent.WHEN_FOCUSED );
        // The button's own focused map has the look and feel map as its parent, so each key put
        // here overrides the inherited binding.
        KeyStroke[] ks = SwingUtilities.getUIInputMap( button, JComponent.WHEN_FOCUSED ).keys();
        for( int i = 0; i < ks.length; i++ ) im.put( ks[i], "none" );
        // The boolean is onKeyRelease: false binds the press and true binds the release, so the
        // button is armed on press and fires on release, as Space did.
        im.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ), "pressed" );
        im.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ), "released" );
    }

    // Переменные, компоненты и команды
    // -------------------------------
    MainWindow mainWindow;
    // Команды меню Терминала
    TerminalOpenCommand terminalOpenCommand;
    TerminalSaveCommand terminalSaveCommand;
    TerminalSaveAsCommand terminalSaveAsCommand;
    TerminalPrintCommand terminalPrintCommand;
    TerminalPageSetupCommand terminalPageSetupCommand;
    // Команды меню Правка
    EditUndoCommand editUndoCommand = new EditUndoCommand();
    EditRedoCommand editRedoCommand = new EditRedoCommand();
    EditCutCommand editCutCommand = new EditCutCommand();
    EditCopyCommand editCopyCommand = new EditCopyCommand();
    EditPasteCommand editPasteCommand = new EditPasteCommand();
    EditDeleteCommand editDeleteCommand = new EditDeleteCommand();
    EditSelectAllCommand editSelectAllCommand = new EditSelectAllCommand();
    // Команды меню Справка
    HelpCommand helpCommand = new HelpCommand();
    AboutCommand aboutCommand;
    // Меню Файлы
    RecentFilesMenu recentFilesMenu = new RecentFilesMenu();
    ConnectMenu connectMenu;
    // Меню Окна
    WindowMenu windowMenu = new WindowMenu();
    // Компоненты
    StatusBar statusBar;
    JMenuBar menuBar;
    JToolBar toolBar;
    // Команды тулбара и строки состояния
    ConnectCommand connectCommand;
    TaskListCommand tasklistCommand;
    /**
     * Created once in the constructor and shared with EditPreferencesCommand.
     */
    PreferencesDialog preferencesDialog;
}
