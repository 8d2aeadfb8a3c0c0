/*
 * Holds two child components in a Swing split pane built from an XML element, and registers itself
 * in SharedObjectFactory under "splitPane". Answers, data updates, types, collection and local
 * files are passed on to the children that implement the matching interface. Upward calls go to
 * the parent container. setProperties sets the orientation from the "split" property.
 * hidePanel(String) records which side to hide; hidePanel() then swaps that side for a blank label
 * and publishes the removed component as "slaveForm", and setPanel and getPanel work on that same
 * side afterwards.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTsplitPane extends JSplitPane
  implements JXTcontainer, DataProcessor {

  public static final String PROPERTY_SPLIT = "split";
  public static final String PROPERTY_HIDE_PANEL = "hidePanel";

  /**
   * Values are JSplitPane orientation constants: "vertical" maps to HORIZONTAL_SPLIT (1), with
   * side-by-side panes and a vertical divider, and "horizontal" maps to VERTICAL_SPLIT (0), with
   * stacked panes.
   */
  private static HashMap splitDirections = new HashMap();

  static {
    splitDirections.put("vertical", new Integer(1));
    splitDirections.put("horizontal", new Integer(0));
  }

  /**
   * Both "left" and "top" map to the first component (0), and both "right" and "bottom" map to the
   * second (1).
   */
  private static HashMap panelPosition = new HashMap();
  static {
    panelPosition.put("left", new Integer(0));
    panelPosition.put("top", new Integer(0));
    panelPosition.put("right", new Integer(1));
    panelPosition.put("bottom", new Integer(1));
  }

  private String id;

  private JXTcontainer parent;
  private Properties properties;
  private Hashtable allProperties;
  private Object constraints; 
  private boolean dispose;
  private Set recoverKeys; 
  private ListData listData;
  private boolean scroll;
  private boolean mask;
  private boolean changed;
  private JXTwindow window;
  private boolean changeLayoutEnable;
  /**
   * Stays -1 until hidePanel receives a known position; setPanel and getPanel treat any value not
   * above 0, including -1, as the left or top side.
   */
  private int hidePanelPosition = -1;
  private Element xmlElement;

  boolean isSlaveForm;

  public JXTsplitPane(JXTcontainer parent, Element element,
    Hashtable originPropertiesMap, boolean isSlaveForm) {
    // Starts as a horizontal split, which setProperties keeps unless a split property is given.
    super(1);

    this.parent = parent;
    properties = new Properties();
    xmlElement = element;

    this.isSlaveForm = isSlaveForm;

    changeLayoutEnable = false;

    allProperties = originPropertiesMap;
    window = parent.getWindow();
    id = element.getAttribute("id");
    scroll = JXT.getBoolean(element.getAttribute("scroll"));
    setOneTouchExpandable(true);

    // Publishes this instance to SharedObjectFactory under the fixed key "splitPane".
    SharedObjectFactory.addObject("splitPane", this);
  }

  /**
   * Undoes this pane's own disposable properties first, then passes the call down to each child
   * Widget.
   */
  public void newAnswer() {
    if (dispose) recover();
    // The split pane's component list also holds the divider added by the look and feel, so only
    // Widget children are called.
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof Widget) {
        Widget widget = (Widget)component;
        widget.newAnswer();
      }
    }
  }

  /**
   * As in the other widgets, dynamic properties are applied and kept, while disposable ones are
   * applied and marked for recover.
   */
  public void setAnswer(Answer answer) {
    Hashtable propertiesMap = answer.getPropertiesMap();
    if (propertiesMap.size() != 0) {
      Properties dynamicProperties = (Properties)propertiesMap.get(id);
      if (dynamicProperties != null) {
        setProperties(dynamicProperties, dynamicProperties.keySet());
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

    // Children get the answer only after this pane's own properties have been applied.
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof Widget) {
        Widget widget = (Widget)component;
        widget.setAnswer(answer);
      }
    }
  }

  public void updateData(JXTobject data) {
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof DataProcessor) {
        ((DataProcessor)component).updateData(data);
      }
    }
  }

  public void setData(JXTobject obj) {
    // split pane does not have data
  }

  public JXTobject getData() {
    return null;
  }

  public void setProperties(Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(this, properties, keys);

    // SPLIT
    int direction = keys.contains(PROPERTY_SPLIT) ? 1 : getOrientation();
    // The "split" value is read from properties even when it is not among keys; for example
    // "Horizontal" lowercases to "horizontal" and gives 0, while an unknown value such as
    // "diagonal" leaves 1 if keys contains "split", and otherwise the current orientation.
    if (properties.get(PROPERTY_SPLIT) != null) {
      // Lowercasing lets "Vertical" and "vertical" both match the map.
      String splitDirection = properties.getProperty(PROPERTY_SPLIT).toLowerCase();
      if (splitDirections.get(splitDirection) != null) {
        direction = ((Integer)splitDirections.get(splitDirection)).intValue();
      }
    }
    setOrientation(direction);
  }

  /** Прятание "мастер"-формы
    * @param panelPos : 'left'|'top'|'right'|'bottom'
    */
  public void hidePanel(String panelPos) {
    // A null or unknown name changes nothing and hides nothing.
    if (panelPos == null) return;
    String location = panelPos.toLowerCase();
    if (panelPosition.get(location) != null) {
      hidePanelPosition = ((Integer)panelPosition.get(location)).intValue();
      hidePanel();
    }
  }

  /** Прятание "мастер"-формы
    */
  public void hidePanel() {
    // With no recorded position nothing happens; otherwise both panels' minimum sizes are frozen
    // to their current sizes before one of them is removed.
    if (hidePanelPosition < 0) return;
    if (hidePanelPosition > 0) {
      // hide right panel
      JComponent panel = (JComponent)getLeftComponent();
      panel.setMinimumSize(panel.getSize());
      panel = (JComponent)getRightComponent();
      panel.setMinimumSize(panel.getSize());
      // The removed right component is stored under "slaveForm" and replaced by a blank label,
      // which getWidget and the other loops skip because it is not a Widget.
      SharedObjectFactory.addObject("slaveForm", getRightComponent());
      setRightComponent( new JLabel(" "));
    } else {
      JComponent panel = (JComponent)getRightComponent();
      panel.setMinimumSize(panel.getSize());
      panel = (JComponent)getLeftComponent();
      panel.setMinimumSize(panel.getSize());
      SharedObjectFactory.addObject("slaveForm", getLeftComponent());
      setLeftComponent( new JLabel(" "));
    }
    // Revalidation re-lays out the pane after a side has been swapped.
    revalidate();
  }

  /** Установить данную форму в основное окно
    */
  public void setPanel(Component comp) {
    // The component goes on the side hidden last; before any hide, it goes left.
    if (hidePanelPosition > 0) {
      setRightComponent(comp);
    } else {
      setLeftComponent(comp);
    }
    revalidate();
  }

  /** Получить форму, установленную на месте спрятанной
    */
  public Component getPanel() {
    if (hidePanelPosition > 0) {
      return getRightComponent();
    } else {
      return getLeftComponent();
    }
  }

  public Element getXMLElement() {
    return xmlElement;
  }

  public void recover() {
    setProperties(properties, recoverKeys);
    dispose = false;
  }

  public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param)
    throws InvalidDataException {

    // With a "query" property, the children's data is nested under a new element at that path;
    // otherwise it goes directly under ascend.
    String queryProperty = properties.getProperty("query");
    if (queryProperty != null) {
      Element queryElement = InterfaceUtils.createElement(doc, ascend, new Path(queryProperty));
      ascend = queryElement;
    }
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof DataProcessor) {
        ((DataProcessor)component).collect(doc, ascend, mode, isQuery, widgetList, param);
      }
    }
  }

  public void addDataFile(Identity identity, boolean immediately) {
    parent.addDataFile(identity, immediately);
  }

  public DataList getDataList() {
    return parent.getDataList();
  }

  public boolean isChangeLayoutEnabled() {
    return false;
  }

  public void send(String actionName, String modeName, String query, String list, String param) {
    parent.send(actionName, modeName, query, list, param);
  }

  public void send(Widget source, String propertyName) {
    parent.send(source, propertyName);
  }

  /**
   * Searches the children depth-first and returns the first Widget with a matching id; this pane's
   * own id is not compared, and null means no match.
   */
  public Widget getWidget(String id) {
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof Widget) {
        Widget widget = (Widget)component;
        if (widget.getID().equals(id)) {
          return widget;
        } else if (widget instanceof JXTcontainer) {
          JXTcontainer container = (JXTcontainer)widget;
          Widget ret = container.getWidget(id);
          if (ret != null) {
            return ret;
          }
        }
      }
    }
    return null;
  }

  public boolean isScrollable() {
    return scroll;
  }

  public Object getConstraints() {
    return constraints;
  }

  public void setConstraints(Object c) {
    // Stored as given, including null.
    constraints = c;
  }

  public String getID() {
    return id;
  }

  public JXTcontainer getParentContainer() {
    return this.parent;
  }

  public Widget clone(int batchHeight, int batchCount) {
    // not implemented
    return null;
  }

  public JXTwindow getWindow() {
    return parent.getWindow();
  }

  public int getFocusPosition() {
    // A fixed -2 instead of a stored position; setFocusPosition ignores its argument.
    return -2;
  }

  public void setFocusPosition(int focus) {
    // ignored
  }

  public void invalidInput(InvalidDataException e) {
    // nothing to do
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

  public int getHidePanelPosition() {
    return hidePanelPosition;
  }

  public void setType(Identity identity, JXTtype type) {
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof DataProcessor) {
        ((DataProcessor)component).setType(identity, type);
      }
    }
  }

  public JXTtype getType_2() {
    return null;
  }

  public boolean isSlaveForm()
  {
    return isSlaveForm;
  }

  /**
   * Every child Widget is offered the file, with no early exit; the result is true if at least one
   * child accepts it.
   */
  public boolean setLocalFile(LocalFile localFile) {
    boolean ret = false;
    for (int i = 0; i < getComponentCount(); i++) {
      Component component = getComponent(i);
      if (component instanceof Widget &&
          ((Widget)component).setLocalFile(localFile)) {
        ret = true;
      }
    }
    return ret;
  }

} // class JXTsplitPane
