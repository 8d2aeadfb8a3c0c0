/*
 * Shows a field of a data object as HTML text in an editable pane and writes the current text back
 * into an XML document on collect. Each answer updates properties the same way as the other
 * widgets. It then rebuilds dataLink from the previous link and the answer, and shows new data
 * when the link is ready. shownText keeps the text last shown so that collect can tell whether the
 * user edited it. Focus changes are reported to the parent through send.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXThyper extends JEditorPane
                         implements EditWidget, DataProcessor, JXTMenuContainer, Cloneable, FocusListener {
  private String id;
  private JXTcontainer parent;
  private Object constraints;
  private Properties properties;
  private boolean dispose;
  private Set recoverKeys;
  private boolean mask;
  private boolean scroll;
  /**
   * Recomputed on each collect by comparing the current text with shownText.
   */
  private boolean changed = true;
  /**
   * Text read back from the pane after the last setData; null until data arrives.
   */
  private String shownText;
  /**
   * Focus order reported by getFocusPosition and changed by setFocusPosition.
   */
  private int focus;

  JXTtype type;
  DataLink dataLink;
  JXTpopupMenu popupMenu;
  JMenuItem contextItem1;
  JMenuItem contextItem2;
  JMenuItem contextItem3;
  Element element;
  boolean isSlaveForm;

  public JXThyper(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    this.parent = parent;
    this.element = element;
    properties = new Properties();
    this.isSlaveForm = isSlaveForm;

    id = element.getAttribute("id");
    // getAttribute returns an empty string for a missing attribute, which parseInt rejects, so a
    // missing or non-numeric focus becomes -1.
    try {
      focus = Integer.parseInt(element.getAttribute("focus"));
    } catch(NumberFormatException e) {
      focus = -1;
    }

    // Set before any text is given, so setData's values are rendered as HTML and getText returns
    // HTML markup.
    setContentType("text/html");

    scroll = JXT.getBoolean(element.getAttribute("scroll"));
    init();
  }

  /**
   * Called by the constructor and again by clone, so each instance gets its own listeners and a
   * fresh popup menu with three placeholder items and a separator.
   */
  void init() {
    addFocusListener(this);
    addMouseListener(new MouseClickAction(this));

    popupMenu = new JXTpopupMenu(this);

  ///////////// popupMenu ////////////
    contextItem1 = new JMenuItem("hyper context menu 1");
    contextItem2 = new JMenuItem("hyper context menu 2");
    contextItem3 = new JMenuItem("hyper context menu 3");
    popupMenu.add(contextItem1);
    popupMenu.add(contextItem2);
    popupMenu.add(contextItem3);
    popupMenu.addSeparator();
  }

  public void focusGained(FocusEvent fe) {
    parent.send(this, "focusGained");
  }

  public void focusLost(FocusEvent fe) {
    parent.send(this,"focusLost");
  }

  public void setProperties(Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  public void newAnswer() {
    if(dispose) recover();
  }

  /**
   * Properties are handled as in the other widgets: dynamic ones are shown and merged, and
   * disposable ones are shown with their keys saved for recover.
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
      try {
        // The new link is built from the previous one. If building it fails, the message is
        // printed, dataLink keeps its old value and no data is shown.
        dataLink = new DataLink(this, dataLink, answer);
      } catch(DataLinkException e) {
        System.err.println(e.getMessage());
        return;
      }

      // When the link is not ready or newData is false, the pane's text is left as it is.
      if(dataLink.ready()) {
        if(dataLink.newData()) {
          setData(dataLink.getData());
        }
      }
  }

  public void setData(JXTobject object) {
    // A null object leaves the current text untouched.
    if(object == null) return;
    // поле, отображаемое в виде текста, задаётся свойством "show"
    String show = properties.getProperty("show", "name");
    // The show path, "name" by default, must resolve to a JXTfield or the cast fails; a missing
    // field leaves the text unchanged.
    JXTfield field = (JXTfield)object.getObject(new Path(show));
    if(field != null) {
      setText(field.getValue().toString());
      // Stored from getText rather than from the field value, so the HTML wrapping added by the
      // pane does not count as an edit in collect.
      shownText = getText();
    }
  }

  public JXTobject getData() {
    return null;
  }

  public void updateData(JXTobject data) {
    setData(data);
  }

  public void recover() {
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  /**
   * Returns the pane's text, which in HTML mode includes the markup.
   */
  public String collect() {
    return getText();
  }

  /**
   * Mode 0 clears the text and writes nothing. Mode 2 skips the widget when it is unchanged and
   * not masked. Mode 4 writes only if this id is in widgetList.
   */
  public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) {
    if(mode == InterfaceUtils.MODE_CLEAR) {
      setText("");
      return;
    }

    // Computed before the mode checks, so changed reflects the latest text even when nothing is
    // written.
    changed = !getText().equals(shownText);
    if(mode == InterfaceUtils.MODE_CHANGED && !changed && !mask) return;

    if(mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID())) return;
    if(!isQuery && dataLink != null && dataLink.isLocal()) return; // локальные данные здесь не собираются

    String root;
    // The element path comes from the query property for queries and from source otherwise,
    // falling back to the id. For example, id "note" with neither property set gives an element at
    // path "note" holding the pane's text.
    if(isQuery) root = properties.getProperty("query", id);
    else root = properties.getProperty("source", id);
    Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
    Text text = doc.createTextNode(getText());
    el.appendChild(text);
  }

  /**
   * True only when the type property reads as true and the pane's text is empty; false in every
   * other case.
   */
  public boolean isNecessary() {
    if(!JXT.getBoolean(properties.getProperty("type")))
      return false;
    if(getText().equals(""))
      return true;
    return false;
  }

  public void setMask(boolean mask) {
    this.mask = mask;
  }

  public boolean isScrollable() {
    return scroll;
  }

  public Object getConstraints() {
    return constraints;
  }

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

  /**
   * Expects constraints to already be a GridBagConstraints, since it is cast without a null check.
   * The row is shifted by whole batches: batchHeight 2, batchCount 3 and gridy 1 give gridy 7.
   * Listeners bound to the original are removed before init adds new ones bound to the clone and
   * builds its own popup menu.
   */
  public Widget clone(int batchHeight, int batchCount) {
    try {
      JXThyper cloned = (JXThyper)super.clone();
      cloned.id = id+"@"+batchCount;
      cloned.properties = (Properties)properties.clone();
      cloned.constraints = ((GridBagConstraints)constraints).clone();
      ((GridBagConstraints)cloned.constraints).gridy = batchHeight * batchCount + ((GridBagConstraints)this.constraints).gridy;
      cloned.removeFocusListener(this);
      MouseListener[] mouseListeners = cloned.getMouseListeners();
      for(int i = 0; i < mouseListeners.length; i++) {
        if(mouseListeners[i] instanceof MouseClickAction) cloned.removeMouseListener(mouseListeners[i]);
      }
      cloned.init();
      return cloned;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public int getFocusPosition() {
    return focus;
  }

  public void setFocusPosition(int focus) {
    this.focus = focus;
  }

 public void setType(Identity identity, JXTtype type) { // DataProcessor
 }

 public void setErrorBorder(boolean b) {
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

  public JXTtype getType_2() {
    return type;
  }
  public boolean isSlaveForm() {
    return isSlaveForm;
  }

  /**
   * Both the popup menu and the data link are offered the file; the result is true if either
   * accepts it.
   */
  public boolean setLocalFile(LocalFile localFile) {
    boolean ret = false;
    if(popupMenu.setLocalFile(localFile)) ret = true;
    if(dataLink != null && dataLink.setLocalFile(localFile)) ret = true;
    return ret;
  }
}
