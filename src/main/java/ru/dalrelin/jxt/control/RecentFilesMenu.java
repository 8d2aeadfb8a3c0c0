/*
 * Creates an empty menu captioned with the recent-files title; no items are added here.
 */
package ru.dalrelin.jxt.control;

import javax.swing.JMenu;

public class RecentFilesMenu extends JMenu {
	public RecentFilesMenu() {
		super("Последние файлы");
		
	}
}
