package ru.dalrelin.jxt.factory;

import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.Widget;

public interface ComponentFactory
{
	/**
	 * A tag maps to a class as package + prefix + tag name: tag "button" gives
	 * ru.dalrelin.jxt.iface.JXTbutton.
	 */
	public static String COMPONENT_PACKAGE = "ru.dalrelin.jxt.iface.";
	public static String COMPONENT_PREFIX = "JXT";
	public static String PLUGIN_PACKAGE = "ru.dalrelin.jxt.plugin.";
	public static String PLUGIN_PREFIX = "PLN";
	public static String DEFAULT_LAYOUT = "GridBagLayout";

	public Widget createGUI(Element elementWidget, Hashtable properties, JXTcontainer parentContainer, boolean isForm);
	public Widget createComponent(Element elementWidget, boolean isForm);

}
