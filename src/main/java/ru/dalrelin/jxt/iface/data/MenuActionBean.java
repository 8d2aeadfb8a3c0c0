/*
 * Describes one menu entry: either a separator, or an item whose text, method, icon, enabled flag
 * and query code are copied from an XML element into an ItemBean, together with the handler class
 * that acts on it. Handler names are resolved with Class.forName, and an absent or empty name
 * falls back to DEFAULT_HANDLER.
 */
package ru.dalrelin.jxt.iface.data;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.factory.menu.ItemBean;

public class MenuActionBean {
	public static final String DEFAULT_HANDLER = "ru.dalrelin.jxt.iface.action.AbstractHandler";
	public static final String COMMON_ACTION = "doAction";
	
	public static final short TYPE_SEPARATOR	=1;
	public static final short TYPE_ITEM			=2;
	
	public static final String ACTION_ATRR_ENABLE = "enable";
	public static final String ACTION_ATRR_HANDLER = "handler";
	public static final String ACTION_ATRR_TEXT = "text";
	public static final String ACTION_ATRR_ICON = "icon";
	public static final String ACTION_ATRR_QUERY = "query";
	public static final String ACTION_ATRR_METHOD = "method";

	private Class handler;
	private ru.dalrelin.jxt.factory.menu.ItemBean itemBean;
	private short type;

	public MenuActionBean(String handler, ru.dalrelin.jxt.factory.menu.ItemBean item) {
		// This constructor leaves type at 0, which is neither TYPE_SEPARATOR nor TYPE_ITEM.
		setHandler(handler != null
				? handler
				: DEFAULT_HANDLER);
		this.itemBean = item;
	}

	public MenuActionBean(Element property) {
		type = TYPE_ITEM;
		itemBean = new ItemBean();
		// The ItemBean must exist before populate writes into it; without a handler attribute,
		// handler stays null.
		populate(property);
	}

	public MenuActionBean() {
		// A separator has no ItemBean and no handler.
		type = TYPE_SEPARATOR;
	}

	public void populate(Element property) {

		// Each attribute is copied only when present, so calling populate again overlays new
		// values without clearing the others.
		if (property.hasAttribute(ACTION_ATRR_TEXT)) {
			itemBean.setName(property.getAttribute(ACTION_ATRR_TEXT));
		}
		if (property.hasAttribute(ACTION_ATRR_HANDLER)) {
			setHandler(property.getAttribute(ACTION_ATRR_HANDLER));
		}

		if (property.hasAttribute(ACTION_ATRR_METHOD)) {
			itemBean.setMethod(property.getAttribute(ACTION_ATRR_METHOD));
		}
		if (property.hasAttribute(ACTION_ATRR_ICON)) {
			itemBean.setIcon(property.getAttribute(ACTION_ATRR_ICON));
		}
		if (property.hasAttribute(ACTION_ATRR_ENABLE)) {
			// Boolean(String) gives true only for "true" in any letter case, so any other text
			// disables the item.
			itemBean.setEnable(new Boolean(property.getAttribute(ACTION_ATRR_ENABLE)));
		}

		if (property.hasAttribute(ACTION_ATRR_QUERY)) {
			itemBean.setCode(property.getAttribute(ACTION_ATRR_QUERY));
		}
	}


	public Class getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		try {
			// A handler class that cannot be found is reported on stderr, and the previous handler
			// is kept.
			if(handler == null || "".equals(handler))handler=DEFAULT_HANDLER;
			this.handler = Class.forName(handler);
		} catch (ClassNotFoundException ex) {
			System.err.println("The action handler " + handler + " not found.");
		}
	}

	public short getType() {
		return type;
	}


	public ItemBean getItemBean() {
		return itemBean;
	}

	public void setItemBean(ItemBean itemBean) {
		this.itemBean = itemBean;
	}

}
