package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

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
 * A single page of a JXTtabbedPane. setProperties casts the parent to JTabbedPane, so the parent
 * must be one. File, send and window requests are forwarded to that parent.
 */
public class JXTtab extends JPanel implements JXTcontainer, DataProcessor {
   public final static String PROPERTY_ENABLE = "enable";
   
   private String	 	  	id;
   private JXTcontainer parent;
   private Properties 	properties;
   private Object		    constraints;
   private boolean      dispose;
   private Set          recoverKeys;
   private ListData     listData;
   private boolean      scroll;
   private boolean      mask;
   private boolean      changed;
   private String       nextWidget;
   private String       previousWidget;
   private boolean      initial;
   private Element      xmlElement;
   boolean isSlaveForm;
   
/**
 * Tab constructor
 * @param JXTcontainer parent - JXTtab's parent container
 * @param Element element - Element, which describes created Tab
 * @param Hashtable originPropertiesMap - все свойства для всех компонентов формы
 */   
	public JXTtab(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
		 super();
       this.parent = parent;
       this.properties = new Properties();
       this.isSlaveForm = isSlaveForm;
       setEnabled(true);
       xmlElement=element;
       
		 // DOM getAttribute returns an empty string, not null, when the attribute is missing, so
		 // id is never null here.
		 id = element.getAttribute("id");
       scroll = JXT.getBoolean(element.getAttribute( "scroll"));
       addMouseListener(new MouseClickAction(this));

	}//constructor
/**
 * Processes new answer from server. Flush content of widget
 */
	public void newAnswer(){
  // Disposable values left by the previous answer are undone before the children are flushed. Each
  // answer therefore starts from the persistent properties.
  if ( dispose ) {
   recover();
   }

   for( int i=0; i < this.getComponentCount(); i++ ) {
      Component c = this.getComponent(i);
      if ( c instanceof Widget ) {
         Widget w = (Widget)c;
         w.newAnswer();
         }
      }//for
	}//newAnswer

public Element getXMLElement(){
 return xmlElement;
}


public void setAnswer(Answer answer){

Hashtable propertiesMap;
Properties prop;

propertiesMap = answer.getPropertiesMap();
   if ( propertiesMap.size() != 0 ) {
     Properties dynamicProperties = (Properties)propertiesMap.get(id);
         if ( dynamicProperties != null ) {
           // Dynamic properties are applied and then merged into the persistent set, so a later
           // recover() applies them again.
           setProperties(dynamicProperties, dynamicProperties.keySet());
           properties.putAll(dynamicProperties);
           } 
             //if ... 
          }
          //if...


propertiesMap = answer.getDisposablePropertiesMap();
// Disposable properties are applied after the dynamic ones and win for this answer. They are kept
// out of the persistent set, and only their key names are remembered for recover().
if ( propertiesMap.size() != 0 ) {
  prop = (Properties)propertiesMap.get(id);
      if ( prop != null ) {
        recoverKeys = prop.keySet();
        setProperties(prop,recoverKeys );
        dispose = true;
           } //if ...
     } //if ...

// Children receive the answer only after this tab's own properties are set.
for( int i=0; i < this.getComponentCount(); i++ ) {
      Component c = this.getComponent(i);
      if ( c instanceof Widget ) {
         Widget w = (Widget)c;
         w.setAnswer(answer);
         }// if...
      }//for
}//setAnswer

/**
* Recursively updates all DataProcessors  of the container
*/
public void updateData(JXTobject data){
  for( int i=0; i < this.getComponentCount(); i++ ) {
       Component c = this.getComponent(i);
       if ( c instanceof DataProcessor ) {
         ((DataProcessor)c).updateData(data);
         }
       }	
}

/**
* Passes the type to all DataProcessors of the container
*/
public void setType(Identity identity, JXTtype type) {
   for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      if (c instanceof DataProcessor) ((DataProcessor)c).setType(identity, type);
   }
}
    
//----------------------------------------------------------------------------
 public void setData(JXTobject data) { 
 }
//----------------------------------------------------------------------------

/**
* Updates properties of JXTtab
* @param Properties p - new properties of JXTtab
* @param Set set - a set of property names, reserved for Widget's inner usage
*/
public void setProperties(Properties p, Set set){
  InterfaceUtils.setCommonProperties(this, p, set);
  
  String enable;
  /* properties enable */
  setEnabled(true);
  if ( p.get(PROPERTY_ENABLE)!=null )  {
    enable = (( String)p.getProperty(PROPERTY_ENABLE)).trim();
    if ( "false".equalsIgnoreCase(enable) ) this.setEnabled(false);
    }
 int i;
 JTabbedPane tpane;
  // indexOfComponent returns -1 while the tab is not yet in the pane. Icon, tip and title are then
  // skipped here, and JXTtabbedPane.setTabProperties applies them instead.
  tpane = (JTabbedPane) parent;
  i = tpane.indexOfComponent(this);

if ( i > -1 ) {
  if ( p.get("icon")!=null ){
    tpane.setIconAt(i, InterfaceUtils.createImageIcon(p.getProperty("icon"), null));
  }
   if ( p.get("tip")!=null ){
    tpane.setToolTipTextAt(i, (String)p.get("tip"));
  }
   if ( p.get("title")!=null ){
    tpane.setTitleAt(i, (String)p.get("title"));
  }
 } //if
}

/**
* Разрешает изменение размеров компонентов формы JXT
*/
public boolean isChangeLayoutEnabled(){
 return true;
}

/**
* Восстанавливает значения временных свойств
*/
public void recover(){
   // Reapplies the persistent properties with the disposable key names. newAnswer calls this only
   // when dispose is set, and setAnswer assigns recoverKeys in the same step that sets dispose.
   setProperties(properties, recoverKeys);
 
   dispose = false;
}

public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) throws InvalidDataException {
   String query;
   // With a "query" path, the children's data is nested under the element built from it. Without
   // one, they write directly into ascend.
   query = properties.getProperty("query");
 if ( query!= null ) {
  Path path = new Path(query);
  Element e = InterfaceUtils.createElement(doc, ascend, path);
  ascend = e;   
 }

   for( int i=0; i < this.getComponentCount(); i++ ) {
       Component c = this.getComponent(i);
       if ( c instanceof DataProcessor ) { 
         DataProcessor w = (DataProcessor)c;
         w.collect(doc, ascend, mode, isQuery, widgetList, param);
       }
   }

}//collect

/**
* Passes the data file to the parent container
*@param Identity file */

public void addDataFile(Identity file, boolean bf){
  parent.addDataFile(file, bf);
}
/**
* This method returns JXTform's list of files
*@return DataList - Form's list of files
*/
public DataList getDataList(){
return parent.getDataList();
}
  
/**
* Passes the request to the parent container
*/
public void send(String name, String mode, String target, String action, String meth){
  parent.send(name, mode, target, action, meth);
}

public void send(Widget w, String eventName){
  parent.send(w, eventName);
}

/**
 * Возвращает виджет по id
 */
public Widget getWidget(String id_val){
  // Depth-first search over child widgets and nested containers. The first match wins, and this
  // tab's own id is not compared.
  for(int i = 0; i < getComponentCount(); i++){
   if(getComponent(i) instanceof Widget){
    Widget w = (Widget) getComponent(i);
    if(w.getID().equals(id_val)) return w;
    if(w instanceof JXTcontainer){
     JXTcontainer cont = (JXTcontainer)w;
     Widget ret = cont.getWidget(id_val);
      if(ret != null) return ret;
    }
   }
  }
  return null;
}

/**
 * Возвращает JXTwindow в котором создан Widget
 */
public JXTwindow getWindow(){
  return parent.getWindow();
}
/**
* This method returns Tab's constraints
*@return Object - constraints
*/
public Object getConstraints(){
   return constraints;
}

/**
*  Sets constraints; null means default GridBagConstraints
*  @param Object constraint - constraints to be set
*/
public void setConstraints(Object c){
  // null stands for default GridBagConstraints.
  if( c == null ) {
    constraints = new GridBagConstraints();
    } else{
     constraints = c;
  }
}

/**
* This method returns Tab's id. Calls by parent container
* @return String - JXTtab's id
*/
public String getID(){
 return id;
}

/**
* Returns Tab's parent container
* @return Container - Tab's parent container
*/
public JXTcontainer getParentContainer(){
 return parent;
}

public Widget clone(int batchHeight, int batchCount){
  return null;
}

public int getFocusPosition(){
 return -2;
}
public void setFocusPosition(int position){
 
}
public void invalidInput(InvalidDataException ex){
  
}


/** This method returns Tab's scroll
*@return boolean scroll - Tab's size  can be changed
*/
public boolean isScrollable(){
 return scroll;
}

/**
 * Returns the live map, not a copy, so changes to it are what recover() later reapplies.
 */
public Properties getProperties(){
  return this.properties;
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

public JXTtype getType_2() {
   return null;
}

public boolean isSlaveForm() {
   return isSlaveForm;
}

public boolean setLocalFile(LocalFile localFile) {
   boolean ret = false;
   // Every widget is offered the file, even after one has accepted it. The result is true if any
   // widget accepted.
   for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      if (c instanceof Widget) {
         Widget w = (Widget)c;
         if (w.setLocalFile(localFile)) ret = true;
      }
   }
   return ret;
}
}//class JXTtab
