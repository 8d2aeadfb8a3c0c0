/*
 * Implements a single-line, monospaced text field that works both as a form widget and as a table
 * cell editor. It is configured from an XML element or from a Properties set. Each server Answer
 * can add three things: permanent properties, one-shot properties that the next newAnswer undoes,
 * and data delivered through a DataLink. The shown text comes from a JXTobject through the show
 * pattern, and edits go back out through getData into that object or through collect as a text
 * node in an outgoing XML document. Document edits set a changed flag that setData clears, so
 * MODE_CHANGED collection sends only what the user typed.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.ListPattern;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.table.ColumnEditor;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTedit1 extends JTextField implements EditWidget, DataProcessor, JXTMenuContainer, Cloneable,
        ActionListener, DocumentListener, FocusListener, ColumnEditor {
    private String id;
    private JXTcontainer parent;
    private Object constraints;
    private Properties properties = new Properties();
    /**
     * Set when one-shot properties from an Answer have been applied; newAnswer then calls recover
     * to restore the permanent values.
     */
    private boolean dispose;
    /**
     * Keys of the last one-shot property set; recover reapplies the stored permanent properties
     * for exactly these keys.
     */
    private Set recoverKeys;
    /**
     * When true, MODE_CHANGED collection sends the text even if the user did not edit it.
     */
    private boolean mask;
    private boolean changed = false;
    /**
     * Focus position read from the focus attribute; -1 when the attribute is missing or not a
     * number.
     */
    private int focus;
    private Border originBorder;
    private Border errorBorder = InterfaceUtils.getErrorBorder();

    JXTtype type;
    DataLink dataLink;
    JXTobject data;
    JXTpopupMenu popupMenu;
    Element element;
    ListPattern showPattern;
    /**
     * Pixel width of the letter Ю in the 12-point monospaced font, measured in init.
     */
    int maxColumnWidth;
    boolean isSlaveForm;

    public JXTedit1(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
        this.parent = parent;
        this.element = element;
        this.isSlaveForm = isSlaveForm;
        id = element.getAttribute("id");
        try {
            focus = Integer.parseInt(element.getAttribute("focus"));
        } catch (NumberFormatException e) {
            focus = -1; // default
        }
        // The properties set is still empty here, so init builds the show pattern from the default
        // "name".
        init();
    }

    public JXTedit1(JXTcontainer parent, String id, Properties properties, int focus) {
        this.parent = parent;
        this.id = id;
        this.focus = focus;
        // Copied before init so that init already sees the "show" property; setProperties then
        // applies every key, including col and show.
        this.properties.putAll(properties);
        init();
        setProperties(properties, properties.keySet());
    }

    void init() {
        // Captured before any properties are applied, so setErrorBorder(false) returns to the
        // field's initial border.
        originBorder = getBorder();

        Font mono = new Font("Monospaced", Font.PLAIN, 12);
        this.setFont(mono);

        FontMetrics fm = this.getFontMetrics(mono);
        maxColumnWidth = fm.charWidth('Ю');

        addActionListener(this);
        addFocusListener(this);
        // Four columns until a "col" property overrides it.
        setColumns(4); // default
        getDocument().addDocumentListener(this);
        addMouseListener(new MouseClickAction(this));
        popupMenu = new JXTpopupMenu(this);
        showPattern = new ListPattern(getProperty("show", "name"));
    }

    /**
     * Pressing Enter moves focus to the next component.
     */
    public void actionPerformed(ActionEvent ae) {
        transferFocus();
    }

    public void changedUpdate(DocumentEvent de) {}

    /**
     * Every insertion or removal, including those caused by setText, marks the field as changed.
     */
    public void insertUpdate(DocumentEvent de) {
        changed = true;
    }

    public void removeUpdate(DocumentEvent de) {
        changed = true;
    }

    public void setProperties(Properties properties, Set keys) {
        InterfaceUtils.setCommonProperties(this, properties, keys);
        // An unparsable col value is ignored and the current column count stays.
        if (keys.contains("col")) {
            try {
                int col = Integer.parseInt(properties.getProperty("col"));
                setColumns(col);
            } catch (NumberFormatException e) {}
        }
        if (keys.contains("show")) {
            showPattern = new ListPattern(properties.getProperty("show", "name"));
        }
    }

    /**
     * Starts a new answer cycle: undoes pending one-shot properties and treats the current text as
     * unedited.
     */
    public void newAnswer() {
        if (dispose) {
            recover();
        }
        changed = false;
    }

    public void setAnswer(Answer answer) {
        // Динамические свойства на базе уникальных имен элемента
        Hashtable propertiesMap = answer.getPropertiesMap();
        if (propertiesMap.size() != 0) {
            // Dynamic properties are applied and merged into the permanent set, so later recover
            // calls restore these values.
            Properties dynamicProperties = (Properties) propertiesMap.get(id);
            if (dynamicProperties != null) {
                setProperties(dynamicProperties, dynamicProperties.keySet());
                properties.putAll(dynamicProperties);
            }
        }
        // Временные свойства
        Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
        if (disposablePropertiesMap.size() != 0) {
            Properties prop = (Properties) disposablePropertiesMap.get(id);
            if (prop != null) {
                // One-shot properties are applied but not stored in properties; recover later
                // reapplies the stored values for these keys.
                recoverKeys = prop.keySet();
                setProperties(prop, recoverKeys);
                dispose = true;
            }
        }

        popupMenu.setAnswer(answer);
        try {
            // The new DataLink is built from the previous one and this answer; on failure the
            // message is printed and no data is shown.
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

    public void setData(JXTobject obj) {
        if (obj == null) { // null -> неизвестное значение
            return;
        }
        setData(obj, showPattern);
    }

    public void setData(JXTobject obj, ListPattern pattern) {
        getProperty("type", "string");
        data = obj;
        // The unreal marker shows as an empty field instead of going through the pattern.
        if (data == JXTfield.unreal) {
            setText("");
        }
        else  {
            setText(data.toString(pattern));
        }
        // setText fires document events that set changed, so the flag is cleared afterwards; a
        // value loaded from the server does not count as user input.
        changed = false;
    }

    public JXTobject getData() {
        try {
            // The text is parsed into the value at the empty path of the current object; on a
            // ParseException that value keeps its previous content and the object is still
            // returned.
            data.getValue("").setEditValue(getText());
        } catch (ParseException e) {}
        return data;
    }

    public void recover() {
        setProperties(properties, recoverKeys);
        dispose = false;
    }

    /* Для передачи значения в серверную часть команды
     */
    public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param)
            throws InvalidDataException {
        // MODE_CLEAR clears only editable fields; a read-only field falls through and is collected
        // as in other modes.
        if (mode == InterfaceUtils.MODE_CLEAR && isEditable()) {
            setText("");
            return;
        }
        // In MODE_CHANGED, untouched text is skipped unless mask forces it out.
        if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask) {
            return;
        }
        if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID())) {
            return;
        }
        if (!isQuery  && dataLink != null && dataLink.isLocal()) { // Виджет получает данные по локальной модели
            return;
        }

        String text = getText();
        String root;

        if (isQuery) {
            // Only queries enforce the necessary property; an empty required field raises
            // InvalidDataException and stops collection.
            if (JXT.getBoolean(properties.getProperty("necessary")) && text.equals("")) {
                throw new InvalidDataException(this, "Не заполнено обязательное поле", "Ошибка");
            }
            // The target path is the query property for queries and the source property otherwise,
            // both defaulting to the widget id.
            root =  properties.getProperty("query", id);
        } else {
            root =  properties.getProperty("source", id);
        }

        Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
        Text textNode = doc.createTextNode(text);
        el.appendChild(textNode);
    }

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
        // A null argument becomes a default GridBagConstraints, so getConstraints returns non-null
        // after any call here.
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

    public Widget clone(int batchHeight, int batchCount) {
        return null;
    }

    public int getFocusPosition() {
        return focus;
    }

    public void setFocusPosition(int focus) {
        this.focus = focus;
    }

    public void setType(Identity identity, JXTtype type) {
    }

    public void invalidInput(InvalidDataException e) {
        requestFocus();
    }

    public void setErrorBorder(boolean isError) {
        if (isError) {
            // Borders are compared by identity so that setBorder runs only when the border really
            // changes.
            if (getBorder() != errorBorder) {
                setBorder(errorBorder);
            }
        } else {
            if (getBorder() != originBorder) {
                setBorder(originBorder);
            }
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getProperty(String key, String def) {
        return properties.getProperty(key, def);
    }


    public void focusGained(FocusEvent fe) {
        // Focus changes are forwarded to the parent container by event name; without a parent
        // nothing is sent.
        if (parent != null) {
            parent.send(this, "focusGained");
        }
    }

    public void focusLost(FocusEvent fe) {
        if (parent != null) {
            parent.send(this, "focusLost");
        }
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

    public JXTtype getType_2() {
        return type;
    }

    public boolean isSlaveForm() {
        return isSlaveForm;
    }

    public boolean setLocalFile(LocalFile localFile) {
        boolean ret = false;
        // Both the popup menu and the data link are offered the file; the result is true if either
        // accepted it.
        if (popupMenu.setLocalFile(localFile)) {
            ret = true;
        }
        if (dataLink != null && dataLink.setLocalFile(localFile)) {
            ret = true;
        }
        return ret;
    }

    // Дальше идут методы ColumnEditor

    public void cancelCellEditing() {
    }

    public boolean isCellEditable(EventObject eo) {
        if (eo instanceof MouseEvent) {
            // A mouse event starts editing only after CLICK_COUNT_TO_START clicks; any other
            // event, such as a key press, starts it at once.
            return ((MouseEvent) eo).getClickCount() >= CLICK_COUNT_TO_START;
        }
        return true;
    }

    public boolean shouldSelectCell(EventObject eo) {
        return true;
    }

    public boolean stopCellEditing() {
        return true;
    }

    public Object getCellEditorValue() {
        // Writes the current text into the data object through getData and returns that same
        // object.
        return getData();
    }

    public void setCellValue(Object value) {
        // Values that are not JXTobject instances, null included, leave the editor unchanged.
        if (value == null || !(value instanceof JXTobject)) {
            return;
        }
        setData((JXTobject) value);
    }
}
