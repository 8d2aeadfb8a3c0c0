/*
 * Widget contract for a popup menu that accepts items and opens at given coordinates, plus a
 * toolbar.
 */
package ru.dalrelin.jxt.iface;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * Виджет с контекстным меню
 */
public interface JXTMenuContainer extends Widget
{
	public JXTpopupMenu getPopupMenu();

	public void addMenuItem(JMenuItem item);

	public JToolBar getToolBar();

	public void showPopupMenu(int x, int y);
}
