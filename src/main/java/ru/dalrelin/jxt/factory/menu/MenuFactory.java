package ru.dalrelin.jxt.factory.menu;

import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.iface.data.MenuActionBean;

/**
 * The builder for popup menu and toolbar.
 * Creates popup menu linked with action handler by javax.swing.Action.Actions are created from
 * {@link MenuActionBean}. Real action handler is loaded automatically for each call. 
 * You can use {@link MenuFactory#setActionHandler(Object)} to set real handler instance
 * for actions.
 * 
 */
public class MenuFactory {

	/**
	 * Cache of built tools keyed by the bean list. ArrayList hashes and compares by content, so a
	 * list changed after use as a key is no longer found.
	 */
	private HashMap toolMap = new HashMap();
	//key = arraylist with action beans, value = toolbean
	
	private Object actionHandler;
	
	/**
	 * Shared by every factory in the JVM, keyed by widget id.
	 */
	private static HashMap tools = new HashMap();
	
	/**
	 * Constructor
	 */
	public MenuFactory() {
		super();
	}

	/**
	 * Create toolbar and popup menu with actions mapped by popup menu item name
	 * @param description of items {@link MenuActionBean}
	 * @return ToolBean with a popup menu or null if not popup menu was created
	 */
	public ToolBean createTools(Element description) {
		ArrayList props = new ArrayList();
		NodeList items = description.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				MenuActionBean actBean = new MenuActionBean((Element)item);
				props.add(actBean);
			}
		}
		return createTools(props);
	}
	
	/**
	 * Create toolbar and popup menu with actions mapped by popup menu item name
	 * @param actionProperties list of {@link MenuActionBean}
	 * @return ToolBean with a popup menu or null if not popup menu was created
	 */
	public ToolBean createTools(ArrayList actionProperties) {
		// An empty list yields null rather than an empty ToolBean.
		if (actionProperties.size() < 1) {
			return null;
		}
		
		//if toolbar for this properties was added - return it
		if (toolMap.get(actionProperties) != null) {
			return (ToolBean)toolMap.get(actionProperties); 
		}
		
		//create popup menu and toolbar if need
		
		JPopupMenu popupMenu = new JPopupMenu();
		HashMap popupItems = new HashMap();
		HashMap toolButtons = new HashMap();
		JToolBar toolBar = new JToolBar();
		ToolBean toolBean = new ToolBean(toolBar, popupMenu, actionProperties);	
		Iterator it = actionProperties.iterator();
		
		while (it.hasNext()) {
			MenuActionBean mbean = (MenuActionBean)it.next();
			
			//separator?
			if (mbean.getType() == 1) {
				// Separators go into both the menu and the toolbar so the two keep the same
				// layout.
				popupMenu.addSeparator();
				toolBar.addSeparator();
				
			} else {
				// Disabled items get no menu entry and no button, so ToolBean.setItemEnabled
				// cannot turn them on later.
				if (!mbean.getItemBean().isEnable()) {
					continue;
				}
				// One Action backs both the menu item and the button, so both call the same
				// handler method.
				Action a = new ItemAction(mbean, this);
				JMenuItem item = popupMenu.add(a);
				
				JButton b = toolBar.add(a);
				b.setPreferredSize(new Dimension(20,20));
				
				// Icon buttons carry the name as a tooltip and text buttons as text;
				// ToolBean.setItemEnabled matches on either.
				if (mbean.getItemBean().getIcon() == null) {
					b.setText(mbean.getItemBean().getName());
				} else {
					b.setToolTipText(mbean.getItemBean().getName());
				}
				// Keyed by method name. A second item with the same method replaces the first
				// entry in both maps.
				popupItems.put(mbean.getItemBean().getMethod(), item);
				toolButtons.put(mbean.getItemBean().getMethod(), b); 
			}
		}
		
		toolBean.setPopupItems(popupItems);
		toolBean.setToolButtons(toolButtons);
		
		toolMap.put(actionProperties, toolBean);
		return toolBean;
	}
	
	/**
	 *  Create new action handler object for each call. 
	 * @param handlerName handler class name
	 * @param types parameters types of constructor of handler class
	 * @param params parameters of constructor of handler class
	 * @return type Object real action handler object  
	 */
	public Object loadActionHandler(String handlerName, Class[] types, Object[] params) {
		Object handler = null;
		try {
			Class clazz = Class.forName(handlerName);
			Constructor constructor = clazz.getConstructor(types);
			handler = constructor.newInstance(params);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The result, including null after a failure, becomes the current handler, so later
		// actions reuse it instead of loading again.
		actionHandler = handler;
		return handler;
	}

	/**
	 * Get widget tool panel or null, if panel was not defined
	 * @param widgetId
	 * @return ToolBean
	 */
	public static ToolBean getWidgetTool(String widgetId) {
		return (ToolBean)tools.get(widgetId); 
	}

	/**
	 * Save widget tool
	 * @param widgetId
	 * @param tool
	 */
	public static void saveWidgetTool(String widgetId, ToolBean tool) {
		tools.put(widgetId, tool);
	}

	/**
	 * Create new action handler object for each call with default empty value for
	 * construction. If you constructor have parameters use
	 * {@link MenuFactory#loadActionHandler(String, Class[], Object[])}.
	 * @param handlerName handler class name
	 * @return type Object real action handler object  
	 */
	public Object loadActionHandler(String handlerName) {
		// The handler class needs a public no-argument constructor. The handler serves this call
		// only; the factory keeps its current one.
		Class[] pattern = new Class[0];
		Object[] params = new Object[0];
		Object current = actionHandler;
		Object handler = loadActionHandler(handlerName, pattern, params);
		actionHandler = current;
		return handler;
	}	
	
	/**
	 * Set an existing instance of real action handler
	 * @param handler
	 */
	public void setActionHandler(Object handler) {
		this.actionHandler = handler;
	}
	
	/**
	 * Get current instance of real action handler 
	 * @return Object
	 */
	public Object getActionHandler() {
		return actionHandler;
	}

}
