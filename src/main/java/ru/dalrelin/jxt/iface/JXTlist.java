/*
 * Shows a list of data objects in a Swing list. The list is configured from a DOM element, and its
 * contents and properties are refreshed from each server Answer. setAnswer first applies
 * persistent and one-time properties, then rebuilds the DataLink, and when the link is ready loads
 * new data through setData and picks a selection through setCurrentValue. collect does the
 * reverse: it writes either every row or the selected row's key into an outgoing XML document. A
 * nested renderer formats each row with ListPattern templates taken from the "show" and "editShow"
 * properties.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.ListModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.action.SearchAction;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.ListPattern;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTlist extends JList implements DataWidget, 
                                              DataProcessor,
                                              JXTMenuContainer,
                                              Cloneable,
                                              FocusListener,
                                              ActionListener
{
  private String id;
  private JXTcontainer parent;
  private Object constraints;
  /**
   * Accumulated persistent properties from every answer; getProperty, collect, setCurrentValue and
   * recover all read from here.
   */
  private Properties properties = new Properties();
  /**
   * Set when one-time properties were applied; the next newAnswer calls recover, which clears it.
   */
  private boolean dispose;
  /**
   * Keys of the last one-time properties, so recover re-applies the persistent values for just
   * those keys.
   */
  private Set recoverKeys;
  private boolean mask;
  private boolean scroll;
  private int focus;
  DataLink dataLink;
  JXTpopupMenu popupMenu;
  JMenuItem sortAscending;
  JMenuItem sortDescending;
  Element element;
  SearchAction searchAction;
  JXTlistCellRenderer renderer;
  
  JXTtype type;
  boolean isSlaveForm;
  
  public JXTlist(JXTcontainer parent,
                 Element    element, 
                 Hashtable  originPropertiesMap,
                 boolean    isSlaveForm)
  {
    this.parent = parent;
    this.element= element;
    this.isSlaveForm = isSlaveForm;
    
    // A missing or non-numeric "focus" attribute makes parseInt throw (DOM returns an empty string
    // for absent attributes), so the position falls back to -1.
    id = element.getAttribute("id");
    try {
      focus = Integer.parseInt(element.getAttribute("focus"));
    }
    catch(NumberFormatException e) {
      focus = -1;
    }
    scroll = JXT.getBoolean(element.getAttribute("scroll"));

    init();
  }
  
  void init()
  {
    Font mono = new Font("Monospaced", Font.PLAIN, 12);
    setFont(mono);

    // Created here, before any setProperties call, because setProperties forwards to it without a
    // null check.
    searchAction = new SearchAction(this);
    addKeyListener(searchAction);
    
    addFocusListener(this);
    addMouseListener(new MouseClickAction(this));

    
    // The two sort items head the popup menu, and the separator divides them from items added
    // later through addMenuItem.
    popupMenu = new JXTpopupMenu(this); 
    sortAscending = new JMenuItem("Сортировать по возрастанию");
    sortDescending= new JMenuItem("Сортировать по убыванию");
    popupMenu.add(sortAscending);
    popupMenu.add(sortDescending);
    popupMenu.addSeparator(); 
    sortAscending.addActionListener(this);
    sortDescending.addActionListener(this);
  }
  
  public void focusGained(FocusEvent fe) 
  { 
    // Focus changes are reported to the parent container as named events rather than handled here.
    parent.send(this, "focusGained");
  }
  
  public void focusLost(FocusEvent fe)
  { 
    parent.send(this, "focusLost");
  }
  
  /**
   * Returning false keeps the list at its preferred size inside a viewport, so an enclosing scroll
   * pane shows scrollbars instead of stretching the list.
   */
  public boolean getScrollableTracksViewportHeight() { return false; }
  public boolean getScrollableTracksViewportWidth()  { return false; }
  
  public void setProperties(Properties properties, Set keys)
  {
    InterfaceUtils.setCommonProperties(this, properties, keys);
    searchAction.setProperties(properties, keys);

    // The renderer exists only after the first setData, so properties arriving earlier reach it
    // only when setData builds it from the stored properties.
    if (renderer != null)
      renderer.setProperties(properties, keys);
  }
  
  public void newAnswer()
  {
    if (dispose) recover();
  }
  
  public void invalidInput(InvalidDataException e) 
  {
  }
  
  public void actionPerformed(ActionEvent ae)
  {
    if (ae.getSource() == sortAscending)
      System.out.println("sort ascending");
    
    else if (ae.getSource() == sortDescending)
      System.out.println("sort descending");
  }
  
  public void setAnswer(Answer answer)
  {
    Hashtable propertiesMap = answer.getPropertiesMap();
    // Persistent properties are both applied and merged into the stored set, so they survive later
    // recover calls.
    if (propertiesMap.size() != 0)
    {
      Properties dynamicProperties = (Properties)propertiesMap.get(id);
      if (dynamicProperties != null)
      {
        setProperties(dynamicProperties, dynamicProperties.keySet());
        properties.putAll(dynamicProperties);
      }
    }
    
    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    // One-time properties are applied but not stored; their keys are remembered so the next answer
    // can restore the stored values.
    if (disposablePropertiesMap.size() != 0)
    {
      Properties prop = (Properties)disposablePropertiesMap.get(id);
      if (prop != null)
      {
        recoverKeys = prop.keySet();
        setProperties(prop, recoverKeys);
        dispose = true;
      }
    }
    
    popupMenu.setAnswer(answer);

    try
    {
      // The new link is built from the previous one; if construction fails, the old link stays and
      // data and selection are left untouched.
      dataLink = new DataLink(this, dataLink, answer);
    }
    catch (DataLinkException e)
    {
      System.err.println(e.getMessage());
      return;
    }
    
    if (dataLink.ready())
    {
      if (dataLink.newData())
      {
        setData(dataLink.getData());
      }

      // The selection is re-chosen on every ready answer, even when the data itself did not
      // change.
      setCurrentValue(dataLink.getDynamicData());
    }
  }
    
  public void setData(JXTobject object)
  {
    // A null object leaves the current contents and renderer as they are, while any other
    // non-array object produces an empty list.
    if (object == null) return;
    
    JXTarray data;
    
    if (object instanceof JXTarray)
      data = (JXTarray)object;
    
    else
    {
      data = new JXTarray();
    }
    
    // A fresh renderer is built on each load so that it picks up the current "show" and "editShow"
    // properties.
    renderer = new JXTlistCellRenderer(this);
    setCellRenderer(renderer);
    
    // Sorting is on unless "sort" is set false, and it uses the "code" field unless "sortField"
    // names another.
    if (JXT.getBoolean(getProperty("sort"), true))
    {
      String sort = getProperty("sortField", "code");
      data.sort(sort);
    }
    setListData(data.toArray());

    int rowCount = getModel().getSize();
    // Short lists shrink to fit, e.g. 3 rows give a visible row count of 3, while 8 or more rows
    // keep the current count.
    if (rowCount < 8) setVisibleRowCount(rowCount);
    
    invalidate();
  }

  public JXTobject getData() { return dataLink.getData(); }
  
  public void updateData(JXTobject data)
  {
    setData(data);
    setCurrentValue(dataLink.getDynamicData());
  }
  
  void setCurrentValue(JXTroot dynamicData)
  {    
    if (dynamicData != null)
    {    
      String codePath = properties.getProperty("code_path");
      String keyPath  = properties.getProperty("key_path");
      
      if (codePath != null && keyPath != null)
      {
        // Without array data no selection is made at all, not even the first row.
        if (!(getData() instanceof JXTarray)) return;
        
        JXTobject obj = dynamicData.getCurrentValue(codePath, keyPath, (JXTarray)getData());
        if (obj != null)
        {
          // The second argument scrolls the list so the matched object is visible.
          setSelectedValue(obj, true);
          return;
        }
      }
    }
    
    // This is the fallback when there is no dynamic data, a path property is missing, or no match
    // is found: select the first row, or nothing if the list is empty.
    if (getModel().getSize() != 0) setSelectedIndex(0);
  }
  
  public void collect(Document    doc, 
                      Element     ascend, 
                      short       mode, 
                      boolean     isQuery, 
                      ArrayList   widgetList,
                      String query_list_field)
  {
    // MODE_CLEAR writes nothing, and MODE_LIST writes only when this widget's id is in widgetList.
    if (mode == InterfaceUtils.MODE_CLEAR) return;
    if (mode == InterfaceUtils.MODE_LIST)
      if (!widgetList.contains(getID())) return;

    // When the data link is local, the list contents are not sent back, though query values still
    // are.
    if (!isQuery && dataLink != null && dataLink.isLocal()) return;

    String root;
    // The element path defaults to the widget id when "query" or "source" is not set.
    if (isQuery)
      root = properties.getProperty("query", id);
    else
      root = properties.getProperty("source", id);
      
    String query_value = properties.getProperty("query_value", "code");
        
    Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));

    if (!isQuery)
    {
      ListModel model = getModel();
      
      for (int i=0; i<model.getSize(); i++)
      {
        JXTobject obj = (JXTobject)model.getElementAt(i);
        Element e = obj.getXMLElement(doc);
      
        // The index attribute records each row's display position, which after sorting may differ
        // from the order the data arrived in.
        e.setAttribute("index", Integer.toString(i));
        el.appendChild(e);
      }
    }
    else
    {
      JXTobject obj = (JXTobject)getSelectedValue();
      // With nothing selected, the element created above is left in the document without a value.
      if (obj == null) return;
      // The selected row must hold a JXTfield at the "query_value" path, which defaults to "code",
      // or this cast fails.
      JXTfield field = (JXTfield)obj.getObject(new Path(query_value));
      
      Text text = doc.createTextNode(field.getValue().toString());
      el.appendChild(text);
    }
  }
  
  public void recover()
  {
    // Restores the one-time keys from the stored persistent properties.
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  public void setMask(boolean mask)
  {
    this.mask = mask;
  }
  
  public boolean isScrollable() { return scroll; }
  
  public Object getConstraints() { return constraints; }
  public void setConstraints(Object constraint)
  {
    // A null constraint is replaced with default GridBagConstraints so that clone can always cast
    // it.
    if (constraint == null)
      constraints = new GridBagConstraints();
    else
      constraints = constraint;
  }
  
  public String getID() { return id; }
  
  public Widget clone(int batchHeight, int batchCount)
  {
    try
    {
      // The shallow clone shares listeners, popup menu, data link and renderer with the original;
      // only the id, properties and constraints are given separate copies.
      JXTlist cloned  = (JXTlist)super.clone();
      // Batch copies get unique ids, e.g. "items" with batchCount 2 becomes "items@2".
      cloned.id = new StringBuffer().append(id).append("@").append(batchCount).toString();
      cloned.properties = (Properties)properties.clone();
      
      cloned.constraints = ((GridBagConstraints)constraints).clone();
      ((GridBagConstraints)cloned.constraints).gridy 
        = batchHeight*batchCount + ((GridBagConstraints)constraints).gridy;
      
      return cloned;
    }
    catch(CloneNotSupportedException e)
    {
      return null;
    }
  }
  
  public int getFocusPosition()    { return focus; }
  public void setFocusPosition(int focus) { this.focus = focus; } 
  
  public void setType(Identity identity, JXTtype type) { }
  
  public JXTcontainer getParentContainer() { return parent; }
  
  public void invalidInput(Exception e) { }
  
  public Properties getProperties()  { return properties; }
  public String getProperty(String key) { return properties.getProperty(key); }
  public String getProperty(String key, String def) { return properties.getProperty(key, def); }
  
  public void setProperty(String key, String value) { properties.setProperty(key, value); }
  
  public JXTpopupMenu getPopupMenu() { return popupMenu; }
  
  public void addMenuItem(JMenuItem item)  { popupMenu.add(item); }
  
  public JToolBar getToolBar()  { return null; }

  
  public void showPopupMenu(int x, int y)
  {
    popupMenu.show(this, x, y);
  }
  
  public JXTtype getType() { return type; }
  
  public boolean isSlaveForm() { return isSlaveForm; }
  
  public boolean setLocalFile(LocalFile localFile)
  {
    boolean ret = false;
    
    // Both targets are always offered the file when present; the result is true if either accepted
    // it.
    if (popupMenu.setLocalFile(localFile)) ret = true;
    if (dataLink != null && dataLink.setLocalFile(localFile)) ret = true;
    
    return ret;
  }
  
  public static class JXTlistCellRenderer extends DefaultListCellRenderer
  {
    Widget widget;
    ListPattern showPattern;
    ListPattern editPattern;
    
    public JXTlistCellRenderer(Widget widget)
    {
      this.widget = widget;
      // Rows show the "name" template by default, and the edit pattern falls back to the show
      // pattern.
      String show = widget.getProperty("show", "name");
      showPattern = new ListPattern(show);
      editPattern = new ListPattern(widget.getProperty("editShow", show));
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // The superclass sets colours, border and a default text; only the text is replaced for
      // JXTobject values.
      Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof JXTobject)
      {
        JXTobject obj = (JXTobject)value;
        ListPattern pattern;
        // index -1 is the selected-item display of a non-editable list box
        if (widget instanceof JXTlistbox && !((JXTlistbox)widget).isEditable() && index==-1)
          pattern = editPattern;
        else
          pattern = showPattern;
        setText(obj.toString(pattern));
      }
      
      return ret;
    }

    public void setProperties(Properties properties, Set keys)
    {
      // Only the patterns whose keys are in the update set are rebuilt, so the other pattern keeps
      // its current template.
      if (keys.contains("show"))
        showPattern = new ListPattern(properties.getProperty("show", "name"));
      
      if (keys.contains("editShow"))
        editPattern = new ListPattern(properties.getProperty("editShow"));
    }
  }
}
