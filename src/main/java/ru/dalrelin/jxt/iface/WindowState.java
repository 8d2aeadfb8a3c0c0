package ru.dalrelin.jxt.iface;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.control.TerminalOpenCommand;
import ru.dalrelin.jxt.control.TerminalPrintCommand;
import ru.dalrelin.jxt.control.TerminalSaveAsCommand;
import ru.dalrelin.jxt.control.TerminalSaveCommand;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.local.Identity;

/**
 * Состояние окна сервера, общее для InternalWindow и BigWindow (их общий код - WindowCore).
 */
class WindowState
{
	WindowState(WindowCore window, MainWindow mainWindow, int handle)
	{
		this.mainWindow = mainWindow;
		this.handle = handle;
		sendTimer.setRepeats(false);

		// меню окна: команды терминала, которым нужно окно; верхние меню интерфейса добавляются после
		JMenu menu = new JMenu("Файл");
		menu.add(new TerminalOpenCommand(window));
		menu.add(new TerminalSaveCommand(window));
		menu.add(new TerminalSaveAsCommand(window));
		menu.add(new TerminalPrintCommand(window));
		menuBar.add(menu);
		window.setJMenuBar(menuBar);
		window.getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	MainWindow mainWindow;
	int handle;
	/** Идентификатор интерфейса из ответа сервера (в объединенном ответе его нет) */
	Identity identity;
	/** Элемент &lt;interface&gt; построенного интерфейса */
	Element interfaceElement;
	/** Ответ сервера, ожидающий файла интерфейса */
	Answer pending;
	/** Текущий ответ: интерфейс и ответ сервера поверх него */
	Answer answer;
	/** Виджеты верхнего уровня, включая меню */
	ArrayList widgets = new ArrayList();
	JPanel mainPanel = new JPanel(new GridBagLayout());
	JMenuBar menuBar = new JMenuBar();
	Properties properties = new Properties();
	Timer sendTimer = new Timer(Prefs.getSendTimerInterval(), null);
	/** Файл, в который окно сохранено или из которого открыто */
	File file;
}
