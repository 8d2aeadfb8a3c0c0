/*
 * Menu entry widget built from an XML element: activating it reports a "click" for this widget to
 * its parent container. It keeps its id, properties and grid constraints, and takes property
 * updates from an Answer the same way JXTmenu does, but has no items to pass them on to. Layout,
 * focus and local-file questions get fixed replies.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.local.LocalFile;

/**
 * Визуальное представление элемента меню
 */
public class JXTmenuitem extends JMenuItem implements Widget, ActionListener {
  // ---------------------------------------------------------------------------
  public JXTmenuitem (JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    this.parent = parent;
    this.isSlaveForm = isSlaveForm;
    id = element.getAttribute("id");
    // The item listens to itself, so each activation reaches actionPerformed.
    addActionListener(this);
  }

  // ---------------------------------------------------------------------------
  public void actionPerformed (ActionEvent ae) {
    // Routing is left to the parent; a JXTmenu parent, for example, passes the widget and "click"
    // on to its window.
    parent.send(this, "click");
  }

  // ---------------------------------------------------------------------------
  public void setProperties (Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  // ---------------------------------------------------------------------------
  public void setAnswer (Answer answer) {
    // Persistent properties for this id are applied and merged into properties. Disposable ones
    // are applied only, with their keys stored in recoverKeys and dispose set.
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
    // The copy gets id + "@" + batchCount and its own Properties, and its gridy becomes
    // batchHeight * batchCount plus the original gridy. For example, batchHeight 2, batchCount 4
    // and gridy 0 give 8. constraints must be a GridBagConstraints. Returns null when cloning is
    // refused.
    try {
      JXTmenuitem cloned = (JXTmenuitem) super.clone();
      cloned.id = id + "@" + batchCount;
      cloned.properties = (Properties) properties.clone();
      ((GridBagConstraints) cloned.constraints).gridy =
      batchHeight * batchCount + ((GridBagConstraints) constraints).gridy;
      return cloned;  
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------------------
  public int getFocusPosition () {
    // Fixed reply; setFocusPosition ignores its argument.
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
  public boolean isSlaveForm () {
    return isSlaveForm;
  }

  // ---------------------------------------------------------------------------
  public boolean setLocalFile (LocalFile localFile) {
    // Never accepts a local file, so it never makes a parent JXTmenu's setLocalFile return true.
    return false;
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
  JXTcontainer parent;
  boolean isSlaveForm;
}
