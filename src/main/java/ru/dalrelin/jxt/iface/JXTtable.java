package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.table.JXTtableModel;
import ru.dalrelin.jxt.iface.table.SendArray;
import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
* Element of user interface - table. The class is derived from JTable and
* implements JXTcontainer functionalities. On initialization one column
* is added to the table.<br>
*
* <table border=1 cellspacing="0">
*   <tr><td width="15%"><b>Property</b></td>
*       <td width="15%"> </td>
*       <td align="center"><b>Description</b></td>
*   </tr>
*
*   <tr><td> </td>
*       <td><code>rowSelection</code></td>
*       <td>Allows or disallows selection of table rows</td>
*   </tr>
*
*   <tr><td> </td>
*       <td><code>columnSelection</code></td>
*       <td>Allows or disallows selection of table columns</td>
*   </tr>
*   <tr><td> </td>
*       <td><code>selectionMode</code></td>
*       <td>Name of a <code>ListSelectionModel</code> selection mode constant</td>
*   </tr>
*
*   <tr><td> </td>
*       <td><code>queryMode</code></td>
*       <td>Mode of table data processing within query, used when no
*       parameter is passed to <code>collect</code></td>
*    </tr>
*
*    <tr><td> </td>
*       <td><code>reordering</code></td>
*       <td>Enables or disables column reordering</td>
*   </tr>
*
*   <tr><td> </td>
*       <td><code>resizing</code></td>
*       <td>Enables or disables column resizing</td>
*   </tr>
* </table>
*
* @see DataLink
*/

public class JXTtable extends JTable implements JXTcontainer,
                                                JXTMenuContainer,
                                                DataProcessor,
                                                Cloneable,
                                                FocusListener,
                                                MouseListener
{
    /**
    * Identifier of <b>reordering</b> property
    */
    public static final String PROPERTY_REORDERING  = "reordering";
    /**
    * Identifier of <b>resizing</b> property
    */
    public static final String PROPERTY_RESIZING    = "resizing";

    static final String PROPERTY_ROW_SELECTION      = "rowSelection";
    static final String PROPERTY_COLUMN_SELECTION   = "columnSelection";
    static final String PROPERTY_SELECTION_MODE     = "selectionMode";
    static final String PROPERTY_QUERY_MODE         = "queryMode";

    String id;
    JXTcontainer parent;
    Properties properties = new Properties();
    Object constraints;
    boolean dispose;
    Set recoverKeys;
    boolean scroll;
    int    focus;
    DataLink dataLink;

    private Element xmlElement;

    Point  selectedCell = new Point(-1, -1);

    Vector contextItems;
    JXTtype type;
    boolean isSlaveForm;

    static Class listSelectionModelClass;

    /**
    * Initializes all variables and performs other preliminary procedures
    *
    * @param parent             parent container of the widget
    * @param element            the base tag of the widget
    */

    public JXTtable(JXTcontainer parent, Element element, Hashtable originPropertiesMap,
                                                          boolean isSlaveForm)
    {
        this.parent = parent;
        this.xmlElement = element;
        this.isSlaveForm = isSlaveForm;

        id = element.getAttribute("id");

        scroll = JXT.getBoolean(element.getAttribute("scroll"));

        // A missing focus attribute reads as an empty string, which parseInt rejects. Absent or
        // non-numeric values therefore become -1.
        try
        { focus = Integer.parseInt(element.getAttribute("focus")); }
        catch (NumberFormatException e)
        { focus = -1; }

        init();
    }

    void init() {
        // The parent must be a Component, otherwise this cast throws.
        setBackground(((Component)parent).getBackground());

        contextItems = new Vector();

        // Columns keep their own widths instead of being stretched to the table. setData refits
        // them when new data arrives.
        setAutoResizeMode(AUTO_RESIZE_OFF);

        // setCellSelectionEnabled sets both the row and the column selection flags. The next two
        // calls clear them again, so a new table has neither row nor column selection until the
        // rowSelection or columnSelection properties turn it on.
        setCellSelectionEnabled(true);

        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setDragEnabled(true);

        addMouseListener(new MouseClickAction(this));

        addColumn(new JXTcolumn(this));

        // Only the header is listened to here. Clicks on the body go to the MouseClickAction
        // registered above.
        getTableHeader().addMouseListener(this);
    }

    /**
    * Adds specified menu item to the container context menu
    *
    * @param item       menu item to be added to context menu
    */
    public void addMenuItem(JMenuItem item) {
        contextItems.add(item);
    }

    /**
    * Returns the container's popup menu. Method returns
    * <code>null</code>.
    *
    * @return <code>null</code>
    *
    * @see JXTcontainer
    */
    public JXTpopupMenu getPopupMenu() { return null; }

    /**
    * Returns container's context menu items
    *
    * @return container's context menu items
    */
    public java.util.Vector getContextItems() { return contextItems; }

    /**
    * Returns <code>true</code> when the table is shorter than its viewport, so that it fills
    * the viewport; a taller table keeps its height and the scroll pane scrolls it.
    */
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }
    /**
    * Returns <code>true</code> when the table is narrower than its viewport, so that it fills
    * the viewport; a wider table keeps its width and the scroll pane scrolls it.
    */
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    /**
    * Is used to make in-line adjustments to the position of the elements in container
    * at runtime. Method is implemented to return <code>false</code>.
    *
    * @return <code>false</code>
    *
    * @see JXTcontainer#isChangeLayoutEnabled
    */
    public boolean isChangeLayoutEnabled() {return false;}

    /**
    * Prepares the table for a new answer: restores properties changed by
    * disposable properties of the previous answer, notifies each column
    * and repaints the table.
    *
    * @see #recover
    */
    public void newAnswer() {
        // recoverKeys is set only when the previous answer carried disposable properties, and
        // dispose guards this call, so recover never runs with it unset. Recovery happens before
        // the columns are reset.
        if (dispose) recover();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            JXTcolumn column = (JXTcolumn)columnModel.getColumn(i);
            column.newAnswer();
        }
        resizeAndRepaint();
    }

    /**
    * Updates properties of the table element with data received with the <b>answer</b>.<br><br>
    *
    * Method calls <code>setAnswer()</code> methods for each of the columns, applies
    * the table's properties and disposable properties, creates a new DataLink and,
    * when new data is ready, sets it to the table.
    *
    * @param answer                 the answer that holds meta data and data
    * @see JXTcolumn#setAnswer
    * @see Answer
    */
    public void setAnswer(Answer answer) {

        for (int i = 0; i < getColumnCount(); i++) {
            ((JXTcolumn)columnModel.getColumn(i)).setAnswer(answer);
        }

        Hashtable propertiesMap = answer.getPropertiesMap();
        if (propertiesMap.size() != 0) {
            Properties prop = (Properties)propertiesMap.get(id);
            if (prop != null) {
                // Regular properties are merged into the stored set, which recover later
                // reapplies. Disposable properties below are never merged, so the stored values
                // stay the ones to restore.
                properties.putAll(prop);
                setProperties(prop, prop.keySet());
            }
        }

        propertiesMap = answer.getDisposablePropertiesMap();
        if (propertiesMap.size() != 0) {
            Properties prop = (Properties)propertiesMap.get(id);
            if (prop != null) {
                // these keys are restored from stored properties on the next answer
                recoverKeys = prop.keySet();
                setProperties(prop, recoverKeys);
                dispose = true;
            }
        }

        try {
            dataLink = new DataLink(this, this.dataLink, answer);
        } catch (DataLinkException e) {
            System.err.println(e.getMessage());
        } finally {
            if (dataLink != null && dataLink.ready()  && dataLink.newData())
                setData(dataLink.getData());
            resizeAndRepaint();
        }
    }

    /**
    * Assigns a new JXTarray represented data of the data model to the
    * table.<br><br>
    *
    * It is an internal method called inside of <code>setAnswer()</code>.
    *
    * @param object                 data object to be assigned to the element
    *
    * @see JXTtableModel
    * @see #setAnswer
    */
    public void setData(JXTobject object) {
	if (object == null) {
	    System.err.println("Data class cast exception! Element table" +
                               " (id=" + getID()+") needs tag " +
                               getProperty("source"));
	    return;
	}
	// A single field instead of an array yields an empty table model rather than an error.
	if (object instanceof JXTfield) {
            setModel(new JXTtableModel(this, new JXTarray()));
	} else {
            JXTarray array = (JXTarray)object;
            if (!array.isRefresh() && dataModel instanceof JXTtableModel)
                ((JXTtableModel)dataModel).update(array);
            else
                dataModel = new JXTtableModel(this, array);
	}
	// resize columns
	for (int i = 0; i < getColumnCount(); i++) {
	    // sizeWidthToFit takes each width from its header renderer's preferred width.
	    columnModel.getColumn(i).sizeWidthToFit();
	}
	// The preferred viewport size follows the table size after the new data.
	setPreferredScrollableViewportSize(getPreferredSize());
    }


    /**
     * Only UPDATE events bypass JTable's own handling; inserts, deletes and structure changes go
     * through super. For an update, the renderer of the first changed row's cell is called with
     * the new value. Any exception here is swallowed, including the one raised when the event's
     * column index is -1 for a whole-row update.
     */
    public void tableChanged(TableModelEvent e) {
        if (e.getType() ==  TableModelEvent.UPDATE) {
            try {
                TableModel model = (TableModel)e.getSource();
                Object value = model.getValueAt(e.getFirstRow(), e.getColumn());
                JXTcolumn column = (JXTcolumn) columnModel.getColumn(e.getColumn());

                TableCellRenderer renderer = column.getCellRenderer();
                renderer.getTableCellRendererComponent(this, value, false, false,
                                                       e.getFirstRow(), e.getColumn());
            }
            catch (Exception ex) {
                // failures while rendering the updated cell are ignored
            }
        } else {
            super.tableChanged(e);
        }
    }

    /**
    * Returns table data.
    * @return                       table data
    */
    public JXTobject getData() {
	return dataLink.getData();
    }

    /**
    * Passes data to the cell editor components of the columns that are
    * DataProcessors and then sets it to the table.
    *
    * @param data                   data is passed to the
    *                               <b>updateData</b> functions
    */
    public void updateData(JXTobject data) {
	// collect components
	for (int i = 0; i < getColumnCount(); i++) {
	    // Only editors built on DefaultCellEditor expose a component; other editors are skipped.
	    TableCellEditor editor = columnModel.getColumn(i).getCellEditor();
	    if (editor instanceof DefaultCellEditor) {
		Component component = ((DefaultCellEditor)editor).getComponent();
		// Editor components that process data receive it before the table data is replaced.
		if (component instanceof DataProcessor)
		    ((DataProcessor)component).updateData(data);
	    }
	}
	// update table data
	setData(data);
    }

    /**
    * Fills in properties of the table with values from <b>properties</b> object.<br><br>
    *
    * Besides the common properties, the following ones are handled:
    *   <ul>
    * <li>property <b>rowSelection</b> makes it possible to turn row selection
    * on/off</li>
    *   <li>property <b>columnSelection</b> makes it possible to turn column selection
    * on/off</li>
    *   <li><b>selectionMode</b> property specifies selection mode as the name of one of
    * <code>ListSelectionModel</code> constants (SINGLE_SELECTION,
    * SINGLE_INTERVAL_SELECTION, MULTIPLE_INTERVAL_SELECTION).</li>
    *   <li><b>reordering</b> and <b>resizing</b> properties enable or disable
    * column reordering and resizing.</li>
    *   </ul>
    *
    * @param properties             hashtable that holds attributes name-values
    * @param keys                   keys of the properties to be applied
    */
    public void setProperties(Properties properties, Set keys) {

	InterfaceUtils.setCommonProperties(this, properties, keys);

	if (keys.contains(PROPERTY_ROW_SELECTION))
	    setRowSelectionAllowed(JXT.getBoolean(properties.getProperty(PROPERTY_ROW_SELECTION)));

	if (keys.contains(PROPERTY_COLUMN_SELECTION))
	    setColumnSelectionAllowed(JXT.getBoolean(properties.getProperty(PROPERTY_COLUMN_SELECTION)));

	if (keys.contains(PROPERTY_SELECTION_MODE)) {
            // The ListSelectionModel class is looked up once and cached in a static field shared
            // by all tables.
            Class selectionModelClass = listSelectionModelClass ==  null ?
                (listSelectionModelClass = classForName("javax.swing.ListSelectionModel")) :
                listSelectionModelClass;
            try {
                // The property value must be the exact name of a public int constant of
                // ListSelectionModel, such as "SINGLE_INTERVAL_SELECTION". An unknown name is
                // printed and the current mode is kept.
                Field field = selectionModelClass.getField(properties.getProperty(PROPERTY_SELECTION_MODE));
                setSelectionMode(field.getInt(null));
            } catch(Exception e) { System.err.println(e); }
        }

        // Reordering and resizing are read from the passed properties, with true given to
        // getBoolean as the fallback.
        if (keys.contains(PROPERTY_REORDERING))
            getTableHeader().setReorderingAllowed(JXT.getBoolean(properties.getProperty(PROPERTY_REORDERING), true));
        if (keys.contains(PROPERTY_RESIZING))
            getTableHeader().setResizingAllowed(JXT.getBoolean(properties.getProperty(PROPERTY_RESIZING), true));

    }

    /**
    * Restores properties to original state.
    *
    * @see #setProperties
    */
    public void recover() {
	// Reapplies the stored values for exactly the keys that the last disposable properties
	// touched.
	setProperties(properties, recoverKeys);
	dispose = false;
    }

   /**
    * Appends the table's element to <b>ascend</b> tag. Without query the
    * element contains a <code>row</code> tag for each row with a
    * <code>col</code> tag for each cell; with query the table model
    * creates the query content.
    *
    * @param doc                document used to create elements
    * @param ascend             tag that is the parent to generated tree
    * @param mode               mode of query
    * @param collectLocal       whether a query is being collected
    * @param widgetList         identifiers of elements to be sent
    * @param param              query mode; when empty, <b>queryMode</b> property is used
    */
    public void collect(Document doc, Element ascend, short mode,
			  boolean collectLocal, ArrayList widgetList,
                          String param) throws InvalidDataException {

	// Mode 0 collects nothing. Mode 4 collects only when this table's id is in widgetList.
	if (mode == InterfaceUtils.MODE_CLEAR) return;

        if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID())) return;

	// A table fed from a local data link contributes only to local query collection.
	if (!collectLocal && dataLink != null && dataLink.isLocal()) return;

	String root;
	// The element path comes from the query property when collecting a query and from source
	// otherwise. Both fall back to the table id.
	if (collectLocal) {
            root = properties.getProperty("query", id);
        } else {
            root = properties.getProperty("source", id);
        }

        Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));

        if (!collectLocal) {
            for (int i = 0; i < getRowCount(); i++) {
                Element rowElement = doc.createElement("row");
                rowElement.setAttribute("index", Integer.toString(i));
                el.appendChild(rowElement);
                for (int j = 0; j < getColumnCount(); j++) {
                    Element columnElement = doc.createElement("col");
                columnElement.setAttribute("index", Integer.toString(j - 1));
                rowElement.appendChild(columnElement);
                // Every cell value must be a JXTobject, since it is cast and serialised without a
                // check.
                JXTobject item = (JXTobject)getModel().getValueAt(i, j);
                Element e = item.getXMLElement(doc);
                columnElement.appendChild(e);
                }
            }
        } else {
            // Query collection requires the model to be a JXTtableModel.
            JXTtableModel model = (JXTtableModel)getModel();
            String qMode = param;
            // An explicit non-empty param overrides the queryMode property.
            if (param ==  null || param.equals(""))
                qMode = getProperty(PROPERTY_QUERY_MODE);
            model.createQuery(doc, el, new SendArray(this, qMode));
        }
    }

    public void invalidInput(InvalidDataException e) {}

    /**
    * Delegates action to send services of parent container
    *
    * @param actionName value of <b>ACTION</b> attribute
    * @param modeName   value for <b>MODE</b> attribute
    * @param query      request
    * @param list       list of sendable elements
    * @param param      additional information
    *
    * @see               JXTwindow#send
    */
    public void send(String actionName, String modeName, String query,
		     String list, String param) {
	parent.send(actionName, modeName, query, list, param);
    }

     /**
    * Delegates action to send services of parent container
    *
    * @param source     event source
    * @param actionName name of the event property
    *
    * @see JXTwindow#send
    */
    public void send(Widget source, String actionName) {
        parent.send(source, actionName);
    }

    /**
    * Searches for the element by identifier among the table columns and
    * through the container context menu items.
    *
    * @param id                 element identifier
    * @return                   found element or <code>null</code>
    * @see                     JXTcontainer#getWidget
    */

    public Widget getWidget(String id) {
        // Columns are searched before context menu items, and the first match wins. Nested menu
        // containers are searched depth first.
        for (int i = 0; i < getColumnCount(); i++) {
            JXTcolumn column = (JXTcolumn)columnModel.getColumn(i);
            if (column.getID().equals(id)) return column;
        }
        for (int i = 0; i < contextItems.size(); i++) {
            // Every context item must be a Widget, otherwise this cast throws.
            Widget item = (Widget)contextItems.get(i);
            if (item.getID().equals(id)) return item;
            if (item instanceof JXTcontainer) {
                Widget ret = ((JXTcontainer)item).getWidget(id);
                if (ret != null) return ret;
            }
        }
        return null;
    }

    public DataList getDataList() {
        return parent.getDataList();
    }

    public void addDataFile(Identity identity, boolean isImmediately) {
        parent.addDataFile(identity, isImmediately);
    }

    /**
    * Returns <code>true</code>.
    * @return                       <code>true</code>
    */
    public boolean isScrollable() { return true; }

    /**
    * Returns layout constraints of the element
    *
    * @return layout constraints of the element
    */
    public Object getConstraints() { return constraints; }

    /**
    * Initializes value of constraints field
    *
    * @param constraints        new value of constraints field
    */
    public void setConstraints(Object constraints) {
	// A null argument installs default GridBagConstraints. clone casts constraints to
	// GridBagConstraints, so any other type makes it throw.
	if (constraints == null)
	    this.constraints = new GridBagConstraints();
	else
	    this.constraints = constraints;
    }

    /**
    * Returns element identifier
    *
    * @return element identifier
    * @see                     JXTcontainer#getID
    */
    public String getID() { return id; }

    /**
    * Returns parent container of the element
    *
    * @return parent container of the element
    */
    public JXTcontainer getParentContainer() { return parent; }


    /**
    * Clones the table instance.<br><br>
    *
    * The identifier of the clone is the old one with "@" and
    * <b>batchCount</b> appended. The y-position of the clone in the
    * GridBagLayout is shifted by <b>batchHeight</b> multiplied by
    * <b>batchCount</b>.
    *
    * @param batchHeight              height (in cells) allotted to the table.
    * @param batchCount               number of batches
    *
    * @return cloned table, or <code>null</code> if cloning has failed
    */
     public Widget clone(int batchHeight, int batchCount) {
        try {
            // Because this class implements Cloneable, Object.clone does not throw here.
            JXTtable inst = (JXTtable)super.clone();
            // For id "t" and batchCount 2 the clone's id is "t@2". With batchHeight 3 and gridy 1
            // the clone's gridy is 3*2+1 = 7. The properties are copied so that the clone can
            // change them on its own.
            inst.id = id+"@"+batchCount;
            inst.properties = (Properties)properties.clone();
            inst.constraints = ((GridBagConstraints)constraints).clone();
            ((GridBagConstraints)inst.constraints).gridy =
                batchHeight*batchCount+((GridBagConstraints)constraints).gridy;
            return inst;
	} catch (CloneNotSupportedException e) {
	}
	return null;
    }

    /**
     *  Returns the parent window of the container.
     *  @return window of the parent container
     */
    public JXTwindow getWindow() {
        return parent.getWindow();
    }

    public int getFocusPosition() {
        return focus;
    }

    public void setType(Identity id, JXTtype type) {}

    public JXTtype getType_2() {
        return type;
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

    public String getProperty(String key, String defVal) {
        return properties.getProperty(key, defVal);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void focusGained(FocusEvent fe) {
        parent.send(this, "focusGained");
    }

    public void focusLost(FocusEvent fe) {
        parent.send(this, "focusLost");
    }

    public Element getXMLElement() {
        return xmlElement;
    }

    public JToolBar getToolBar() {
        return null;
    }

    public void showPopupMenu(int x, int y) {
        // An x beyond the last column gives -1, and no menu is shown.
        int columnIndex = getColumnModel().getColumnIndexAtX(x);

        if (columnIndex != -1) {
            JXTcolumn column = (JXTcolumn)getColumnModel().getColumn(columnIndex);
            column.showPopupMenu(x, y);
        }
    }

    public boolean isSlaveForm() {
        return isSlaveForm;
    }

    public boolean setLocalFile(LocalFile localFile) {
        // The table's own data link is offered the file first, then every column, even after one
        // has accepted it. The result is true if any of them accepted.
        boolean ret = dataLink != null && dataLink.setLocalFile(localFile);
        for (int i = 0; i < getColumnCount(); i++) {
            if(((JXTcolumn)columnModel.getColumn(i)).setLocalFile(localFile))
                ret = true;
        }
        return ret;
    }

    public TableCellRenderer getCellRenderer(int row, int col) {
        // col is an index into the column model, and each column can choose its renderer per row.
        return ((JXTcolumn)columnModel.getColumn(col)).getCellRenderer(row);
    }

    public void mouseClicked(MouseEvent me) {
        // Only right-clicks on the header open a column popup menu.
        if ((me.getSource() == getTableHeader()) && (me.getButton() == MouseEvent.BUTTON3)) {
            showPopupMenu(me.getX(), me.getY());
        }
    }

    public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}

    /**
     * A missing class becomes an unchecked NoClassDefFoundError, so callers need not catch a
     * checked exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
