package ru.dalrelin.jxt.factory.menu;

import javax.swing.Icon;

import ru.dalrelin.jxt.iface.InterfaceUtils;

/**
 * A bean for popup menu/ toolbar button item definition.
 * Links to a Java method from handler = {@link #method}
 * You can set item name {@link #name} and {@link #icon}.
 * Key code {@link #hotkey} can be stored for a hot key.
 * Widget code {@link #code} can be set for XML communication with server applications.
 * 
 */
public class ItemBean {
	
	/**
	 * Name of the handler method; ItemAction calls it with a single ActionEvent.
	 */
	private String method;
	private String name;
	private String icon;
	/**
	 * Stays 0 unless a constructor or setHotkey sets it.
	 */
	private int hotkey;
	private String code;
	/**
	 * Defaults to true. MenuFactory leaves disabled items out entirely.
	 */
	private boolean enable = true;
	
	/**
	 * The Default Constructor
	 */
	public ItemBean() {
		//do nothing	
	}
	
	/**
	 * Constructor
	 * @param n menu item name
	 * @param m method name
	 * @param icon icon name (if need)
	 * @param h key code for hot key
	 */
	public ItemBean(String n, String m, String icon, int h) {
		this(n, m, icon);
		hotkey = h;
	}
	
	/**
	 * Constructor
	 * @param n  menu item name
	 * @param m method name
	 * @param icon icon name (if need) 
	 */
	public ItemBean(String n, String m, String icon) {
		this();
		name = n;
		method = m;
		this.icon = icon;
		// The widget code defaults to the method name; the five-argument constructor overrides it.
		code = m;
	}
	
	/**
	 * Constructor
	 * @param n  menu item name
	 * @param m method name
	 * @param icon icon name (if need)
	 * @param h key code for hot key
	 * @param code widget code
	 */
	public ItemBean(String n, String m, String icon, int h, String code) {
		this(n,m,icon,h);
		this.code = code;
	}
	
	/**
	 * Get handler method name
	 * @return String
	 */
	public String getMethod() {
		return method;
	}
	
	/**
	 * Get this bean name 
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get icon
	 * @return Icon
	 */
	public Icon getIcon() {
		// Builds a new icon from the stored name on each call. Null means no icon, and MenuFactory
		// then shows the item name as the button text.
		if (icon == null) return null;
		return InterfaceUtils.createImageIcon(icon, name);
	}

	/**
	 * Get hotkey
	 * @return int
	 */
	public int getHotkey() {
		return hotkey;
	}
	
	/**
	 * Get widget code
	 * @return String
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Set widget code
	 * @param value
	 */
	public void setCode(String value) {
		code = value;
	}
	
	/**
	 * Is item enabled
	 * @return boolean
	 */
	public boolean isEnable() {
		return enable;
	}
	
	/**
	 * Set item enabled state
	 * @param value
	 */
	public void setEnable(boolean value) {
		enable = value;
	}

	/**
	 * Set item hotkey
	 * @param i int
	 */
	public void setHotkey(int i) {
		hotkey = i;
	}

	/**
	 * Set item icon
	 * @param string
	 */
	public void setIcon(String string) {
		icon = string;
	}

	/**
	 * Set item method
	 * @param string method name
	 */
	public void setMethod(String string) {
		method = string;
	}

	/**
	 * Set item name
	 * @param string name of item
	 */
	public void setName(String string) {
		name = string;
	}


}
