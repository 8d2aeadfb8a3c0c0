/*
 * A monospaced password field built from an XML element. setAnswer applies permanent properties,
 * which it merges into the stored map, and disposable ones, which recover undoes on the next
 * newAnswer. It then sizes the columns from max when the layout does not stretch the field.
 * setProperties sets the column count, an input verifier built from min, a string document built
 * from max, and the echo character. collect checks the input through that verifier and writes the
 * password as text under the query or source path; no data object is kept, so setData does nothing
 * and getData returns null.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.edit.JXTinputVerifier;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTpassword extends JPasswordField
        implements EditWidget, DataProcessor, JXTMenuContainer, Cloneable, FocusListener {
    /**
     * Property key whose first character, when the value is non-empty, becomes the echo character.
     */
    public static final String ECHO_PROPERTY = "echo";

    private String id;
    private JXTcontainer parent;
    private Object constraints;
    private Properties properties = new Properties();
    private boolean dispose;
    private Set recoverKeys;
    private boolean mask;
    /**
     * Starts true; with mask it decides whether MODE_CHANGED collection skips this field.
     */
    private boolean changed = true;
    private int focus;
    /**
     * Border from creation, restored when the error flag clears; errorBorder replaces it while
     * input is invalid.
     */
    private Border originBorder;
    private Border errorBorder;
    JXTtype type;
    JXTpopupMenu popupMenu;
    JMenuItem contextItem1;
    JMenuItem contextItem2;
    JMenuItem contextItem3;
    Element element;
    boolean isSlaveForm;

    public JXTpassword(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
        this.parent = parent;
        this.element = element;
        this.isSlaveForm = isSlaveForm;

        id = element.getAttribute("id");
        try {
            // A missing or non-numeric focus attribute makes parseInt fail and leaves focus at -1.
            this.focus = Integer.parseInt(element.getAttribute("focus"));
        } catch (NumberFormatException ne) {
            this.focus = -1;
        }

        init();
    }

    void init() {
        Font mono = new Font("Monospaced", Font.PLAIN, 12);
        setFont(mono);
        // Captured before any error border is set, so setErrorBorder(false) can return to it.
        originBorder = getBorder();
        errorBorder = InterfaceUtils.getErrorBorder();
        addMouseListener(new MouseClickAction(this));
        addFocusListener(this);

        // The popup reads the parent's window, so parent must already be set.
        popupMenu = new JXTpopupMenu(this);
        contextItem1 = new JMenuItem("password context menu 1");
        contextItem2 = new JMenuItem("password context menu 2");
        contextItem3 = new JMenuItem("password context menu 3");
        popupMenu.add(contextItem1);
        popupMenu.add(contextItem2);
        popupMenu.add(contextItem3);
        popupMenu.addSeparator();
    }

    //FocusListener
    public void focusGained(FocusEvent fe) {
        parent.send(this, "focusGained");
    }

    //FocusListener
    public void focusLost(FocusEvent fe) {
        // Nothing is committed here; collect reads the value straight from the field.
        parent.send(this, "focusLost");
    }

    /**
     * constraints must be set before the first call, because a missing col is filled from the grid
     * width. That fill writes into the passed map itself, so it reaches the stored map when
     * recover passes it.
     */
    public void setProperties(Properties properties, Set keys) {
        GridBagConstraints c;
        String prop;
        if (properties.getProperty("col") == null) {
            c = (GridBagConstraints) constraints;
            properties.setProperty("col", Integer.toString(c.gridwidth));
        }

        // !регистро-зависимы
        InterfaceUtils.setCommonProperties(this, properties, keys);

        // max defaults to unlimited and min to 0. Each is read from the argument when its key is in
        // keys, otherwise from the stored properties, and an unparsable value keeps the default.
        int max = Integer.MAX_VALUE, min = 0, col = 1;
        if (keys.contains("max") || getProperty("max") != null) {
            prop = keys.contains("max") ? properties.getProperty("max") : getProperty("max");
            if (prop != null) {
                try {
                    max = Integer.parseInt(prop);
                } catch (NumberFormatException ne) {
                }
            }
        }
        if (keys.contains("min") || getProperty("min") != null) {
            prop = keys.contains("min") ? properties.getProperty("min") : getProperty("min");
            if (prop != null) {
                try {
                    min = Integer.parseInt(prop);
                } catch (NumberFormatException ne) {
                }
            }
        }

        // The col read here is the given one or the grid width filled in above, plus one; for
        // example gridwidth 3 gives 4 columns, and an unparsable value gives 1.
        String colString = properties.getProperty("col");
        if (colString != null) {
            try {
                col = Integer.parseInt(properties.getProperty("col")) + 1;
            } catch (NumberFormatException ne) {
                col = 1;
            }
        } else {
            col = max;
        }

        if (col != Integer.MAX_VALUE) {
            setColumns(col);
        }
        // The verifier and document are rebuilt on every call, even when keys names neither min
        // nor max.
        setInputVerifier(new JXTinputVerifier(min));
        setDocument(InterfaceUtils.createDocument("string", max));

        // An empty echo value leaves the current echo character unchanged.
        if (properties.getProperty(ECHO_PROPERTY) != null && properties.getProperty(ECHO_PROPERTY).length() > 0) {
            setEchoChar(properties.getProperty(ECHO_PROPERTY).charAt(0));
        }

    }

    public void newAnswer() {
        if (dispose) {
            recover();
        }
    }

    public void setAnswer(Answer answer) {
        Hashtable propertiesMap = answer.getPropertiesMap();
        if (propertiesMap.size() != 0) {
            Properties dyn = (Properties) propertiesMap.get(id);
            if (dyn != null) {
                // Permanent properties for this id are applied and merged into the stored map.
                setProperties(dyn, dyn.keySet());
                //Property map update
                properties.putAll(dyn);
            }

        }

        Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
        if (disposablePropertiesMap.size() != 0) {
            Properties dyn = (Properties) disposablePropertiesMap.get(id);
            if (dyn != null) {
                // Disposable properties are applied but not stored; their keys let recover restore
                // the stored values.
                recoverKeys = dyn.keySet();
                setProperties(dyn, recoverKeys);
                dispose = true;
            }

        }

        popupMenu.setAnswer(answer);

        // -1 marks an unset or unparsable max.
        int max = -1;
        String prop = properties.getProperty("max");
        if (prop != null) {
            try {
                max = Integer.parseInt(prop);
            } catch (NumberFormatException ne) {
            }
        }

        GridBagConstraints c = (GridBagConstraints) constraints;
        // Sizing happens only when the constraints do not stretch the field, and it overrides the
        // column count from setProperties. For example max 8 gives 9 columns, and no max with
        // gridwidth 2 gives 3.
        if (c.fill == GridBagConstraints.NONE) {
            if (max == -1) {
                max = c.gridwidth;
            }
            setColumns(max + 1);
        }

    }

    public void recover() {
        setProperties(properties, recoverKeys);
        dispose = false;
    }

    //DataProcessor
    public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param)
            throws InvalidDataException {
        // Clear, changed and list modes filter as in the other collectors, before any validation.
        if (mode == InterfaceUtils.MODE_CLEAR && isEditable()) {
            setText("");
            return;
        } else if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask) {
            return;
        } else if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(this.getID())) {
            return;
        }

        // Assumes setProperties has installed a JXTinputVerifier; a rejected input throws to the
        // caller with the verifier's message.
        JXTinputVerifier iv = (JXTinputVerifier) getInputVerifier();
        if (!iv.shouldYieldFocus(this)) {
            throw new InvalidDataException(this, iv.getMessage(), "Ошибка");
        }

        String root;
        if (isQuery) {
            root = properties.getProperty("query", id);
        } else {
            root = properties.getProperty("source", id);
        }

        Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
        // getPassword returns a char array, copied into a String for the text node.
        Text text = doc.createTextNode(new String(getPassword()));
        el.appendChild(text);

    }

    //DataProcessor
    public void updateData(JXTobject data) {
        setData(data);
    }

    //DataProcessor
    public void setData(JXTobject data) {
    }

    //DataProcessor
    public JXTobject getData() {
        return null;
    }

    //DataProcessor
    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public boolean isScrollable() {
        return false;
    }

    public Object getConstraints() {
        return constraints;
    }

    public void setConstraints(Object c) {
        if (c == null) {
            constraints = new GridBagConstraints();
        } else {
            constraints = c;
        }
    }

    public String getID() {
        return id;
    }

    public JXTcontainer getParentContainer() {
        return parent;
    }

    //EditWidget
    public void invalidInput(InvalidDataException ide) {
    }

    //EditWidget
    public void setErrorBorder(boolean isError) {
        // Swaps borders only when the current one differs, so repeated calls leave the border
        // alone.
        if (isError) {
            if (getBorder() != errorBorder) {
                setBorder(errorBorder);
            }
        } else {
            if (getBorder() != originBorder) {
                setBorder(originBorder);
            }
        }
    }

    /**
     * Copies the field for one batch row: id gets "@" and the batch index, properties and
     * constraints are copied, and gridy grows by batchHeight per batch, so gridy 1, batchHeight 2
     * and batchCount 3 give 7.
     */
    public Widget clone(int batchHeight, int batchCount) {
        try {
            JXTpassword cloned = (JXTpassword) super.clone();
            cloned.id = id + "@" + batchCount;
            cloned.properties = (Properties) properties.clone();
            cloned.constraints = ((GridBagConstraints) constraints).clone();
            ((GridBagConstraints) cloned.constraints).gridy =
                    batchHeight * batchCount + ((GridBagConstraints) constraints).gridy;
            return cloned;
        } catch (CloneNotSupportedException ce) {
            // Cannot happen: the class is Cloneable
            return null;
        }
    }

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

    //JXTMenuContainer
    public JXTpopupMenu getPopupMenu() {
        return popupMenu;
    }

    //JXTMenuContainer
    public void addMenuItem(JMenuItem item) {
        popupMenu.add(item);
    }

    //JXTMenuContainer
    public JToolBar getToolBar() {
        return null;
    }

    //JXTMenuContainer
    public void showPopupMenu(int x, int y) {
        popupMenu.show(this, x, y);
    }

    public void setType(Identity owner, JXTtype type) {
        this.type = type;
    }

    public JXTtype getType_2() {
        return type;
    }

    public boolean isSlaveForm() {
        return isSlaveForm;
    }

    public boolean setLocalFile(LocalFile localFile) {
        // Only the popup can take a local file, since this widget has no data link.
        if (popupMenu.setLocalFile(localFile)) {
            return true;
        }

        return false;
    }
}
