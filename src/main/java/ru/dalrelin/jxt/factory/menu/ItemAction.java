/*
 * Fires a menu or toolbar item by calling, through reflection, the handler method named in the
 * item bean with the ActionEvent as its only argument. The handler is the factory's current one
 * or, when that is null and the bean names a handler class, a new instance from the factory.
 */
package ru.dalrelin.jxt.factory.menu;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

import ru.dalrelin.jxt.iface.data.MenuActionBean;

/**
 * A {@link javax.swing.Action} wrapper around a {@link ru.dalrelin.jxt.iface.data.MenuActionBean}.
 * Stores reference on real action handler object.
 * 
 */
public class ItemAction extends AbstractAction {

	private MenuActionBean item;
	/**
	 * Handler used by the latest actionPerformed call, reset at its start.
	 */
	private Object realHandler;
	private MenuFactory factory;
	
	/**
	 * Filled lazily on the first action and reused afterwards.
	 */
	static Class actionEventClass;

	public ItemAction(MenuActionBean bean, MenuFactory factory) {
		super(bean.getItemBean().getName(), bean.getItemBean().getIcon());
		this.item = bean;
		this.factory = factory;
	}

	public void actionPerformed(ActionEvent event) {
		try {
			realHandler = null;
			if (factory.getActionHandler() == null && item.getHandler() != null) {
				realHandler = factory.loadActionHandler(item.getHandler().getName());
			} else {
				realHandler = factory.getActionHandler();
			}
			Class[] mtypes = new Class[] { actionEventClass == null ? actionEventClass = loadClass("java.awt.event.ActionEvent") : actionEventClass };
			Object[] mparams = new Object[] {event};
			
			// getMethod finds only a public method taking exactly one ActionEvent.
			Method action = realHandler.getClass().getMethod(item.getItemBean().getMethod(), mtypes);

			action.invoke(realHandler, mparams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object getRealHandler() {
		return realHandler;
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrows the checked exception as an Error so callers need no catch.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
