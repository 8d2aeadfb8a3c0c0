/*
 * Lays out a panel of child widgets described by an XML element and relays calls between them and
 * the parent container. Answers, data, types, collection and local files travel down to each child
 * that implements the matching interface. Send, data-file and window requests travel up through
 * parent. Dynamic properties from an answer are applied and merged into properties for good.
 * Disposable ones last only until the next newAnswer, when recover reapplies the stored values for
 * recoverKeys. In repeatable groups, addRepeatableWidgets appends cloned batches of the children
 * at shifted rows.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTgroup extends JPanel
                      implements JXTcontainer, DataProcessor, JXTMenuContainer, Cloneable {

  /**
   * Upward link used by send, addDataFile, getDataList and getWindow; each of these calls it
   * directly, so it must be set before any of them runs.
   */
  private JXTcontainer parent;
  private String id;
  /**
   * Permanent property values: dynamic properties from each answer are merged in here, and recover
   * reads its values back from here.
   */
  private Properties properties = new Properties();
  private boolean scroll;
  private Object constraints;
  /**
   * Keys of the last disposable properties applied; recover restores only these keys.
   */
  private Set  recoverKeys;
  /**
   * Set while disposable properties are in force and cleared by recover, so newAnswer restores
   * them at most once per answer.
   */
  private boolean dispose;
  private int focusPosition;
  private JXTbutton addButton;
  private JXTbutton removeButton;
  private boolean repeatable;
  /**
   * Rows per batch, passed to the children's clone to shift each copy; with the default 0 the
   * offset added per batch is zero.
   */
  private int batchHeight = 0;
  /**
   * Suffix for the ids of the next batch of clones, starting at 1 and raised after each
   * addRepeatableWidgets call.
   */
  private int batchCount;
  private boolean changeLayoutEnable;
  private Element xmlElement;

  JXTpopupMenu popupMenu;
  boolean isSlaveForm;

  public JXTgroup(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    this.parent = parent;
    xmlElement = element;
    this.isSlaveForm = isSlaveForm;

    id = element.getAttribute("id");
    scroll = JXT.getBoolean(element.getAttribute("scroll"));
    setOpaque(JXT.getBoolean(element.getAttribute("opaque"), true));

    repeatable = JXT.getBoolean(element.getAttribute("repeatable"));
    batchCount = 1;

    // Clicks on the panel go to MouseClickAction, and the popup menu created below belongs to this
    // group; getWidget also searches its items.
    addMouseListener(new MouseClickAction(this));

    popupMenu = new JXTpopupMenu(this);
  }

  /**
   * Both property maps are keyed by widget id, so only entries under this group's id apply here.
   * Dynamic properties are shown and merged into properties, while disposable ones are shown
   * without merging and their keys kept for recover. Then the popup menu and every Widget child
   * get the same answer.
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

    for(int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if(component instanceof Widget) {
        Widget widget = (Widget)getComponent(i);
        widget.setAnswer(answer);
      }
    }
  }

  /**
   * Restores disposable properties first, then passes newAnswer to each Widget child so the whole
   * subtree undoes its one-time changes.
   */
  public void newAnswer() {
    if(dispose) recover();

    for(int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if(component instanceof Widget) {
        Widget widget = (Widget)getComponent(i);
        widget.newAnswer();
      }
    }
  }

  /**
   * Reapplies the values kept in properties, for just the keys that the last disposable properties
   * touched, then clears dispose.
   */
  public void recover() {
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  public void setProperties(Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  /**
   * Both send forms go straight to the parent, so actions raised inside nested groups reach the
   * top container unchanged.
   */
  public void send(String actionName, String modeName, String query, String list, String param) {
    parent.send(actionName, modeName, query, list, param);
  }

  public void send(Widget source, String propertyName) {
    parent.send(source, propertyName);
  }

  public void updateData(JXTobject data) { // переносит данные в свои виджеты, вызывая их метод updateData
    for(int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if(component instanceof DataProcessor) {
        DataProcessor widget = (DataProcessor)component;
        widget.updateData(data);
      }
    }
  }

  public void setType(Identity identity, JXTtype type) { // DataProcessor
    for(int i = 0; i < getComponentCount(); i++) { // рассылаем тип всем дочерним элементам
      Component component = getComponent(i);
      if(component instanceof DataProcessor) {
        DataProcessor widget = (DataProcessor)component;
        widget.setType(identity, type);
      }
    }
  }

  public void setData(JXTobject object) {
  }

  public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) throws InvalidDataException {
    // Without a query property, the children write directly under the caller's element; the group
    // itself never adds a text node.
    String q = properties.getProperty("query");

    if(q != null) {
      Path p = new Path(q);
      Element queryElement = InterfaceUtils.createElement(doc, ascend, p);
      ascend = queryElement; // вложенные элементы группы собираются внутрь queryElement
    }

    for(int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if(component instanceof DataProcessor) {
        DataProcessor widget = (DataProcessor)component;
        widget.collect(doc, ascend, mode, isQuery, widgetList, param);
      }
    }
  }

  /**
   * Data files and the data list are handled by the parent chain, not by the group.
   */
  public void addDataFile(Identity identity, boolean immediately) {
    parent.addDataFile(identity, immediately);
  }

  public DataList getDataList() {
    return parent.getDataList();
  }

  /**
   * Depth-first search: each Widget child is matched by id. A child that is itself a container is
   * searched before moving on to the next sibling, so the first match in component order wins.
   * Popup menu items are searched only when no child matches, and null means nothing matched.
   */
  public Widget getWidget(String id) {
    for(int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if(component instanceof Widget) {
        Widget widget = (Widget)component;
        // A JXTscroll with the wanted id is not returned itself; if it is a container, the search
        // continues into its contents.
        if(widget.getID().equals(id) && !(widget instanceof JXTscroll)) return widget;
        if(widget instanceof JXTcontainer) {
          JXTcontainer container = (JXTcontainer)widget;
          Widget ret = container.getWidget(id);
          if(ret !=null) return ret;
        }
      }
    }

    for(int i = 0; i < popupMenu.getComponentCount(); i++) {
      Component item = popupMenu.getComponent(i);
      if(item instanceof Widget && ((Widget)item).getID().equals(id)) return (Widget)item;
      if(item instanceof JXTcontainer) {
        Widget ret = ((JXTcontainer)item).getWidget(id);
        if(ret !=null) return ret;
      }
    }

    return null;
  }

  /**
   * Each child is cloned with the current batchHeight and batchCount. The clone is added with its
   * own constraints, which hold the shifted row. batchCount starts at 1, so the first
   * batch gets ids like "name@1".
   */
  public void addRepeatableWidgets() {
    System.out.println("addRepeatableWidgets for "+id);
    // count is read once, so clones added inside the loop are not cloned again in the same call.
    for(int i = 0, count = getComponentCount(); i < count; i++) {
      if(getComponent(i) instanceof Widget) {
        Widget widget = (Widget)getComponent(i);
        // Example: with batchHeight 3 and batchCount 2, a JXTlabel child named "name" at gridy 1
        // becomes "name@2" at gridy 3 * 2 + 1 = 7.
        Widget newWidget = widget.clone(batchHeight, batchCount);
        System.out.println("new widget id "+ widget.getID());
        GridBagConstraints c = (GridBagConstraints)newWidget.getConstraints();
        System.out.println("gridy="+c.gridy);
        add((Component)newWidget, c);
      }
    }
    // Raised only after the whole batch, so every clone made in one call shares the same suffix.
    batchCount++;
  }

  public void removeRepeatableWidgets(){

  }

  /**
   * Object.clone copies fields shallowly, so parent, popupMenu and xmlElement are shared with the
   * original, while id, properties and constraints get their own copies. Here gridy becomes
   * batchHeight times batchCount without adding the current row: for example, 4 * 2 gives 8.
   */
  public Widget clone(int batchHeight, int batchCount) {
    try {
      JXTgroup cloned = (JXTgroup)super.clone();
      cloned.id = id+"@"+batchCount;
      cloned.properties = (Properties)properties.clone();
      if(cloned.constraints != null && cloned.constraints instanceof GridBagConstraints) {
        cloned.constraints = ((GridBagConstraints)constraints).clone();
        ((GridBagConstraints)cloned.constraints).gridy = batchHeight * batchCount;
      }
      return cloned;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public JXTcontainer getParentContainer() {
    return parent;
  }

  public String getID() {
    return id;
  }

  public boolean isChangeLayoutEnabled() {
    return true;
  }

  public Object getConstraints() {
    return constraints;
  }

  /**
   * A null argument becomes a default GridBagConstraints, so after this call getConstraints and
   * clone see an object rather than null.
   */
  public void setConstraints(Object c) {
    if(c == null) constraints = new GridBagConstraints();
    else constraints = c;
  }

  public boolean isScrollable() {
    return scroll;
  }

  public JXTwindow getWindow() {
    return parent.getWindow();
  }

  public int getFocusPosition() {
    return -2;
  }

  public void setFocusPosition(int focus) {
  }

  public void setBatchHeight(int batchHeight) {
    this.batchHeight = batchHeight;
  }

  public void invalidInput(InvalidDataException e) {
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

  public JXTobject getData() {
    return null;
  }

  public Element getXMLElement() {
    return xmlElement;
  }

  /**
   * Items added here are also found by getWidget when they are Widgets.
   */
  public void addMenuItem(JMenuItem item) { //JXTMenuContainer
    popupMenu.add(item);
  }

  public JXTpopupMenu getPopupMenu() {
    return popupMenu;
  }

  public JToolBar getToolBar() {
    return null;
  }

  public void showPopupMenu(int x, int y) {
    popupMenu.show(this, x, y);
  }

  public JXTtype getType_2() {
    return null;
  }
  public boolean isSlaveForm() {
    return isSlaveForm;
  }

  /**
   * Every Widget child is offered the file even after one accepts it; the result is true if the
   * popup menu or any child took it.
   */
  public boolean setLocalFile(LocalFile localFile) {
    boolean ret = false;
    if(popupMenu.setLocalFile(localFile)) ret = true;
    for(int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if(component instanceof Widget) {
        Widget widget = (Widget)component;
        if(widget.setLocalFile(localFile)) ret = true;
      }
    }
    return ret;
  }

}
