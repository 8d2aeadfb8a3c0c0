/*
 * A panel that shows a colour as a bordered swatch beside a button that opens ColorChooserDialog.
 * Data arrives as a JXTfield whose value string InterfaceUtils.getColor parses into the swatch
 * background. collect reads the swatch background back and writes it as text under the query or
 * source path. setAnswer applies dynamic and one-shot properties, rebuilds the DataLink and hands
 * new data to setData. The colour lives only in colorValue and the swatch; the incoming object is
 * not kept.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTcolorChooser extends JPanel 
                             implements DataWidget, DataProcessor, ActionListener {

  /**
   * Button icon used when no "icon" property is given, both at construction and on every
   * setProperties call.
   */
  private static final String defaultIcon = "/icons/colorChooser.gif";
  
  private String id;
  private JXTcontainer parent;
  private Properties properties;  
  private Object constraints;
  
  private boolean dispose;
  private Set recoverKeys;
  private boolean scroll, mask;
  /**
   * Set only when the dialog reports a change, and no method here resets it, so after the first
   * pick mode 2 keeps collecting this widget.
   */
  private boolean changed;
  private int focusPosition;
  private JButton chooserButton;

  private JLabel banner;
  /**
   * Colour last picked or loaded, and the initial colour handed to the dialog; it starts as GRAY.
   */
  private Color colorValue;
  private int focus;  

  private DataLink dataLink;

  private JXTtype type;
  private boolean isSlaveForm;
  
  public JXTcolorChooser(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
    super(new GridBagLayout());
    this.parent = parent;
    properties = new Properties();
    this.isSlaveForm = isSlaveForm;
    id = element.getAttribute("id");
    scroll = JXT.getBoolean(element.getAttribute("scroll"));
    try {
      focus = Integer.parseInt(element.getAttribute("focus"));
    }
    catch (NumberFormatException e) {
      focus = -1;
    }
    
    properties = new Properties();
    banner = new JLabel();
    banner.setOpaque(true);
    // The swatch is opaque so its background shows; it is 50x20 with a black border, and the
    // button is 20x20.
    chooserButton = new JButton(InterfaceUtils.createImageIcon(defaultIcon, "Calls Color chooser"));
    chooserButton.setPreferredSize(new Dimension(20, 20));
    colorValue = Color.GRAY;
    banner.setBackground(colorValue);
    banner.setBorder(new LineBorder(Color.BLACK, 1));
    banner.setPreferredSize(new Dimension(50, 20));
    add(banner);
    add(chooserButton);
    
    // обработка события кнопки
    chooserButton.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    JButton button = (JButton)e.getSource();
    InterfaceUtils.getParentWindow(parent).getWindow().getMainWindow();
    ColorChooserDialog dialog = new ColorChooserDialog(this, colorValue);
    // Placed at the button only when it is showing, because getLocationOnScreen throws for a
    // component that is not on screen.
    if (button.isShowing()) dialog.setLocation(button.getLocationOnScreen());
    dialog.show();
    // Colour and swatch change, and the chooser counts as changed for mode 2, only when the dialog
    // reports a change. Cancelling leaves both as they were.
    if (dialog.isChanged()) {
      changed = true;
      colorValue = dialog.getNewColor();
      banner.setBackground(dialog.getNewColor());
    }
  }

  // //
  // DataProcessor
  // //

  public void newAnswer() {
    if (dispose)
      recover();
  }
  
  /**
   * Follows the same order as the checkbox: dynamic properties merged for good, one-shot ones
   * applied and their keys kept, then a new DataLink; a DataLinkException ends the call before
   * setData.
   */
  public void setAnswer(Answer answer) {
    Hashtable propertiesMap = answer.getPropertiesMap();
    if (propertiesMap.size() != 0) {
      Properties dynamicProperties = (Properties) propertiesMap.get(id);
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
  
  public void updateData(JXTobject data) {
    setData(data);
  }
  
  /**
   * Objects other than JXTfield are ignored. If the string does not parse, colorValue becomes null
   * but the swatch keeps its old colour, and since collect reads the swatch, that old colour is
   * what gets collected.
   */
  public void setData(JXTobject object) {
    if (object == null || !(object instanceof JXTfield))
      return;
    String value = ((JXTfield)object).getValue().toString();
    colorValue = InterfaceUtils.getColor(value);
    if (colorValue != null)
      banner.setBackground(colorValue);
  }
  
  public JXTobject getData() {
    return null;
  }
 
  /**
   * Common properties go to the swatch label, not the panel. col sets the swatch width in pixels
   * at a fixed height of 20 and must be integer text; col=80 gives 80x20. editable is false for
   * any text other than "true" in any case, and then the button is disabled.
   */
  public void setProperties(Properties properties, Set keys) {
    InterfaceUtils.setCommonProperties(banner, properties, keys);
    String iconFile = properties.get("icon") != null ? (String)properties.get("icon") : defaultIcon;
    chooserButton.setIcon(InterfaceUtils.createImageIcon(iconFile, "Calls Color Chooser"));
    if (properties.getProperty("col") != null)
      banner.setPreferredSize(new Dimension(new Integer(properties.getProperty("col")).intValue(), 20));
    if (properties.getProperty("editable") != null) {
      boolean editable = new Boolean(properties.getProperty("editable")).booleanValue();
      chooserButton.setEnabled(editable);
    }
  }

  public void recover() {
    setProperties(properties, recoverKeys);
    dispose = false;
  }
  
  public void setMask(boolean value) {
    mask = value;
  }
  
  public void collect(Document doc, Element ascend, short mode, boolean isQuery, 
                      ArrayList widgetList, String param) throws InvalidDataException {
    // Mode 0 neither clears the colour nor emits anything.
    if (mode == InterfaceUtils.MODE_CLEAR) {
      return;
    }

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
    Text text = null;
    // The swatch background is the source of the emitted value, so whatever setData or the dialog
    // last painted is sent.
    String color = InterfaceUtils.colorToString(banner.getBackground());
    text = doc.createTextNode(color);
    el.appendChild(text);
  }

  //Widget
  public boolean isScrollable() {
    return scroll;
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

 
  public Widget clone(int batchHeight, int batchCount) {
    return null;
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
  
  public String getProperty(String key, String def) {
    return properties.getProperty(key, def);
  }
  
  public String getProperty(String key) {
    return properties.getProperty(key);
  }
  
  public void setProperty(String key, String value) {
    properties.setProperty(key, value);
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
   * Only the data link is offered the file, since this widget has no popup menu.
   */
  public boolean setLocalFile(LocalFile localFile) {
    if (dataLink != null && dataLink.setLocalFile(localFile))
      return true;
    return false;
  }
}
