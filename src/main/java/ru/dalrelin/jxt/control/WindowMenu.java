/*
 * Empty Swing menu titled with a fixed Russian string, holding no items.
 */
package ru.dalrelin.jxt.control;

import javax.swing.JMenu;

class WindowMenu extends JMenu {
	public WindowMenu() {
		super("Окна");
	}
}
