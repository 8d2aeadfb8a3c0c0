/*
 * A monospaced multi-line text widget, built from an XML element, whose text mirrors one field of
 * a JXTobject. Server answers arrive through setAnswer. It merges permanent properties into the
 * stored map and applies one-shot (disposable) properties until newAnswer calls recover. It then
 * resizes the area and passes new data from the DataLink to setData. Edits flow back when focus is
 * lost or getData runs: commit writes the text into the field named first by the show pattern, and
 * collect appends the text as a node under the query or source path.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.ListPattern;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * Cloneable lets clone copy the widget for batch rows; only id, properties and constraints are
 * separated in the copy.
 */
public class JXTmultiline extends JTextArea
        implements EditWidget, DataProcessor, JXTMenuContainer, Cloneable, FocusListener {
    private String id;
    private JXTcontainer parent;
    private Object constraints;
    private Properties properties = new Properties();
    /**
     * Set while disposable properties from the latest answer are applied; newAnswer checks it to
     * restore the stored values first.
     */
    private boolean dispose;
    /**
     * Keys of the last disposable set; recover reapplies stored values for just these keys.
     */
    private Set recoverKeys;
    /**
     * When true, MODE_CHANGED collection includes this widget even if it is unchanged.
     */
    private boolean mask;
    private boolean scroll;
    /**
     * Starts true; together with mask it decides whether MODE_CHANGED collection skips the widget.
     */
    private boolean changed = true;
    private int focus;
    JXTtype type;
    DataLink dataLink;
    JXTobject data;
    JXTpopupMenu popupMenu;
    JMenuItem contextItem1;
    JMenuItem contextItem2;
    JMenuItem contextItem3;
    Element element;
    /**
     * Chooses how data is rendered as text, and its first field receives committed text.
     */
    ListPattern showPattern;
    boolean isSlaveForm;

    public JXTmultiline(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
        this.parent = parent;
        this.element = element;
        this.isSlaveForm = isSlaveForm;
        id = element.getAttribute("id");
        scroll = JXT.getBoolean(element.getAttribute("scroll"));
        try {
            // A missing or non-numeric focus attribute makes parseInt fail and leaves focus at -1.
            this.focus = Integer.parseInt(element.getAttribute("focus"));
        } catch (NumberFormatException ne) {
            focus = -1;
        }

        // Runs after id and parent are set, because init builds the initial field from id and the
        // popup reads the parent's window.
        init();
    }

    void init() {
        Font mono = new Font("Monospaced", Font.PLAIN, 12);
        setFont(mono);
        addMouseListener(new MouseClickAction(this));
        addFocusListener(this);
        try {
            // Starts with an empty string field under this widget's id, so commit has a target
            // before any answer brings data; a ParseException here is swallowed and data stays
            // null.
            data = new JXTfield(id, new JXTvalue("", JXTvalue.STRING, ""));
        } catch (ParseException pe) {
        }

        popupMenu = new JXTpopupMenu(this);
        contextItem1 = new JMenuItem("multiline context menu 1");
        contextItem2 = new JMenuItem("multiline context menu 2");
        contextItem3 = new JMenuItem("multiline context menu 3");
        popupMenu.add(contextItem1);
        popupMenu.add(contextItem2);
        popupMenu.add(contextItem3);
        popupMenu.addSeparator();

        // properties is still empty here, so this yields the default pattern "name" until
        // setProperties or setAnswer replaces it.
        showPattern = new ListPattern(getProperty("show", "name"));
    }

    //FocusListener
    public void focusGained(FocusEvent fe) {
        // Passes this widget and the property name to the parent container, which handles any
        // action.
        parent.send(this, "focusGained");
    }

    //FocusListener
    public void focusLost(FocusEvent fe) {
        parent.send(this, "focusLost");
        try {
            // Writes the edited text back into data each time focus leaves; a parse failure is
            // only logged.
            commit();
        } catch (ParseException pe) {
            System.err.println(pe);
        }
    }

    /**
     * Applies only the given keys from the given map, so callers pass either an answer's new set
     * or the stored map with recoverKeys.
     */
    public void setProperties(Properties properties, Set keys) {
        // !регистро-зависимы
        InterfaceUtils.setCommonProperties(this, properties, keys);

        if (keys.contains("show")) {
            // Rebuilds the pattern that drives both display and commit.
            showPattern = new ListPattern(properties.getProperty("show", "name"));
        }
        if (keys.contains("type")) {
            setDocument(InterfaceUtils.createDocument(properties.getProperty("type"), -1));
        }

        int col = -1;
        int row = -1;
        try {
            // Both are parsed in one try, so a missing or bad col also leaves row at -1; they are
            // read whether or not keys names them. For example col 9 and row 3 give 10 columns and
            // 4 rows.
            col = Integer.parseInt(properties.getProperty("col"));
            row = Integer.parseInt(properties.getProperty("row"));
        } catch (NumberFormatException ne) {
        }
        if (col != -1) {
            setColumns(col + 1);
        }
        if (row != -1) {
            setRows(row + 1);
        }
    }

    /**
     * If the last answer applied disposable properties, restore the stored ones so they last for
     * one answer only.
     */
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
                // Permanent properties for this id are applied and then merged into the stored
                // map, which recover and the sizing below read.
                setProperties(dyn, dyn.keySet());
                //Property map update
                properties.putAll(dyn);
            }
        }

        Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
        if (disposablePropertiesMap.size() != 0) {
            Properties dyn = (Properties) disposablePropertiesMap.get(id);
            if (dyn != null) {
                // Disposable properties are applied but not stored; their keys are kept so recover
                // can put the stored values back.
                recoverKeys = dyn.keySet();
                setProperties(dyn, recoverKeys);
                dispose = true;
            }
        }

        // Lets the popup's own widgets see the same answer.
        popupMenu.setAnswer(answer);

        // Zero means unset here, so an unparsable value behaves like a missing key.
        int col = 0, row = 0;
        String colProperty = properties.getProperty("col");
        if (colProperty != null) {
            try {
                col = Integer.parseInt(colProperty);
            } catch (NumberFormatException ne) {
            }
        }
        String rowProperty = properties.getProperty("row");
        if (rowProperty != null) {
            try {
                row = Integer.parseInt(rowProperty);
            } catch (NumberFormatException ne) {
            }
        }
        // Reads the merged map, so sizing is redone on every answer, even one carrying no sizes.
        // Both values must be nonzero. For example, "col" 10 and "row" 5 give 11 columns and 6
        // rows.
        if ((colProperty != null || rowProperty != null) && col != 0 && row != 0) {
            setColumns(col + 1);
            setRows(row + 1);
        }

        //Set data link
        try {
            // Each answer builds a new DataLink from the previous one; on failure the old link is
            // kept and data is not updated.
            dataLink = new DataLink(this, dataLink, answer);
        } catch (DataLinkException dle) {
            System.err.println(dle.getMessage());
            return;
        }
        // Only a ready link with new data replaces the shown text, so answers without data keep
        // the user's edits.
        if (dataLink.ready() && dataLink.newData()) {
            setData(dataLink.getData());
        }
    }

    //DataProcessor
    public void setData(JXTobject data) {
        // A null argument keeps both the current data and text.
        if (data == null) {
            return;
        }
        this.data = data;
        this.getProperty("pattern", "");
        // Text is rendered through showPattern, the same pattern commit uses to pick the field.
        this.setText(data.toString(showPattern));

    }

    //DataProcessor
    public JXTobject getData() {

        try {
            // Commits first so the returned object holds the text as it is now, not as of the last
            // focus loss.
            commit();
        } catch (ParseException pe) {
            System.err.println(pe);
        }

        return data;
    }

    /**
     * Wraps the text as a STRING value checked against the pattern property and stores it in
     * showPattern's first field; throws ParseException when it does not parse, and data must be
     * non-null.
     */
    public void commit() throws ParseException {
        String pattern = this.getProperty("pattern", "");
        JXTvalue v = new JXTvalue(this.getText(), JXTvalue.STRING, pattern);
        data.setValue(showPattern.getFirstField(), v);
    }
    //DataProcessor
    public void updateData(JXTobject data) {
        setData(data);
    }

    public void recover() {
        // Restores stored values for the keys the disposable set touched, then clears the flag so
        // newAnswer does nothing until another disposable set arrives.
        setProperties(properties, recoverKeys);
        dispose = false;
    }

    //DataProcessor
    public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) {
        // Checks run in order: clear mode empties editable text and stops; changed mode skips an
        // unchanged unmasked widget; list mode skips widgets not named in widgetList; a non-query
        // collect skips a local data link.
        if (mode == InterfaceUtils.MODE_CLEAR && isEditable()) {
            setText("");
            return;
        } else if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask) {
            return;
        } else if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(this.getID())) {
            return;
        } else if (!isQuery && dataLink != null && dataLink.isLocal()) {
            return;
        }

        String root;
        // Queries address the node by the query property, other sends by source; both fall back to
        // the id.
        if (isQuery) {
            root = properties.getProperty("query", id);
        } else {
            root = properties.getProperty("source", id);
        }

        // The current text, not the data object, becomes the content of the element built for the
        // root path under ascend.
        Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
        Text text = doc.createTextNode(this.getText());
        el.appendChild(text);
    }

    //DataProcessor
    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public boolean isScrollable() {
        return scroll;
    }

    public Object getConstraints() {
        return constraints;
    }

    public void setConstraints(Object c) {
        // A null argument installs default GridBag constraints, since clone casts this field to
        // GridBagConstraints.
        if (c == null) {
            constraints = new GridBagConstraints();
        } else {
            this.constraints = c;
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
    public void setErrorBorder(boolean b) {
    }

    /**
     * Copies the widget for one batch row: id gets "@" and the batch index, and the row moves down
     * by batchHeight per batch. For example gridy 2, batchHeight 3 and batchCount 4 give gridy 14.
     * The shallow copy shares the other fields, such as popupMenu and data.
     */
    public Widget clone(int batchHeight, int batchCount) {
        try {
            JXTmultiline cloned = (JXTmultiline) super.clone();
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

    public void setType(Identity owner, JXTtype type) {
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

    public JXTtype getType_2() {
        return type;
    }

    public boolean isSlaveForm() {
        return isSlaveForm;
    }

    /**
     * Offers the file to both the popup and the data link, even after one accepts it, and reports
     * whether either did.
     */
    public boolean setLocalFile(LocalFile localFile) {
        boolean ret = false;
        if (popupMenu.setLocalFile(localFile)) {
            ret = true;
        }
        if (dataLink != null && dataLink.setLocalFile(localFile)) {
            ret = true;
        }

        return ret;
    }
}
