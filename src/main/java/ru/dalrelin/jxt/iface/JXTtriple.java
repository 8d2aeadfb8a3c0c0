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
import javax.swing.DefaultButtonModel;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIManager;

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
import ru.dalrelin.jxt.iface.plaf.JXTtripleUI;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * Three-state button: NO, CLEAR or YES, kept in JXTtripleModel. It reports focus changes to the
 * parent container and is drawn by a delegate found under "JXTtripleUI".
 */
public class JXTtriple extends AbstractButton
  implements DataWidget, DataProcessor, JXTMenuContainer, Cloneable, FocusListener
{
  
  String id;
  JXTcontainer parent;
  Object constraints;

  public JXTtriple
    (JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm)
  {
    this.parent = parent;
    this.element = element;
    this.isSlaveForm = isSlaveForm;
    id = element.getAttribute("id");
    // Read once here and returned unchanged by isScrollable().
    scroll = JXT.getBoolean(element.getAttribute("scroll"));
    try
    {
      // A missing or non-numeric "focus" attribute gives -1.
      focus = Integer.parseInt(element.getAttribute("focus"));
    }
    catch (NumberFormatException e)
    {
      // Задан по умолчанию
      focus = -1;
    }
    init();
  }
  
  void init()
  {
    addMouseListener(new MouseClickAction(this));
    addFocusListener(this);
    // Replaces the default model, so getModel() returns a JXTtripleModel from here on.
    setModel(new JXTtripleModel());
    updateUI();
    // A click marks the state as changed for mode 2; setData clears the mark again.
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        changed = true;
      }
    });
    popupMenu = new JXTpopupMenu(this);
    contextItem1 = new JMenuItem("triple context menu 1");
    contextItem2 = new JMenuItem("triple context menu 2");
    contextItem3 = new JMenuItem("triple context menu 3");
    popupMenu.add(contextItem1);
    popupMenu.add(contextItem2);
    popupMenu.add(contextItem3);
    popupMenu.addSeparator();
  }
  
  /**
   * The key UIManager uses to find the look-and-feel delegate. The defaults table needs an entry
   * under this name for updateUI to succeed.
   */
  static final String uiClassID = "JXTtripleUI";

  static
  {
    UIManager.put(uiClassID, JXTtripleUI.class.getName());
  }

  public void updateUI()
  {
    setUI(UIManager.getUI(this));
  }

  /**
   * Возвращает имя класса, отвечающего
   * за внешнее представление и пользовательский интерфейс
   *
   * @return String
   **/
  public String getUIClassID()
  {
    return uiClassID;
  }

  /**
   * Модель кнопки с тремя состояниями: NO, CLEAR, YES.
   **/
  public static class JXTtripleModel extends DefaultButtonModel
  {
    /**
     * Starts at CLEAR (0) as the int default. setState stores any int without a range check.
     */
    int state;
    public static final int NO = -1;
    public static final int CLEAR = 0;
    public static final int YES = 1;

    public JXTtripleModel()
    {
    }

    /**
     * Возвращает состояние кнопки.
     *
     * @return int
     **/
    public int getState()
    {
       return state;
    }

    /**
     * Устанавливает состояние кнопки.
     *
     * @param state int
     **/
    public void setState(int state)
    {
      this.state = state;
      // Listeners are notified on every call, even when the state does not change.
      fireStateChanged();
    }
  }


  /**
   * Метод-обработчик получения фокуса
   *
   * @param fe Событие фокуса
   **/
  public void focusGained(FocusEvent fe)
  {
    parent.send(this, "focusGained");
  }
  
  /**
   * Метод-обработчик потери фокуса
   *
   * @param fe Событие фокуса
   **/
  public void focusLost(FocusEvent fe)
  {
    parent.send(this, "focusLost");
  }
  
  /**
   *  Восстановление свойств (при disposable)
   **/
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
   **/
  public void setAnswer(Answer answer)
  {
    Hashtable propertiesMap = answer.getPropertiesMap();
    if (propertiesMap.size() != 0)
    {
      Properties dynamicProperties = (Properties)propertiesMap.get(id);
      if (dynamicProperties != null)
      {
        setProperties(dynamicProperties, dynamicProperties.keySet());
        // Merged into the stored properties so recover() can re-apply them. Disposable properties
        // below are not merged.
        properties.putAll(dynamicProperties);
      }
    }
    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    if (disposablePropertiesMap.size() != 0)
    {
      Properties prop = (Properties)disposablePropertiesMap.get(id);
      if (prop != null)
      {
        // recover() later re-applies only these keys from the stored properties.
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }
    popupMenu.setAnswer(answer);
    try
    {
      // If construction throws, the previous link stays in place and no data is applied.
      dataLink = new DataLink(this, dataLink, answer);
    }
    catch (DataLinkException e)
    {
      System.err.println(e.getMessage());
      return;
    }
    if (dataLink.ready() && dataLink.newData())
      setData(dataLink.getData());
  }

  public void setData(JXTobject object)
  {
    if (object == null)
      return;
    String show = properties.getProperty("show", "name");
    JXTfield field = (JXTfield) object.getObject(new Path(show));
    if (field != null)
    {
      try
      {
        // Type code 1 (integer) is set on the field, whose value becomes the button state.
        field.setType("", JXTvalue.INTEGER, "");
      }
      catch (ParseException e)
      {
      }
      ((JXTtripleModel) getModel()).setState(((Number) field.getValue().getValue()).intValue());
      changed = false;
    }
  }
  
  /**
   *  Выдача данных для DataProvider'а
   *
   * @return   Данные
   **/
  public JXTobject getData()
  {
    // Always null; this widget supplies no data object.
    return null;
  }

  public void updateData(JXTobject data)
  {
    setData(data);
  }

  public void setProperties(Properties properties, Set keys)
  {
    InterfaceUtils.setCommonProperties(this, properties, keys);
  }

  /**
   *  Восстановление свойств
   **/
  public void recover()
  {
    setProperties(properties, recoverKeys);
    dispose = false;
  }


  public void setMask(boolean m)
  {
    mask = m;
  }
  
  public void collect(Document doc, Element ascend, short mode, boolean isQuery,
    ArrayList widgetList, String attr)
  {
    String root;
   
    // анализ значения mode
    if (mode == InterfaceUtils.MODE_CLEAR)
      return;
    // Mode 2 writes only after a click changed the state, or when the mask is set.
    if ((mode == InterfaceUtils.MODE_CHANGED) && !changed && !mask)
      return;
    
    // Сборка по списку
    if ((mode == InterfaceUtils.MODE_LIST) && !widgetList.contains(getID()))
      return;
    
    // When not querying, nothing is written if the data link is local.
    if (!isQuery && (dataLink != null) && dataLink.isLocal())
      return;
    
    if (isQuery)
      root = properties.getProperty("query", id);
    else
      root = properties.getProperty("source", id);
    
    Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
    // The element is created at the "query" or "source" path (default: id) with the button state.
    Text textNode = doc.createTextNode(Integer.toString(((JXTtripleModel) getModel()).getState()));
    el.appendChild(textNode);
  }

  public boolean isScrollable()
  {
    return scroll;
  }

  public Object getConstraints()
  {
    return constraints;
  }

  public void setConstraints(Object c)
  {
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

  public Widget clone(int batchHeight, int batchCount)
  {
    try
    {
      JXTtriple cloned = (JXTtriple) super.clone();
      // The copy is shallow apart from properties and constraints. The id gets "@batchCount"
      // appended, and gridy is shifted by batchHeight * batchCount rows.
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
  {}

  /**
   * Возвращает позицию элемента в 
   * последовательности Tab-перехода
   *
   * @return позиция элемента
   **/
  public int getFocusPosition()
  {
    return focus;
  }

  /**
   * Устанавливает позицию фокуса
   *
   * @param focus позиция фокуса
   **/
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
  Properties properties = new Properties();
  Element element;
  boolean dispose;
  Set recoverKeys;
  boolean scroll;
  boolean mask;
  boolean changed;
  int focus;
  JXTtype type;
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
  {}

  public JXTtype getType_2()
  {
    return type;
  }

  public boolean isSlaveForm()
  {
    return isSlaveForm;
  }

  public boolean setLocalFile(LocalFile localFile)
  {
    boolean ret = false;
    // The popup is always offered the file; the data link only once it exists. The result is true
    // if either accepted.
    if (popupMenu.setLocalFile(localFile))
      ret = true;
    if ((dataLink != null) && dataLink.setLocalFile(localFile))
      ret = true;
    return ret;
  }
  
  boolean isSlaveForm;
}
