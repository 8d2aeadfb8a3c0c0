package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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

/**
 * Tab container whose pages are JXTtab-like widgets. Unlike JXTtab, it reports
 * isChangeLayoutEnabled() as false. Tab headers (icon, tip, title) are set through
 * setTabProperties.
 */
public class JXTtabbedPane extends JTabbedPane implements JXTcontainer, DataProcessor {
  public final static String PROPERTY_TAB_PLACEMENT   = "tabPlacement";
  public final static String PROPERTY_TAB_LAYOUT      = "tabLayout";
	 
  /**
   * Keys are lowercase, and setProperties lowercases property values before the lookup, so "Left"
   * and "LEFT" both match.
   */
  protected static HashMap tabPlacements = new HashMap();
  protected static HashMap tabLayouts;
  
  private String	 	    	id;
  private JXTcontainer parent;
  private Properties  	properties;
  private Hashtable       allProperties;
  private Object	    	constraints;
  private boolean       dispose;
  private Set           recoverKeys;
  private ListData      listData;
  private boolean       scroll;
  private boolean       mask;
  private boolean       changed;
  private JXTwindow     window;
  private boolean       changeLayoutEnable;
  private Element       xmlElement;
  boolean               isSlaveForm;
   
static {
  tabPlacements.put("center", new Integer(JTabbedPane.TOP));
  tabPlacements.put("top", new Integer(JTabbedPane.TOP));
  tabPlacements.put("left", new Integer(JTabbedPane.LEFT));
  tabPlacements.put("right", new Integer(JTabbedPane.RIGHT));
  tabPlacements.put("bottom", new Integer(JTabbedPane.BOTTOM));
  
  tabLayouts = new HashMap();
  tabLayouts.put("scroll", new Integer(JTabbedPane.SCROLL_TAB_LAYOUT));
  tabLayouts.put("wrap", new Integer(JTabbedPane.WRAP_TAB_LAYOUT));
}

/**
*	Конструктор 
* @param Container parent - родительский контейнер
* @param Element el - элемент DOM, описывающий создаваемый компонент 
* @param Hashtable allProperties - все свойства всех компонентов интерфейса
*/   
public JXTtabbedPane(JXTcontainer parent, Element el, Hashtable allProperties, boolean isSlaveForm) {
		 super(JTabbedPane.TOP);
     this.parent = parent;
     this.properties = new Properties();
     this.xmlElement = el;
     this.isSlaveForm = isSlaveForm;
     changeLayoutEnable = false;
     this.allProperties = allProperties;
     // The window is taken from the parent at construction time, so the parent must already be
     // able to answer getWindow().
     window = parent.getWindow();
		 id = el.getAttribute("id");
     scroll = JXT.getBoolean(el.getAttribute( "scroll"));
     // Reverts any selection of a disabled tab to the previous one; see TabChangeListener.
     addChangeListener(new TabChangeListener());
     addMouseListener(new MouseClickAction(this));
	}//constructor

/**
 * Processes new answer from server. Flush content of widget
 */
public void newAnswer(){
   // Disposable values from the previous answer are undone before the children are flushed.
   if ( dispose ) {
    recover();
    }

    for( int i=0; i < this.getComponentCount(); i++ ) {
       Component c = this.getComponent(i);
       if ( c instanceof Widget ) {
          Widget w = (Widget)c;
          w.newAnswer();
          }//if
       }//for
	}//newAnswer

/**
 * Returns link to JXT-element, which describes the component
 * @return Element
 */
public Element getXMLElement(){
  return xmlElement;
}

/**
* Updates properties and data of all form's and window's widgets. 
* Tries to find it's own id in properties map, and calls %widget.setProperties(Properties) 
* Calls %setAnswer(Answer) for all children.
* @param Answer answer
*/

public void setAnswer(Answer answer){

  Hashtable propertiesMap;
  Properties prop;

  /*Set widget's dynamic properties*/

  propertiesMap = answer.getPropertiesMap();
  /* if array of properties which can be changed after %newAnswer() is not empty... */
  if ( propertiesMap.size() != 0 ) {
    Properties dynamicProperties = (Properties)propertiesMap.get(id);
    if ( dynamicProperties != null ) {
      // Dynamic properties become persistent, so recover() reapplies them.
      setProperties(dynamicProperties, dynamicProperties.keySet());
      properties.putAll(dynamicProperties);
      } 
  }

  /* Set disposable properties*/

  propertiesMap = answer.getDisposablePropertiesMap();
  /* if array of disposable properties is not empty*/
  if ( propertiesMap.size() != 0 ) {  
    prop = (Properties)propertiesMap.get(id);
    if ( prop != null ) {
      // Disposable properties override for this answer only. Their key names are kept so recover()
      // can reset them.
      recoverKeys = prop.keySet();
      setProperties(prop, recoverKeys );
      dispose = true;
      }
  }
  
  // Children receive the answer only after this pane's own properties are applied.
  for( int i=0; i < this.getComponentCount(); i++ ) {
    Component c = this.getComponent(i);
    if ( c instanceof Widget ) {
      Widget w = (Widget)c;
      w.setAnswer(answer);
      }
  }//for

}//setAnswer

/**
 * Updates data in all UI-widgets, ClientWindow, Form's children;
 * All the data is stored inside JXTobject instance 
 * @param data [JXTobject]
 */

public void updateData(JXTobject data){
   for( int i=0; i < getComponentCount(); i++ ) {
      Component c = getComponent(i);
      if ( c instanceof DataProcessor ) {
         ((DataProcessor)c).updateData(data);
      }
   }
}
    
/**
 * JXTtabbedPane has no data.
 * @see JXTobject
 * @param data [JXTobject]
 */
public void setData(JXTobject data) {
   // tabbed pane doesn't have data
}
/**
 * Updates properties of JTabbedPane. If some properties are related to data,
 * these dats is stored in 'disposables' properties;
 * @param properties [Properties]
 * @param disposables [Set]  a set of property names, which values are related to new data and must be reset after each request
 */
public void setProperties(Properties properties, Set disposables) {
  InterfaceUtils.setCommonProperties(this, properties, disposables);
  // Placement and layout policy fall back to TOP and WRAP on every call. Unknown values also fall
  // back. A later properties set without these keys, such as the one recover() passes, resets
  // them.
  int place = JTabbedPane.TOP;
  
  if ( properties.get(PROPERTY_TAB_PLACEMENT)!=null )  {
   String placement = properties.getProperty(PROPERTY_TAB_PLACEMENT).toLowerCase();
   if ( tabPlacements.get(placement)!=null ) place = ((Integer)tabPlacements.get(placement)).intValue();
  }
  setTabPlacement(place);
  int policy=JTabbedPane.WRAP_TAB_LAYOUT;
  if ( properties.get(PROPERTY_TAB_LAYOUT)!=null ) {
   String layout = properties.getProperty(PROPERTY_TAB_LAYOUT).toLowerCase();
   if ( tabLayouts.get(layout)!=null ) policy = ((Integer)tabLayouts.get(layout)).intValue();
  }
  setTabLayoutPolicy(policy);
}

/**
 * Updates properties of Tabs in JTabbedPane. 
 * Calls the method during creating JTabbedPane instance only
 */
public void setTabProperties() {
  // JXTtab.setProperties cannot set headers before the tab is added, so headers are set here once
  // all tabs are in place. Every tab component must be a Widget, or the cast fails.
  System.out.println("---set tab properties for "+getTabCount()+" components");
  for(int i = 0; i < getTabCount(); i++) {
    Widget w = (Widget)getComponentAt(i);
    // Looks up the tab's id in the map given to the constructor. Tabs without an entry keep their
    // current header.
    Properties tabProps = (Properties)allProperties.get(w.getID());
    if (tabProps != null) {
      if (tabProps.get("icon")!=null) {
        setIconAt(i, InterfaceUtils.createImageIcon(tabProps.getProperty("icon"), null));
      }
      if (tabProps.get("tip")!=null) {
        setToolTipTextAt(i, (String)tabProps.get("tip"));
      }
      if (tabProps.get("title")!=null) {
        setTitleAt(i, (String)tabProps.get("title"));
      }
    }
  }
}

/**
* Восстанавливает значения временных свойств
*/
public void recover(){
  // Reapplies persistent properties over the disposable key names. recoverKeys is assigned
  // whenever dispose becomes true.
  setProperties(properties, recoverKeys);
  dispose = false;
}

/**
 * Collects data from all children which are DataProcessors;
 * <code>collect</code> method is calling recursive
 * @param doc parent document for Form;
 * @param ascend element to which collected data is written
 * @param mode Form's operation mode
 * @param isQuery passed to children
 * @param widgetList passed to children
 * @param param passed to children
 * @exception InvalidDataException 
 */
public void collect(Document doc, Element ascend, short mode, boolean isQuery,ArrayList widgetList,String param) throws InvalidDataException {

   String query;
   query = properties.getProperty("query");
   // With a "query" path, the children write into a nested element built from it instead of
   // ascend.
   if ( query!= null ) {
    Path path = new Path(query);
    Element e = InterfaceUtils.createElement(doc, ascend, path);
    ascend = e;   
   }
       
   for( int i=0; i < this.getComponentCount(); i++ ) {
         Component c = this.getComponent(i);
         if ( c instanceof DataProcessor ) { 
          DataProcessor w = (DataProcessor)c;
           w.collect(doc, ascend, mode, isQuery,widgetList,param);
         }
   }

}//collect

/**
 * Passes the data file to the parent container
 * @param Identity file
 */

public void addDataFile(Identity file, boolean bf){
  parent.addDataFile(file, bf);
}
/**
 * This method returns JXTform's list of files
 * @return DataList - Form's list of files
 */
public DataList getDataList(){
 return parent.getDataList();
}
/**
 * Resolves how the layout of components which are placed into container of this type can be changed
 * @return boolean
 */
public boolean isChangeLayoutEnabled(){
 return false;
}

/**
 * Passes the request to the parent container
 */
public void send(String name, String mode, String target, String action, String meth){
  parent.send(name, mode, target, action, meth);
}

public void send(Widget w, String event){
  parent.send(w, event);
}

public Widget getWidget(String w_id){
  // Depth-first search; the first match wins, and this pane's own id is not compared.
  for(int i = 0; i < getComponentCount(); i++){
  if(getComponent(i) instanceof Widget){
    Widget w = (Widget) getComponent(i);
    if(w.getID().equals(w_id)) return w;
    if(w instanceof JXTcontainer){
     JXTcontainer cont = (JXTcontainer)w;
     Widget ret = cont.getWidget(w_id);
     if(ret != null) return ret;
    }
  }
  }
return null;
}



/**
 * This method returns JXTtabbedPane's scroll
 * @return boolean scroll - JXTtabbedPane's size is fixed
 */
public boolean isScrollable(){
 return scroll;
}

/**
* This method returns JXTtabbedPane's constraints
*@return Object - constraints
*/
public Object getConstraints(){
   return constraints;
}

public void setConstraints(Object c){
  // null stands for default GridBagConstraints.
  if( c == null ) {
    constraints = new GridBagConstraints();
    } else{
     constraints = c;
  }
}

/**
* This method returns JXTtabbedPane's id. Calls by parent container
* @return String - JXTtabbedPane's id
*/
public String getID(){
 return id;
}
/**
* Returns JXTtabbedPane's parent container
* @return Container - JXTtabbedPane's parent container
*/
public JXTcontainer getParentContainer(){
 return parent;
}

public Widget clone(int batchHeight, int batchCount){
  return null;
}

public JXTwindow getWindow(){
 return parent.getWindow();
}


public int getFocusPosition(){
 return -2;
}
public void setFocusPosition(int position){
 
}
public void invalidInput(InvalidDataException ex){
  
}

/**
 * Returns the live map, not a copy; changes to it affect what recover() reapplies.
 */
public Properties getProperties(){
  return properties;
}

public String getProperty(String property){
   return properties.getProperty(property);
}

public String getProperty(String property, String def){
   return properties.getProperty(property, def);
}

public void setProperty(String property, String value){
   properties.setProperty(property, value);
}

public JXTobject getData(){
 return null;
}
public void setType(Identity identity, JXTtype type) {
   for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      if (c instanceof DataProcessor) ((DataProcessor)c).setType(identity, type);
   }
}
 public JXTtype getType_2() {
   return null;
}

public boolean isSlaveForm() {
   return isSlaveForm;
}

public boolean setLocalFile(LocalFile localFile) {
   boolean ret = false;
   // All widgets are offered the file without stopping early. The result is true if any accepted.
   for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      if (c instanceof Widget) {
         Widget w = (Widget)c;
         if (w.setLocalFile(localFile)) ret = true;
      }
   }
   return ret;
}
//----------------------------------------------------------------------   

/**
 * Prevents selecting a disabled tab by returning to the previously selected one
 */
public class TabChangeListener implements ChangeListener{
 private JTabbedPane tpane;
 /**
  * Starts at 0, so selecting a disabled tab before any enabled one was chosen falls back to tab 0.
  */
 private int prevInd = 0;
 public void stateChanged(ChangeEvent evt){
   tpane = (JTabbedPane)JXTtabbedPane.this;
   int ind = tpane.getSelectedIndex();
   // no tab is selected (e.g. the last tab was removed)
   if(ind < 0) return;
   Component tab = tpane.getComponentAt(ind);
   // Selecting the index that is already selected fires no event. Reverting to prevInd triggers
   // one nested stateChanged for prevInd, and that call stops there because it reselects the same
   // index.
   if(tab.isEnabled()) {
     tpane.setSelectedIndex(ind);
     prevInd = ind;
   } else {
     tpane.setSelectedIndex(prevInd);
   }
 }
}
}//class JXTtabbedPane
