/*
 * Swing action for one menu item described by a MenuActionBean, taking its name and icon from the
 * item bean. On each activation it creates a new handler object through the handler class's public
 * no-argument constructor, so no handler state carries across clicks. It then calls the method
 * named by the item bean, which must take a single ActionEvent. Any failure is printed and not
 * rethrown.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;

import ru.dalrelin.jxt.iface.data.MenuActionBean;

public class MenuItemAction extends AbstractAction {
    private MenuActionBean item;
    public MenuItemAction(MenuActionBean bean) {
        super(bean.getItemBean().getName(), bean.getItemBean().getIcon());
        item = bean;
    }
    public void actionPerformed(ActionEvent event) {
        try {
            Class clazz = item.getHandler();
            Class[] types = new Class[0];
            Object[] params = new Object[0];
            Constructor constructor = clazz.getConstructor(types);
            Object obj = constructor.newInstance(params);
            // The ActionEvent Class object is loaded once and cached in the static field.
            Class[] mtypes = new Class[] {actionEventClass == null ? (actionEventClass = classForName("java.awt.event.ActionEvent")) : actionEventClass};
            Object[] mparams = new Object[] {event};
            obj.getClass().getMethod(item.getItemBean().getMethod(), mtypes).invoke(obj, mparams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static java.lang.Class actionEventClass;
}
