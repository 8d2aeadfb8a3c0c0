/*
 * A checkbox that mirrors a boolean held in a JXTobject tree at the "show" path, and also acts as
 * a table cell editor and renderer. setAnswer applies property sets, rebuilds the DataLink and,
 * when it has new data, calls setData, which reads the boolean at "show" and selects the box to
 * match. Every selection change passes through stateChanged, which writes the state back into the
 * same object and sets the changed flag. collect emits isSelected() as text under the query or
 * source path, filtered by collect mode. Focus and click events are forwarded to the parent
 * container as named messages.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.table.ColumnEditor;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTcheckbox extends JCheckBox
                         implements DataWidget,
                                    DataProcessor,
                                    JXTMenuContainer,
                                    Cloneable,
                                    ActionListener,
                                    ChangeListener,
                                    FocusListener,
                                    ColumnEditor,
                                    TableCellRenderer {
  protected String id;
  private JXTcontainer parent;
  protected Object constraints;
  protected Properties properties = new Properties();
  /**
   * True while one-shot properties from the answer's disposable map are in force; the next
   * newAnswer undoes them through recover.
   */
  private boolean dispose;
  /**
   * Keys of the last one-shot property set; recover reapplies the stored properties for these keys
   * only.
   */
  private Set recoverKeys;
  /**
   * When set, mode 2 collects this box even if it has not changed.
   */
  private boolean mask;
  /**
   * Set by every selection change; cleared by newAnswer and getData, so mode 2 sends only edits
   * made since the last answer or read.
   */
  private boolean changed = false;
  /**
   * -1 when the focus attribute is absent or not a number, because parseInt then throws.
   */
  private int focus;
  
  DataLink dataLink;
  JXTobject data;
  /**
   * Path inside data where the boolean lives, replaced only when a property set lists the "show"
   * key.
   */
  String show = "name";
  JXTpopupMenu popupMenu;
  Element element;
  JXTtype type;
  boolean isSlaveForm;

  public JXTcheckbox(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    super();
    this.parent = parent;
    this.element = element;
    this.isSlaveForm = isSlaveForm;
    id = element.getAttribute("id");
    try {
      focus = Integer.parseInt(element.getAttribute("focus"));
    }
    catch (NumberFormatException e) {
      focus = -1;
    }
    init();
  }

  public JXTcheckbox(JXTcontainer parent, String id, Properties properties) {
    super();
    this.parent = parent;
    this.id = id;
    this.properties = properties;
    if (this.properties == null)
      this.properties = new Properties();
    init();
  }

  /**
   * Registers the box as its own action, change and focus listener, so each of its events reaches
   * the parent. It also starts data as a field named by id holding FALSE, so stateChanged has an
   * object to write into before any setData.
   */
  void init() {
    addActionListener(this);
    addChangeListener(this);
    addFocusListener(this);
    addMouseListener(new MouseClickAction(this));
    try {
      data = new JXTfield(id, new JXTvalue(Boolean.FALSE, JXTvalue.BOOLEAN, ""));
    }
    catch(ParseException pe) {}
    
    popupMenu = new JXTpopupMenu(this);
  }

  public void focusGained(FocusEvent fe) {
    if (parent != null)
      parent.send(this, "focusGained");
  }

  public void focusLost(FocusEvent fe) {
    if (parent != null)
      parent.send(this, "focusLost");
  }

  public void actionPerformed(ActionEvent ae) {
    if (parent != null)
      parent.send(this, "click");
  }

  /**
   * This fires on every selection change, including setSelected calls from setData and from
   * collect mode 0. Loading data therefore also writes the state back under "show", while setData
   * keeps the changed flag as it was.
   */
  public void stateChanged(ChangeEvent ce) {
    changed = true;
    JXTvalue value;
    try {
      value = new JXTvalue(new Boolean(isSelected()), JXTvalue.BOOLEAN, "");
      data.setValue(show, value);
    } catch (ParseException e) { }
  }

  /**
   * parent stays null here, so focus and click events are not forwarded anywhere.
   */
  public JXTcheckbox() {
    properties = new Properties();
    init();
  }

  /**
   * Only the listed keys decide whether show changes. buttonType is read whatever the keys are, so
   * any call whose properties lack buttonType=toggle returns the box to the plain checkbox look.
   */
  public void setProperties(Properties properties, Set keys) {
    if (keys.contains("show"))
      show = (String)properties.getProperty("show");
    
    // buttonType
    if ("toggle".equalsIgnoreCase(properties.getProperty("buttonType"))) {
      JToggleButton toggleButton = new JToggleButton();
      // Borrows the UI delegate of a fresh JToggleButton so the box paints as a toggle button; its
      // border is painted only in that look.
      setUI(toggleButton.getUI());
      setBorderPainted(true);
    }
    else {
      JCheckBox cb = new JCheckBox();
      setUI(cb.getUI());
      setBorderPainted(false);
    }

    InterfaceUtils.setCommonProperties(this, properties, keys);
            
    if (properties.getProperty("icon") != null)
      JXTtoggleButton.setIcon(this, properties.getProperty("icon"));
  }
  
  // //
  // DataWidget
  // //

  public void newAnswer() {
    if (dispose)
      recover();
    changed = false;
  }

  /**
   * Dynamic properties are applied and merged into properties for good; one-shot ones are applied
   * without merging and their keys kept for recover. A DataLinkException ends the call before any
   * data is touched.
   */
  public void setAnswer(Answer answer) {
    Hashtable propertiesMap = answer.getPropertiesMap();
    if (propertiesMap.size() != 0) {
      Properties dynamicProperties = (Properties)propertiesMap.get(id);
      if (dynamicProperties != null) {
        setProperties(dynamicProperties, dynamicProperties.keySet());
        // Merged after applying, so a later recover restores these values as the baseline.
        properties.putAll(dynamicProperties);
      }
    }

    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    if (disposablePropertiesMap.size() != 0) {
      Properties prop = (Properties)disposablePropertiesMap.get(id);
      if (prop != null) {
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }

    // для popupMenu
    popupMenu.setAnswer(answer);

    try {
      dataLink = new DataLink(this, dataLink, answer);
    } catch (DataLinkException e) {
      System.err.println(e.getMessage());
      return;
    }

    if (dataLink.ready() && dataLink.newData()) {
      setData(dataLink.getData());
    }
  }
  
  /**
   * data is replaced even when show is not found, and in that case only a warning is printed.
   */
  public void setData(JXTobject obj) {
    if (obj == null)
      return;
    data = obj;
    JXTobject item = data.getObject(new Path(show));
    if (item != null) {
      try {
        // Coerces the stored value to BOOLEAN before reading, so the cast below gets a Boolean; if
        // coercion fails, data is already replaced but the box keeps its state.
        item.setType("", JXTvalue.BOOLEAN, "");
      } catch (ParseException pe) {
        System.err.println(pe.getMessage());
        return;
      }
      Boolean b = (Boolean)item.getValue("").getValue();
      // setSelected triggers stateChanged, which sets changed; restoring it stops loading from
      // counting as a user edit. Example: changed false, stored true → selected, flag back to
      // false.
      boolean wasChanged = changed;
      setSelected(b.booleanValue());
      changed = wasChanged;
    }
    else
      System.err.println("WARNING! for checkbox id=" + id + " invalid show param " + show);
  }
  
  public void updateData(JXTobject data) {
    setData(data);
  }

  /**
   * Reading the data counts as taking the changes, so changed is cleared; getCellEditorValue goes
   * through here too.
   */
  public JXTobject getData() {
    changed = false;
    return data;
  }

  public void recover() {
    setProperties(properties, recoverKeys);
    System.out.println("recover");
    dispose = false;
  }

  public void setMask(boolean mask) {
    this.mask = mask;
  }

  /**
   * Mode 0 only unselects the box, which through stateChanged also sets changed and writes false
   * into data, and it emits nothing. Non-query collection is skipped when the link is local. The
   * element path is the query or source property, falling back to id, and its text is "true" or
   * "false".
   */
  public void collect(Document doc, Element ascend, short mode,
      boolean isQuery, ArrayList widgetList, String param)
      throws InvalidDataException {
    
    // режим 0 (установим в false)
    if (mode == InterfaceUtils.MODE_CLEAR) {
      setSelected(false);      
      return;
    }

    // режим 2: только изменённые или замаскированные
    if (mode == InterfaceUtils.MODE_CHANGED &&
        !changed &&
        !mask)
      return;

    // режим 4: только виджеты из списка
    if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID()))
      return;

    // данные для локала не собираются
    if (!isQuery && dataLink != null && dataLink.isLocal())
        return;
    
    // для запроса и данных берем из разных св-в
    String root;
    if (isQuery)
      root = properties.getProperty("query", id);
    else
      root = properties.getProperty("source", id);

    Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
    Text textNode = doc.createTextNode(Boolean.toString(isSelected()));
    el.appendChild(textNode); 
  }

  // //
  // Widget
  // //

  public boolean isScrollable() {
    return false;
  }

  public Object getConstraints() {
    return constraints;
  }

  public void setConstraints(Object c) {
    if (c == null)
      constraints = new GridBagConstraints();
    else
      constraints = c;
  }

  public String getID() {
    return id;
  }

  public JXTcontainer getParentContainer() {
    return parent;
  }
  
  /**
   * Object.clone copies fields shallowly, so data, dataLink and popupMenu are shared with the
   * original. constraints must already be GridBagConstraints. Example: id "flag", batchHeight 3,
   * batchCount 2, gridy 1 → id "flag@2", gridy 7.
   */
  public Widget clone(int batchHeight, int batchCount) {
    try {
      JXTcheckbox cloned = (JXTcheckbox)super.clone();
      cloned.id = id + "@" + batchCount;
      cloned.properties = (Properties)properties.clone();
      cloned.constraints = ((GridBagConstraints)constraints).clone();
      ((GridBagConstraints)cloned.constraints).gridy = batchHeight * batchCount + ((GridBagConstraints)constraints).gridy; 
      return cloned;
    }
    catch(CloneNotSupportedException cnse) { return null; }
  }
  
  public int getFocusPosition() {
    return this.focus;
  }
  
  public void setFocusPosition(int focus) {
    this.focus = focus;
  }
  
  public void invalidInput(InvalidDataException ide) {}
  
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
  
  // //
  // JXTMenuContainer
  // //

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
  
  public void setType(Identity identity, JXTtype type) {}

  public JXTtype getType() {
    return type;
  }
  
  // //
  // SlaveForm
  // //
    
  public boolean isSlaveForm() {
    return isSlaveForm;
  }

  /**
   * Both the popup menu and the data link are offered the file, the link even when the menu
   * accepts it; the result is true if either accepts.
   */
  public boolean setLocalFile(LocalFile localFile) {
    boolean ret = false;
    if (popupMenu.setLocalFile(localFile))
      ret = true;
    if (dataLink != null && dataLink.setLocalFile(localFile))
      ret = true;
    return ret;
  }
 
  // //
  // ColumnEditor
  // //
  
  public void cancelCellEditing() {}

  public boolean isCellEditable(EventObject eo) {
    if ((eo instanceof MouseEvent)) {
      // A mouse event starts editing only after CLICK_COUNT_TO_START clicks; any other event
      // starts it at once.
      return ( (MouseEvent)eo).getClickCount() >= CLICK_COUNT_TO_START;
    }
    return true;
  }

  public boolean shouldSelectCell(EventObject eo) {
    return true;
  }

  public boolean stopCellEditing() {
    return true;
  }
    
  /**
   * Returns the whole data object rather than a Boolean, and clears changed as a side effect.
   */
  public Object getCellEditorValue() {
    return getData();
  }

  public void setCellValue(Object o) {
    if (o == null || !(o instanceof JXTobject))
      return;
    setData((JXTobject)o);
  }

  // //
  //TableCellRenderer
  // //

  public Component getTableCellRendererComponent(JTable table, Object obj,
                                                 boolean isSelected, boolean hasFocus, int row, int col) {
    // One component renders every cell, so colours are set on each call. A non-JXTobject value
    // keeps the previous cell's state, and so do other rows while this box edits a cell, so the
    // edited row's object stays the one committed. setData goes through stateChanged but keeps
    // the changed flag as it was.
    if (isSelected) {
      super.setForeground(table.getSelectionForeground());
      super.setBackground(table.getSelectionBackground());
    }
    else {
      super.setForeground(table.getForeground());
      super.setBackground(table.getBackground());
    }

    if (obj instanceof JXTobject && table.getEditorComponent() != this)
      setData((JXTobject)obj);
    return this;
  } 
}
