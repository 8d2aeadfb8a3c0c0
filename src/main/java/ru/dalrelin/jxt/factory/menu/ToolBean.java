package ru.dalrelin.jxt.factory.menu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

/**
 * This is a container for {@link javax.swing.JToolBar} and
 * {@link javax.swing.JPopupMenu}.
 * Each JButton of JToolBar must be unique, give ToolButtons different names => tooltip.
 * 
 */
public class ToolBean {
	private JToolBar toolBar;
	private JPopupMenu popupMenu;
	private ArrayList itemProperties;
	
	private HashMap popupItems;
	private HashMap toolButtons;
	
	/**
	 * Constructor
	 * @param tb toolbar
	 * @param pm popup menu
	 * @param props item properties
	 */
	public ToolBean(JToolBar tb, JPopupMenu pm, ArrayList props) {
		this.toolBar = tb;
		this.popupMenu = pm;
		this.itemProperties = props;
	}

	/**
	 * Default Constructor 
	 */
	public ToolBean() {
		super();
	}

	/**
	 * Get toolbar
	 * @return toolbar
	 */
	public JToolBar getToolBar() {
		return toolBar;
	}
	
	/**
	 * Set new toolbar
	 * @param toolbar
	 */
	public void setToolBar(JToolBar toolbar) {
		this.toolBar = toolbar;
	}
	
	/**
	 * Get popup menu
	 * @return popup menu
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	/**
	 * Set new popup menu
	 * @param menu
	 */
	public void setPopupMenu(JPopupMenu menu) {
		this.popupMenu = menu;
	}
	
	public ArrayList getItemProperties() {
		return itemProperties;
	}

	public void setItemProperties(ArrayList list) {
		this.itemProperties = list;
	}
	
	/**
	 * Enable/disable menu items and buttons by name
	 * @param itemName
	 * @param enabled
	 */
	public void setItemEnabled(String itemName, boolean enabled) {
		// Matching ignores case and stops at the first hit, separately in the menu and in the
		// toolbar.
		MenuElement[] items = popupMenu.getSubElements();
		// A null name changes nothing.
		if (items == null || itemName == null) return;
		for (int i = 0; i < items.length; i++) {
			// Every sub-element is cast to JMenuItem, and its text is the item name taken from the
			// Action.
			JMenuItem item = (JMenuItem)items[i];
			if (item.getText().equalsIgnoreCase(itemName)) {
				item.setEnabled(enabled);
				break;
			}
		}
		
		// Buttons are matched on text or tooltip, since MenuFactory puts the name in the tooltip
		// when an icon is shown.
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			Component c = toolBar.getComponentAtIndex(i);
			if (c instanceof JButton) {
				JButton button = (JButton)c;
				if (itemName.equalsIgnoreCase(button.getText()) || itemName.equalsIgnoreCase(button.getToolTipText())) {
					button.setEnabled(enabled);
					break;
				}
			}
		}
	}
	
	/**
	 * Get popup items keyed by ItemBean method name
	 * @return popupItems Map of created menu items
	 */
	public HashMap getPopupItems() {
		return popupItems;
	}
	
	/** 
	 * Set menu items 
	 * @param items menu items created for this tool
	 */
	public void setPopupItems(HashMap items) {
		this.popupItems = items;
	}

	/**
	 * Get tool buttons.
	 * On KEY is ItemBean method
	 * @return tool buttons Map.
	 */
	public HashMap getToolButtons() {
		return toolButtons;
	}
	
	/**
	 * Set new tool buttons
	 * On KEY is ItemBean method
	 * @param buttons buttons created for this tool
	 */
	public void setToolButtons(HashMap buttons) {
		this.toolButtons = buttons;
	}

}
