/*
 * Undecorated frame that fills the screen it is on and keeps a WindowState built from the main
 * window and handle; kill leaves full-screen mode if this frame holds it, disposes it, and removes
 * it from the main window.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GraphicsDevice;

import javax.swing.JFrame;

import ru.dalrelin.jxt.MainWindow;

/**
 * Окно сервера во весь экран. Общий код окон - WindowCore.
 */
public class BigWindow extends JFrame implements WindowCore
{
	public BigWindow(MainWindow mainWindow, int handle)
	{
		setUndecorated(true);
		setBounds(getGraphicsConfiguration().getBounds());
		state = new WindowState(this, mainWindow, handle);
	}

	public WindowState windowState()
	{
		return state;
	}

	public void kill(boolean force)
	{
		GraphicsDevice device = getGraphicsConfiguration().getDevice();
		// Full-screen mode is cleared only when this frame owns it, so another window's
		// full-screen state is left alone.
		if (device.getFullScreenWindow() == this)
			device.setFullScreenWindow(null);
		dispose();
		state.mainWindow.removeBigWindow(this);
	}

	private WindowState state;
}
