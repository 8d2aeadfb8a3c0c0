/*
 * Displays a label as a widget that takes part in answers only through its properties and popup
 * menu, with no data of its own. It can be built from an XML element or from an id and a ready
 * Properties object. Both paths end in init, which adds the click handler and a popup menu with
 * three placeholder items. Dynamic properties from an answer are merged into properties, while
 * disposable ones last until newAnswer calls recover. clone makes shifted copies for repeatable
 * groups.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTlabel extends JLabel implements Widget, JXTMenuContainer, Cloneable {

  protected String id;
  protected JXTcontainer parent;
  protected Object constraints;
  /**
   * Replaced by the caller's object in the second constructor.
   */
  protected Properties properties = new Properties();
  protected boolean dispose;
  protected Set recoverKeys;

  JXTpopupMenu popupMenu;
  JMenuItem contextItem1;
  JMenuItem contextItem2;
  JMenuItem contextItem3;
  Element element;
  boolean isSlaveForm;

  public JXTlabel(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    this.parent = parent;
    this.element = element;
    this.isSlaveForm = isSlaveForm;

    id = element.getAttribute("id");

    init();
  }

  /**
   * Used without an XML element, so element stays null and isSlaveForm false. The given properties
   * object is kept rather than copied, and null becomes an empty Properties. Default colors are
   * taken from it before init runs.
   */
  public JXTlabel(JXTcontainer parent, String id, Properties properties) {
    this.parent = parent;
    this.id = id;
    this.properties = properties;
    if(this.properties == null) this.properties = new Properties();
    InterfaceUtils.setDefaultColor(this, this.properties);

    init();
  }

  void init() {

    addMouseListener(new MouseClickAction(this));

    popupMenu = new JXTpopupMenu(this);

  ///////////// popupMenu ////////////
    contextItem1 = new JMenuItem("label context menu 1");
    contextItem2 = new JMenuItem("label context menu 2");
    contextItem3 = new JMenuItem("label context menu 3");
    popupMenu.add(contextItem1);
    popupMenu.add(contextItem2);
    popupMenu.add(contextItem3);
    popupMenu.addSeparator();
  }

  public void setProperties(Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  public void newAnswer() {
    if(dispose) recover();
  }

  /**
   * Only entries keyed by this label's id apply. Dynamic ones are shown and merged, disposable
   * ones are shown with their keys saved, and then the popup menu gets the answer.
   */
  public void setAnswer(Answer answer) {
    Hashtable propertiesMap = answer.getPropertiesMap();
    if(propertiesMap.size() != 0) {
      Properties dynamicProperties = (Properties)propertiesMap.get(id);
      if(dynamicProperties != null){
        setProperties(dynamicProperties, dynamicProperties.keySet());
        properties.putAll(dynamicProperties);
      }
    }

    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    if(disposablePropertiesMap.size() != 0) {
      Properties prop = (Properties)disposablePropertiesMap.get(id);
      if(prop != null) {
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }

    popupMenu.setAnswer(answer);
  }

  /**
   * Reapplies the stored permanent values for the keys that the disposable properties changed,
   * then clears dispose.
   */
  public void recover() {
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  public boolean isScrollable() {
    return false;
  }

  public Object getConstraints() {
    return constraints;
  }

  /**
   * Null becomes a default GridBagConstraints, which clone relies on when it casts constraints.
   */
  public void setConstraints(Object c) {
    if(c == null) constraints = new GridBagConstraints();
    else constraints = c;
  }

  public String getID() {
    return id;
  }

  public JXTcontainer getParentContainer() {
    return parent;
  }

  public Widget clone(int batchHeight, int batchCount) {
    try {
      JXTlabel cloned = (JXTlabel)super.clone();
      cloned.id = id+"@"+batchCount;
      cloned.properties = (Properties)properties.clone();
      cloned.constraints = ((GridBagConstraints)constraints).clone();
      ((GridBagConstraints)cloned.constraints).gridy = batchHeight * batchCount + ((GridBagConstraints)this.constraints).gridy;
      return cloned;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public int getFocusPosition() {
    return -2;
  }

  public void setFocusPosition(int focus) {
  }

  public Properties getProperties() {
    return properties;
  }

  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public String getProperty(String key, String def) {
    return properties.getProperty(key, def);
  }

  public void setProperty(String key, String value) {
    properties.setProperty(key, value);
  }

  public void invalidInput(InvalidDataException e) {

  }

  public JXTpopupMenu getPopupMenu() {
    return popupMenu;
  }

  public void addMenuItem(JMenuItem item) {
    popupMenu.add(item);
  }

  public JToolBar getToolBar() {
    return null;
  }

  public void showPopupMenu(int x, int y) {
    popupMenu.show(this, x, y);
  }

  public boolean isSlaveForm() {
    return isSlaveForm;
  }

  /**
   * Only the popup menu is offered the file, since a label holds no data link.
   */
  public boolean setLocalFile(LocalFile localFile) {
    if(popupMenu.setLocalFile(localFile)) return true;
    return false;
  }
}
