/*
 * A radio-button subclass that draws itself either as a toggle button or as a radio button, shows
 * a boolean field of server data and writes its selected state into an outgoing XML document.
 * Server answers arrive through setAnswer, which applies lasting and one-shot properties,
 * refreshes the popup menu and the data link, and then passes new data to setData. A later
 * newAnswer call undoes the one-shot properties through recover. Clicks and focus changes go to
 * the parent container as "click", "focusGained" and "focusLost". The changed flag is set by model
 * change events and cleared after a query collect, so changed-only collection can skip a button
 * whose state has not moved.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * The class stays a JRadioButton, but setProperties can replace its UI delegate so that it paints
 * like a JToggleButton.
 */
public class JXTtoggleButton extends JRadioButton
    implements DataWidget, DataProcessor, JXTMenuContainer, Cloneable, ActionListener, ChangeListener, FocusListener 
{
  public static final String BUTTON_TYPE_PROPERTY = "buttonType";
  public static final String TOGGLE_TYPE = "toggle";
  public static final String ICON_PROPERTY = "icon";
  
  /**
   * Read from the element's "id" attribute. It is the key into the answer's property maps and the
   * default XML path in collect.
   */
  private String id;
  private JXTcontainer parent;
  private Object constraints;
  /**
   * Collects every dynamic property set from answers. The keys "show", "query", "source" and
   * "icon" are read from it.
   */
  private Properties properties = new Properties();
  private boolean dispose;
  /**
   * Keys of the last one-shot property set; recover re-applies the stored values for these keys
   * only.
   */
  private Set recoverKeys;
  /**
   * When true, changed-only collection writes the state even if changed is false.
   */
  private boolean mask;
  /**
   * Starts true, so the first changed-only collect writes the state.
   */
  private boolean changed = true;
  private JXTobject data;
  /**
   * Position in the Tab order, or -1 when the attribute is absent or not a number.
   */
  private int focus;

  public void actionPerformed(ActionEvent ae)
  {
    parent.send(this, "click");
  }
  
  public void stateChanged(ChangeEvent ce)
  {
    // Fires on any model change event, not only a flip of the selection. setSelected in setData
    // also lands here when the value flips.
    changed = true;
  }
  
  Element element;

  boolean isSlaveForm;

  public JXTtoggleButton(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm)
  {
    this.parent = parent;
    this.element = element;
    this.isSlaveForm = isSlaveForm;
    id = element.getAttribute("id");

    // A missing attribute gives "" and a text such as "abc" cannot be parsed; in both cases
    // parseInt throws and focus becomes -1.
    try
    {
      focus = Integer.parseInt(element.getAttribute("focus"));
    }
    catch (NumberFormatException e)
    {
      // Задан по умолчанию
      focus = -1;
    }
    init();
  }
  
  /**
   * Only listeners and the menu are set up here; id, parent and element stay null.
   */
  public JXTtoggleButton()
  {
    init();
  }
  
  void init()
  {
    // The button registers itself as focus, action and change listener, so the handlers below
    // receive its own events.
    addMouseListener(new MouseClickAction(this));
    addFocusListener(this);
    addActionListener(this);
    addChangeListener(this);
    popupMenu = new JXTpopupMenu(this);

    // Three placeholder items followed by a separator; items added through addMenuItem appear
    // after the separator.
    contextItem1 = new JMenuItem("toggle context menu 1");
    contextItem2 = new JMenuItem("toggle context menu 2");
    contextItem3 = new JMenuItem("toggle context menu 3");
    popupMenu.add(contextItem1);
    popupMenu.add(contextItem2);
    popupMenu.add(contextItem3);
    popupMenu.addSeparator();
  }

  /**
   * Метод-обработчик получения фокуса
   *
   * @param fe Событие фокуса
   */
  public void focusGained(FocusEvent fe)
  {

    parent.send(this, "focusGained");
  }
  
  /**
   * Метод-обработчик потери фокуса
   *
   * @param fe Событие фокуса
   */
  public void focusLost(FocusEvent fe)
  {
    parent.send(this, "focusLost");
  }

  /**
   * A buttonType of "toggle", in any letter case, borrows a JToggleButton delegate with its border
   * painted. Any other value, or none, borrows a radio delegate without a border. Common
   * properties are applied only for the given keys, but the icon is looked up in the whole
   * properties set.
   */
  public void setProperties(Properties properties, Set keys)
  {

    if (TOGGLE_TYPE.equalsIgnoreCase(properties.getProperty(BUTTON_TYPE_PROPERTY)))
    {
      JToggleButton toggleButton = new JToggleButton();
      setUI(toggleButton.getUI());
      setBorderPainted(true);
    }
    else
    {
      JRadioButton radio = new JRadioButton();
      setUI(radio.getUI());
      setBorderPainted(false);
    }

    InterfaceUtils.setCommonProperties(this, properties, keys);
    if (properties.getProperty(ICON_PROPERTY) != null)
      setIcon(this, properties.getProperty(ICON_PROPERTY));
  }
  
  /**
   * Устанавливает дополнительные иконки кнопки (Selected, Rollover,
   * RolloverSelected), имена которых строятся из базового имени.
   */
  public static void setIcon(JToggleButton button, String baseName)
  {
    // Only the three extra icons are set here, each named by inserting a suffix before the first
    // dot. For example, "ok.png" gives "okSelected.png", "okRollover.png" and
    // "okRolloverSelected.png", and "ok" gives "okSelected".
    String postfix[] = {"Selected", "Rollover", "RolloverSelected"};
    Class paramClasses[] = {Icon.class};
    for (int i = 0; i < postfix.length; i++)
    {
      String n = baseName;
      
      if (baseName.indexOf(".") < 0)
        n += postfix[i];
      else
        n = baseName.substring(0, baseName.indexOf("."))
          + postfix[i] + baseName.substring(baseName.indexOf("."));
      Icon icon = InterfaceUtils.createImageIcon(n, null);
      // When no image is created for a name, that state keeps its current icon.
      if (icon != null)
      {
        Object params[] = {icon};
        
        try
        {
          // The setter name is built by reflection, for example setRolloverIcon. A failure is
          // printed and the loop goes on with the next suffix.
          AbstractButton.class.getMethod("set" + postfix[i] + "Icon", paramClasses).invoke(button, params);
        }
        catch (Exception ex)
        {
          System.out.println(ex.getClass().getName() + ": " + ex.getMessage());
        }
      }
    }
  }

  /**
   *  Восстановление свойств (при disposable)
   */
  public void newAnswer()
  {
    if (dispose)
    {
      recover();
    }
  }

  /**
   * Метод-обработчик данных, полученных с сервера.
   * Внимание! Следовательно, когда на сервере нет данных,
   * answer содержит пустые map.
   *
   * @param answer Данные, полученные из сервера.
   */
  public void setAnswer(Answer answer)
  {

    Hashtable propertiesMap = answer.getPropertiesMap();

    // Lasting properties are both applied and merged into the stored set, so a later recover
    // restores them instead of the one-shot values.
    if (propertiesMap.size() != 0)
    {
      Properties dynamicProperties = (Properties) propertiesMap.get(id);

      if (dynamicProperties != null)
      {
        setProperties(dynamicProperties, dynamicProperties.keySet());
        properties.putAll(dynamicProperties);
      }
    }

    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();

    if (disposablePropertiesMap.size() != 0)
    {
      Properties prop = (Properties) disposablePropertiesMap.get(id);

      if (prop != null)
      {
        // One-shot properties are applied but not merged, which lets recover put back the stored
        // values for their keys.
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }

    popupMenu.setAnswer(answer);

    try
    {
      // The new link is built from the previous one and the answer. If that fails, the error is
      // printed and the data is left as it was.
      dataLink = new DataLink(this, dataLink, answer);
    }
    catch (DataLinkException e)
    {
      System.err.println(e.getMessage());
      return;
    }

    // The data is pushed only when the link is ready and reports new data, so repeated answers do
    // not reset the selection.
    if (dataLink.ready() && dataLink.newData())
      setData(dataLink.getData());
  }

  public void updateData(JXTobject data)
  {
    setData(data);
  }

  /**
   * A null object is ignored. Otherwise the object is kept for getData, and the field at the
   * "show" path (default "name") is retyped to BOOLEAN and its value becomes the selection. A
   * parse failure or a missing field leaves the selection unchanged.
   */
  public void setData(JXTobject object)
  {
    if (object == null)
      return;
    data = object;

    String show = properties.getProperty("show", "name");
    JXTfield field = (JXTfield) object.getObject(new Path(show));
      
    if (field != null)
    {
        try
        {
          field.setType("", JXTvalue.BOOLEAN, "");
        }
        catch (ParseException e)
        {
          System.err.println(e.getMessage());
          return;
        }
        
      setSelected((Boolean)field.getValue().getValue());
    }
    else
      System.err.println("WARNING! for toggle button id="+id+" invalid show param "+show);
  }

  /**
   *  Выдача данных для DataProvider'а
   *
   * @return   Данные
   */
  public JXTobject getData()
  {
    // Writes the current selection back into the object last given to setData, so setData must
    // have run first.
    String show = properties.getProperty("show", "name");
    data.setObject(new Boolean(isSelected()), show);
    return data;
  }

  /**
   *  Восстановление свойств
   */
  public void recover()
  {
    // Re-applies the stored values only for the keys that the one-shot set changed.
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  public void setMask(boolean mask)
  {
    this.mask = mask;
  }

  public void collect(Document doc, Element ascend, short mode, boolean isQuery, 
    ArrayList widgetList, String attr)
    throws InvalidDataException
  {
    // In clear mode the button is unchecked and writes nothing. Changed-only mode needs changed or
    // mask. List mode needs the id to be in widgetList. A non-query collect skips a local data
    // link. The text written is "true" or "false", at the "query" or "source" path, which defaults
    // to the id.
    String root;

    // анализ значения mode
    if (mode == InterfaceUtils.MODE_CLEAR)
    {
      setSelected(false);
      return;
    }
    if ((mode == InterfaceUtils.MODE_CHANGED) && !changed && !mask)
      return;

    // Сборка по списку
    if ((mode == InterfaceUtils.MODE_LIST) && !widgetList.contains(getID()))
      return;
    
    if (!isQuery && dataLink != null && dataLink.isLocal())
      return;

    if (isQuery)
      root = properties.getProperty("query", id);
    else
      root = properties.getProperty("source", id);

    Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
    Text textNode = doc.createTextNode(Boolean.toString(isSelected()));
    el.appendChild(textNode);
    // A query has sent the state, so mode 2 skips it until it changes again.
    if (isQuery)
      changed = false;
  }

  public boolean isScrollable()
  {
    return false;
  }

  public Object getConstraints()
  {
    return constraints;
  }

  public void setConstraints(Object c)
  {
    // A null value is replaced with default GridBagConstraints, so clone can always cast it.
    if (c == null)
      constraints = new GridBagConstraints();
    else
      constraints = c;
  }

  public String getID()
  {
    return id;
  }

  public JXTcontainer getParentContainer()
  {
    return parent;
  }

  /**
   * Properties and constraints are copied, while parent, popupMenu and dataLink stay shared. For
   * example, batchHeight 3, batchCount 2 and gridy 1 give id "btn@2" and gridy 3*2+1 = 7.
   */
  public Widget clone(int batchHeight, int batchCount)
  {
    try
    {
      JXTtoggleButton cloned = (JXTtoggleButton) super.clone();
      cloned.id = id + '@' + batchCount;
      cloned.properties = (Properties) properties.clone();
      cloned.constraints = ((GridBagConstraints) constraints).clone();
      ((GridBagConstraints) cloned.constraints).gridy = 
        batchHeight * batchCount + ((GridBagConstraints) constraints).gridy;
      return cloned;
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  public void invalidInput(InvalidDataException e)
  {
  }

  /**
   * Возвращает позицию элемента в
   * последовательности Tab-перехода
   *
   * @return позиция элемента
   */
  public int getFocusPosition()
  {
    return focus;
  }

  /**
   * Устанавливает позицию фокуса
   *
   * @param focus позиция фокуса
   */
  public void setFocusPosition(int focus)
  {
    this.focus = focus;
  }

  // JXTWidget
  public Properties getProperties()
  {
    return properties;
  }

  public String getProperty(String key)
  {
    return properties.getProperty(key);
  }

  public String getProperty(String key, String defaultValue)
  {
    return properties.getProperty(key, defaultValue);
  }

  public void setProperty(String key, String value)
  {
    properties.setProperty(key, value);
  }

  // DataProcessor
  JXTtype type;
  /**
   * Null until the first setAnswer; collect and setLocalFile check for null.
   */
  DataLink dataLink;
  JXTpopupMenu popupMenu;
  JMenuItem contextItem1;
  JMenuItem contextItem2;
  JMenuItem contextItem3;

  // JXTMenuContainer
  public JXTpopupMenu getPopupMenu()
  {
    return popupMenu;
  }

  public void addMenuItem(JMenuItem item)
  {
    popupMenu.add(item);
  }

  public JToolBar getToolBar()
  {
    return null;
  }

  public void showPopupMenu(int x, int y)
  {
    popupMenu.show(this, x, y);
  }

  public void setType(Identity i, JXTtype type)
  {
  }

  public JXTtype getType_2()
  {
    return type;
  }

  public boolean isSlaveForm()
  {
    return isSlaveForm;
  }

  /**
   * The file is offered to both the popup menu and the data link, without stopping early, and true
   * is returned if either accepts it.
   */
  public boolean setLocalFile(LocalFile localFile)
  {
    boolean ret = false;
    if (popupMenu.setLocalFile(localFile))
      ret = true;
    if ((dataLink != null) && dataLink.setLocalFile(localFile))
      ret = true;
    return ret;
  }
}
