package ru.dalrelin.jxt.iface;

import java.awt.Dimension;

import javax.swing.JInternalFrame;

import ru.dalrelin.jxt.MainWindow;

/**
 * Окно сервера на рабочем столе главного окна. Общий код окон - WindowCore.
 */
public class InternalWindow extends JInternalFrame implements WindowCore
{
	public InternalWindow(MainWindow mainWindow, int handle)
	{
		// окна закрывает сервер
		super("", true, false, true, true);
		state = new WindowState(this, mainWindow, handle);
	}

	public WindowState windowState()
	{
		return state;
	}

	/** Размер по содержимому, не больше рабочего стола */
	void fit()
	{
		pack();
		Dimension d = state.mainWindow.getVisibleSize();
		if (d.width > 0 && d.height > 0)
			setSize(Math.min(getWidth(), d.width), Math.min(getHeight(), d.height));
	}

	public void kill(boolean force)
	{
		dispose();
	}

	private WindowState state;
}
