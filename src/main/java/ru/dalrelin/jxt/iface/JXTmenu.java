/*
 * Wraps a Swing menu as a container widget built from an XML element. It keeps its own id,
 * properties, grid constraints and owning window, and passes send and data-file calls on to that
 * window. setAnswer applies the answer's properties for this id and then hands the same answer to
 * each menu item that is a Widget. getWidget and setLocalFile walk the items in the same way.
 * Layout and focus requests get fixed replies, and the menu-listener and recover hooks do nothing.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * Визуальное представление меню
 */
public class JXTmenu extends JMenu implements JXTcontainer, MenuListener {
  // ---------------------------------------------------------------------------
  public JXTmenu (JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    this.parent = parent;
    this.element= element;
    this.isSlaveForm = isSlaveForm;

    id = element.getAttribute("id");
    // The window is cached at construction, so the parent must already know its window. send,
    // addDataFile and getDataList use this cached value, while getWindow asks the parent again on
    // every call.
    window = parent.getWindow();
  }

  // ---------------------------------------------------------------------------
  public void setProperties (Properties properties, Set keys) {
    // Applies only the given keys through the shared helper; the properties field is updated by
    // setAnswer, not here.
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  // ---------------------------------------------------------------------------
  public void setAnswer (Answer answer) {
    // Persistent properties for this id are applied and merged into properties. Disposable ones
    // are applied but not merged: their keys go to recoverKeys and dispose is set. A map with no
    // entry for this id leaves the menu unchanged.
    Hashtable propertiesMap = answer.getPropertiesMap();

    // общие свойства объекты
    if (propertiesMap.size() != 0) {
      Properties dynamicProperties = (Properties) propertiesMap.get(id);
      if (dynamicProperties != null) {
        setProperties(dynamicProperties, dynamicProperties.keySet());
        properties.putAll(dynamicProperties);
      }
    }

    // одноразовые свойства объекта
    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    if (disposablePropertiesMap.size() != 0) {
      Properties prop = (Properties) disposablePropertiesMap.get(id);
      if (prop != null) {
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }

    // Every Widget item then receives the same answer, and each looks up its own id in it.
    for (int i = 0; i < getItemCount(); ++ i)
      if (getItem(i) instanceof Widget) ((Widget)getItem(i)).setAnswer(answer);
  }

  // ---------------------------------------------------------------------------
  public void newAnswer () {
  }

  // ---------------------------------------------------------------------------
  public void recover () {
  }

  // ---------------------------------------------------------------------------
  public boolean isScrollable () {
    return false;
  }

  // ---------------------------------------------------------------------------
  public Object getConstraints () {
    return constraints;
  }

  // ---------------------------------------------------------------------------
  public void setConstraints (Object constraints) {
    this.constraints = constraints;
  }

  // ---------------------------------------------------------------------------
  public String getID () {
    return id;
  }

  // ---------------------------------------------------------------------------
  public JXTcontainer getParentContainer () {
    return parent;
  }

  // ---------------------------------------------------------------------------
  public Widget clone (int batchHeight, int batchCount) {
    // The copy gets id + "@" + batchCount, its own Properties and its own GridBagConstraints,
    // moved down by whole batches. For example, id "m", batchHeight 3, batchCount 2 and original
    // gridy 1 give "m@2" with gridy 3*2+1 = 7. constraints must be a GridBagConstraints for the
    // casts to succeed. Returns null when cloning is refused.
    try {
      JXTmenu cloned = (JXTmenu) super.clone();
      cloned.id = id + "@" + batchCount;
      cloned.properties = (Properties) properties.clone();
      cloned.constraints = ((GridBagConstraints) constraints).clone();
      ((GridBagConstraints) cloned.constraints).gridy =
      batchHeight * batchCount + ((GridBagConstraints) constraints).gridy;
      return cloned;  
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------------------
  public int getFocusPosition () {
    // Fixed reply; setFocusPosition below ignores its argument, so this value never changes.
    return -2;
  }

  // ---------------------------------------------------------------------------
  public void setFocusPosition (int focus) {
  }

  // ---------------------------------------------------------------------------
  public Properties getProperties () {
    return properties;
  }

  // ---------------------------------------------------------------------------
  public String getProperty (String key) {
    return properties.getProperty(key);
  }

  // ---------------------------------------------------------------------------
  public String getProperty (String key, String def) {
    return properties.getProperty(key, def);
  }

  // ---------------------------------------------------------------------------
  public void setProperty (String key, String value) {
    properties.setProperty(key, value);
  }

  // ---------------------------------------------------------------------------
  public void add (Component component, Object constraints, int index) {
    // Constraints and index are dropped, and the component is appended at the end of the menu.
    add(component);
  }

  // ---------------------------------------------------------------------------
  public LayoutManager getLayout () {
    return null;
  }

  // ---------------------------------------------------------------------------
  public void send (String actionName, String modeName, String query, String param, String list) {
    window.send(actionName, modeName, query, param, list);
  }

  // ---------------------------------------------------------------------------
  public void send (Widget widget, String propertyName) {
    window.send(widget, propertyName);
  }

  // ---------------------------------------------------------------------------
  public void addDataFile (Identity identity, boolean immediately) {
    window.addDataFile(identity, immediately);
  }

  // ---------------------------------------------------------------------------
  public DataList getDataList () {
    return window.getDataList();
  }

  // ---------------------------------------------------------------------------
  public boolean isChangeLayoutEnabled () {
    return false;
  }

  // ---------------------------------------------------------------------------
  public Widget getWidget (String id) {
    // Depth-first search where the first match wins. Each Widget item's own id is compared with
    // equals before its children are searched, and items that are not Widgets are passed over.
    // Returns null when nothing matches.
    for (int i = 0; i < getItemCount(); ++ i) {
      JMenuItem item = getItem(i);
      if (item instanceof Widget) {
        Widget widget = (Widget) item;
        if (widget.getID().equals(id)) return widget;
        else if (widget instanceof JXTcontainer) {
          widget = ((JXTcontainer)widget).getWidget(id);
          if (widget != null) return widget;
        }
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------
  public JXTwindow getWindow () {
    return parent.getWindow();
  }

  // ---------------------------------------------------------------------------
  public Element getXMLElement () {
    return element;
  }

  // ---------------------------------------------------------------------------
  public void menuCanceled (MenuEvent me) {
  }

  // ---------------------------------------------------------------------------
  public void menuDeselected (MenuEvent me) {
  }

  // ---------------------------------------------------------------------------
  public void menuSelected (MenuEvent me) {
  }

  // ---------------------------------------------------------------------------
  public boolean isSlaveForm () {
    return isSlaveForm;
  }

  // ---------------------------------------------------------------------------
  public boolean setLocalFile (LocalFile localFile) {
    // Offers the file to every Widget item without stopping at the first one that accepts it.
    // Returns true if at least one did.
    boolean ret = false;
    for (int i = 0; i < getItemCount(); ++ i) {
      if (getItem(i) instanceof Widget)
        if (((Widget) getItem(i)).setLocalFile(localFile)) ret = true;
    }
    return ret;
  }

  // ---------------------------------------------------------------------------
  Properties properties = new Properties();
  Object constraints;
  /**
   * Set when a disposable property set was applied; recoverKeys holds that set's keys.
   */
  boolean dispose;
  Set recoverKeys;
  String id;
  Element element;
  JXTcontainer parent;
  JXTwindow window;
  boolean isSlaveForm;
}
