/*
 * Shows an integer spinner described by an XML element, which supplies its id, scroll flag and
 * focus position. Each answer first applies per-id dynamic properties, which are kept, and
 * disposable properties, which recover undoes on the next newAnswer. It then rebuilds the DataLink
 * and, when that link has new data, calls setData. setData reads the field at the path named by
 * the "show" property, converts it to an integer and shows it. collect writes the current value as
 * a text node at the "query" or "source" path. The changed flag, set by a change listener and
 * cleared by setData, decides what MODE_CHANGED collects.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/** Класс JXTspinner предназначен для отображения виджетов
  * типа "spinner"
  */
public class JXTspinner
 extends JSpinner
   implements DataWidget, DataProcessor, JXTMenuContainer,
     Cloneable, FocusListener {

  private String id;

  private JXTcontainer parent;
  /**
   * Long-lived property values; dynamic properties are merged in here, and recover reapplies these
   * values for the keys in recoverKeys.
   */
  private Properties properties = new Properties();
  private Object constraints;
  private boolean dispose;
  /**
   * Keys of the last disposable property set; recover restores just these keys.
   */
  private Set recoverKeys;
  private boolean scroll;
  private boolean mask;
  /**
   * Set on every value change, including ones made by setValue in setData, which is why setData
   * resets it afterwards.
   */
  private boolean changed;
  /**
   * Stays -1 when the focus attribute is missing or is not an integer.
   */
  private int focus;

  JXTtype type;
  DataLink dataLink;

  JXTpopupMenu popupMenu;
  JMenuItem contextItem1, contextItem2, contextItem3;

  Element element;

  boolean isSlaveForm;

  /** Конструктор класса JXTspinner.
    * @param parent Контейнер, к которому принадлежит этот спиннер
    * @param element Описание спиннера в виде XML-элемента.
    */
  public JXTspinner(JXTcontainer parent, Element element,
                    Hashtable originPropertiesMap, boolean isSlaveForm) {
    // The default number model starts at Integer 0 with step 1 and no bounds, so getValue yields
    // an Integer.
    super(new SpinnerNumberModel());

    this.parent = parent;
    this.element = element;
    this.isSlaveForm = isSlaveForm;
    id = element.getAttribute("id");
    scroll = JXT.getBoolean(element.getAttribute("scroll"));
    try {
      // For example focus="3" gives 3, while an empty attribute throws NumberFormatException and
      // falls back to -1.
      focus = Integer.parseInt(element.getAttribute("focus"));
    } catch (NumberFormatException e) {
      focus = -1;
    }
    init();
  }

  void init() {
    addMouseListener(new MouseClickAction(this));
    addFocusListener(this);

    // create context menu
    popupMenu = new JXTpopupMenu(this);
    contextItem1 = new JMenuItem("spinner context menu 1");
    contextItem2 = new JMenuItem("spinner context menu 2");
    contextItem3 = new JMenuItem("spinner context menu 3");
    popupMenu.add(contextItem1);
    popupMenu.add(contextItem2);
    popupMenu.add(contextItem3);
    popupMenu.addSeparator();

    // A new value marks the spinner as changed for mode 2; setData clears the mark again.
    addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        changed = true;
      }
    });
  }

  /** сообщаем контейнеру о стадиях фокусирования
    */

  public void focusGained(FocusEvent fe) {
    // Focus events reach the parent only as the property names "focusGained" and "focusLost".
    parent.send(this, "focusGained");
  }

  public void focusLost(FocusEvent fe) {
    parent.send(this, "focusLost");
  }

  /** Вызывается некоторым контейнером перед получением нового ответа.
    */
  public void newAnswer() {
    // Disposable properties from the previous answer are undone before the next answer is applied.
    if (dispose) recover();
  }

  /** Вызывается контейнером с уже полученным ответом.
    */

  public void setAnswer(Answer answer) {
    // Dynamic properties are applied to the component and then merged into properties, so a later
    // recover keeps them.
    Hashtable propertiesMap = answer.getPropertiesMap();
    if (propertiesMap.size() != 0) {
      Properties dynamicProperties = (Properties)propertiesMap.get(id);
      if (dynamicProperties != null) {
        setProperties(dynamicProperties, dynamicProperties.keySet());
        properties.putAll(dynamicProperties);
      }
    }

    // Disposable properties are applied but not stored, so recover brings back the stored values
    // for the same keys.
    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    if (disposablePropertiesMap.size() != 0) {
      Properties prop = (Properties)disposablePropertiesMap.get(id);
      if (prop != null) {
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }

    popupMenu.setAnswer(answer);

    try {
      // Each new link is built from the previous one; if construction throws, the old link stays
      // in place and setData is skipped.
      dataLink = new DataLink(this, dataLink, answer);
    } catch (DataLinkException e) {
      System.err.println(e.getMessage());
      return;
    }

    // The value is replaced only when the link is ready and reports new data, so an unchanged
    // answer leaves user input alone.
    if (dataLink.ready() &&
        dataLink.newData()) {
      setData(dataLink.getData());
    }
  }

  /** Пытаемся взять поле по пути, заданному в свойстве "show".
    * Устанавливаем у spinner'a его значение.
    */

  public void setData(JXTobject obj) {
    if (obj == null) return;

    // Without a "show" property the field is looked up at the path "name".
    String show = properties.getProperty("show", "name");

    JXTfield field = (JXTfield)obj.getObject(new Path(show));

    if (field != null) {
      try {
        // Any ParseException from the integer conversion is ignored, and the field's value is read
        // as it is.
        field.setType("", JXTvalue.INTEGER, "");
      } catch (ParseException e) {
      }
      // The number is truncated to int; a field holding 7.9 shows 7.
      setValue(Integer.valueOf(((Number)field.getValue().getValue()).intValue()));
      // Must follow setValue, because the listener has just set changed to true for this
      // programmatic update.
      changed = false;
    }
  }

  /** Получаем данные - то, что сейчас введено
    */

  public JXTobject getData() {
    JXTvalue value;
    try {
      // The current value is returned as an unnamed field; a ParseException yields an empty
      // JXTvalue instead.
      value = new JXTvalue(getValue(), JXTvalue.INTEGER, "");
    } catch (ParseException e) {
      value = new JXTvalue();
    }
    return new JXTfield("", value);
  }

  /** Обновляем данные.
    */

  public void updateData(JXTobject object) {
    setData(object);
  }

  /** Установка свойств спиннера.
    */
  public void setProperties(Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  /** Восстановление исходных свойств спиннера.
    */
  public void recover() {
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  public void setMask(boolean b) {
    mask = b;
  }

  /** Собираем данные: то что сейчас выбрано.
    */

  public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) {
    // MODE_CLEAR sends nothing, MODE_CHANGED sends only after a change or when mask is set, and
    // MODE_LIST sends only if this id is in widgetList.
    if (mode == InterfaceUtils.MODE_CLEAR) return;
    if (mode == InterfaceUtils.MODE_CHANGED && 
        !changed && !mask) return;

    if (mode == InterfaceUtils.MODE_LIST &&
       !widgetList.contains(getID())) return;

//              Если не local, то посылаем его,
//              если он является query
    if (!isQuery && dataLink != null && dataLink.isLocal()) return;

    String root;
    // Queries use the "query" property and other requests use "source", each defaulting to the id;
    // with id "qty", no properties and value 5, the result is an element at path "qty" holding
    // "5".
    if (isQuery) root = properties.getProperty("query", id);
    else root = properties.getProperty("source", id);
    Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
    // The cast relies on the model holding an Integer, which the default model and setData both
    // ensure.
    Integer i = (Integer)getValue();
    Text text = doc.createTextNode(i.toString());
    el.appendChild(text);
  }

// Методы для JXTcontainer

  public boolean isScrollable() {
    return scroll;
  }

  /** Параметры расположения на экране.
    */

  public Object getConstraints() {
    return constraints;
  }

  public void setConstraints(Object c) {
    // A null argument is replaced by default GridBagConstraints, so clone can always cast
    // constraints.
    if (c == null) constraints = new GridBagConstraints();
    else constraints = c;
  }

  public String getID() {
    return id;
  }

  public JXTcontainer getParentContainer() {
    return this.parent;
  }

  public Widget clone(int batchHeight, int batchCount) {
      try { 
        // The clone is shallow: every field not reassigned below, such as parent, popupMenu and
        // dataLink, is shared with the original.
        JXTspinner cloned = (JXTspinner)super.clone();
        // Batch copies get ids such as "qty@2" for batch 2.
        cloned.id=  id + "@" + batchCount;
        cloned.properties = (Properties)properties.clone();
        // Each batch moves down by batchHeight rows; batchHeight 3, batchCount 2 and original
        // gridy 1 give gridy 7.
        cloned.constraints = ((GridBagConstraints)constraints).clone();
        ((GridBagConstraints)cloned.constraints).gridy =
                  batchHeight * batchCount +
                  ((GridBagConstraints)constraints).gridy;
        return cloned;
      } catch (CloneNotSupportedException e) {
          // Returns null when cloning is refused.
          return null;
      }
  } 

  public void invalidInput(InvalidDataException e) {
    // nothing to do
  }

  /** Прочитать / установить требование пользователя установить на
    * данный виджет фокус.
    */
  public int getFocusPosition() {
    return focus;
  }

  public void setFocusPosition(int focus) {
    this.focus = focus;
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

  public void setType(Identity identity, JXTtype type) {
    // ignored
  }

  public JXTtype getType_2() {
    return this.type;
  }

  public boolean isSlaveForm() {
    return this.isSlaveForm;
  }

  public boolean setLocalFile(LocalFile localFile) {
    boolean ret = false;
    // The popup menu and the data link are both offered the file; the result is true if either
    // accepts it.
    if (popupMenu.setLocalFile(localFile)) {
      ret = true;
    }
    if (dataLink != null && dataLink.setLocalFile(localFile)) {
      ret = true;
    }
    return ret;
  }

} // class JXTspinner
