/*
 * Wraps a single widget in a Swing scroll pane and forwards almost every widget, property and data
 * call to it. Calls that go upward (send, addDataFile, getDataList, getWindow) go to the parent
 * container instead. Data calls (updateData, setType, setData, collect) reach the wrapped widget
 * only when it is a DataProcessor; otherwise they do nothing. The scroll pane itself has no data
 * or type, so getData and getType_2 return null. Both scroll bars step by the unit increment read
 * from Prefs.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/** Класс JXTscroll осуществляет оболчку для виджетов.
  */
public class JXTscroll extends JScrollPane
  implements JXTcontainer, DataProcessor, Cloneable {

  /**
   * Borrowed from the wrapped widget when it is a JXTcontainer; otherwise it stays null, and
   * getXMLElement returns null.
   */
  private Element xmlElement;
  private JXTcontainer parent;
  private Widget widget;

  /** Конструктор класса JXTscroll
    * @param parent Контейнер, в который входит данный виджет
    * @param widget Виджет, оборачиваемый фрейм-прокруткой
    */
  public JXTscroll(JXTcontainer parent, Widget widget) {
    // The widget becomes the viewport view, so it must also be an AWT Component or this cast
    // throws ClassCastException.
    super((Component)widget);
    this.parent = parent;
    this.widget = widget;
    if (widget instanceof JXTcontainer) {
      xmlElement = ((JXTcontainer)widget).getXMLElement();
    }
    // Both bars share one preference value, so the arrow and wheel step is the same horizontally
    // and vertically.
    int unitIncrement = Prefs.getUnitIncrement();
    getHorizontalScrollBar().setUnitIncrement(unitIncrement);
    getVerticalScrollBar().setUnitIncrement(unitIncrement);
  }

  public String getID() {
    return widget.getID();
  }

  public JXTcontainer getParentContainer() {
    return parent;
  }

  public void newAnswer() {
    widget.newAnswer();
  }

  public Element getXMLElement() {
    return xmlElement;
  }

  public void setAnswer(Answer answer) {
    widget.setAnswer(answer);
  }

  public void recover() {
    // scrollWindow does not have a disposable properties
  }

  /**
   * Always false here, whatever scroll flag the wrapped widget carries.
   */
  public boolean isScrollable() {
    return false;
  }

  public boolean isChangeLayoutEnabled() {
    return true;
  }

  public Object getConstraints() {
    return widget.getConstraints();
  }

  public void setConstraints(Object c) {
    widget.setConstraints(c);
  }

  public void send(String actionName, String modeName, String query, String list, String param) {
    parent.send(actionName, modeName, query, list, param);
  }

  public void send(Widget source, String propertyName) {
    parent.send(source, propertyName);
  }

  public void setProperties(Properties properties, Set keys) {
    widget.setProperties(properties, keys);
  }

  public void updateData(JXTobject data) {
    if (widget instanceof DataProcessor) {
      ((DataProcessor)widget).updateData(data);
    }
  }

  public void setType(Identity identity, JXTtype type) {
    if (widget instanceof DataProcessor) {
      ((DataProcessor)widget).setType(identity, type);
    }
  }

  public void setData(JXTobject object) {
    if (widget instanceof DataProcessor) {
      ((DataProcessor)widget).setData(object);
    }
  }

  public JXTobject getData() {
    // scroll does not have a data
    return null;
  }

  public void addDataFile(Identity identity, boolean immediately) {
    parent.addDataFile(identity, immediately);
  }

  public DataList getDataList() {
    return parent.getDataList();
  }

  public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param)
  throws InvalidDataException {
    // A wrapped widget that is not a DataProcessor adds nothing to the document.
    if (!(widget instanceof DataProcessor)) return;
    DataProcessor container = (DataProcessor)widget;
    container.collect(doc, ascend, mode, isQuery, widgetList, param);
  }

  public Widget getWidget(String id) {
    // Matches the wrapped widget's own id first, then searches inside it if it is a container; a
    // plain widget with another id gives null.
    if (widget.getID().equals(id)) {
      return widget;
    } else if (widget instanceof JXTcontainer) {
      JXTcontainer container = (JXTcontainer)widget;
      return container.getWidget(id);
    } else {
      return null;
    }
  }

  public Widget clone(int batchHeight, int batchCount) {
    // The copy is a new scroll around a clone of the wrapped widget and shares parent with the
    // original.
    return new JXTscroll(parent, widget.clone(batchHeight, batchCount));
  }

  public JXTwindow getWindow() {
    return parent.getWindow();
  }

  public int getFocusPosition() {
    // A fixed -2 instead of a stored position; setFocusPosition discards its argument to match.
    return -2;
  }

  public void setFocusPosition(int focus) {
    // scroll does not have a focus property
  }

  public void invalidInput(InvalidDataException e) {
  }

  public Properties getProperties() {
    return widget.getProperties();
  }

  public String getProperty(String key) {
    return widget.getProperty(key);
  }

  public String getProperty(String key, String def) {
    return widget.getProperty(key, def);
  }

  public void setProperty(String key, String value) {
    widget.setProperty(key, value);
  }

  public JXTtype getType_2() {
    // scroll does not have a type
    return null;
  }

  public boolean isSlaveForm() {
    return widget.isSlaveForm();
  }

  public boolean setLocalFile(LocalFile localFile) {
    return widget.setLocalFile(localFile);
  }

} // class JXTscroll
