/*
 * Serves as a Swing column of a JXTtable, built either from an XML element as an ordinary column
 * or as the system column at model index 0 that marks selected rows with an arrow. Answers flow in
 * through setAnswer: persistent properties for this column's id are applied and merged into its
 * Properties, while disposable ones are applied without merging and undone by recover at the next
 * newAnswer. Each answer, and each reset, is also passed on to the popup menu, every per-row Cell
 * and the editor component. The column hides, filters and sorts rows through the table's
 * JXTtableModel, and tells the table "focusLost" when an edit stops outside answer handling.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.ListPattern;
import ru.dalrelin.jxt.iface.table.Cell;
import ru.dalrelin.jxt.iface.table.CellEditor;
import ru.dalrelin.jxt.iface.table.ColumnEditor;
import ru.dalrelin.jxt.iface.table.JXTtableModel;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTcolumn extends TableColumn
  implements Widget, JXTMenuContainer,  Cloneable, 
             CellEditorListener
               {


   /**
    * The model index is the XML "index" plus one, which leaves index 0 for the system column; a
    * missing or non-numeric index is swallowed and the index set by the TableColumn constructor
    * stays. init must run after setModelIndex because the header renderer captures the model index
    * when it is built.
    */
   public JXTcolumn(JXTcontainer parent, Element xml, Hashtable originPropertiesMap, boolean isSlaveForm) {
       this.parent = (JXTtable) parent;
       xmlElement = xml;
       this.isSlaveForm = isSlaveForm;
       id = xml.getAttribute("id");

       try{
          setModelIndex(Integer.parseInt(xml.getAttribute("index")) + 1);
       }
       catch(Exception e){}

       isSystem = false;

         init();
         setCellEditor(new CellEditor(this));
    }

    /**
     * The system column has a fixed id, an empty string text, model index 0 and a maximum width of
     * 16, and its properties only go through the common setter, since setProperties returns early
     * for it.
     */
    public JXTcolumn(JXTtable parent) {
       this.parent = parent;
       id = "systemColumn";
       isSystem = true;
       properties.setProperty("type", "string");
       properties.setProperty("text", "");
       setModelIndex(0);

       init();
       setProperties(properties, properties.keySet());
       setCellRenderer(new SystemColumnRenderer(this, parent));
       setMaxWidth(16);
   }

   void init() {

      // getModelIndex is read here once, so the model index has to be set before init is called.
      setHeaderRenderer(new HeaderRenderer(this, parent, getModelIndex()));

      popupMenu = new JXTpopupMenu(this);
      tableContextMenu = new TableContextMenu(parent, this, popupMenu);

      super.setMinWidth(10);

   }

   /**
    * Disposable properties from the previous answer are undone first, then the popup menu, every
    * cell and the editor component are reset.
    */
   public void newAnswer(){

      if(dispose) recover();

      popupMenu.newAnswer();
      for(int i=0; i<cells.size();i++)
        ((Widget)cells.get(i)).newAnswer();
      // Only the package's own CellEditor is reached here, and its editor component is cast to
      // Widget.
      if(cellEditor instanceof ru.dalrelin.jxt.iface.table.CellEditor)
      {
        ru.dalrelin.jxt.iface.table.CellEditor ce = (ru.dalrelin.jxt.iface.table.CellEditor) cellEditor;
        Widget widget = (Widget) ce.getEditorComponent();
        widget.newAnswer();
      }
  }

  public void setAnswer(Answer answer){

    // Raising this flag makes editingStopped ignore stop events while the answer is applied; only
    // sizeWidthToFit lowers it again.
    startAnswer = true;

    Hashtable propertiesMap = answer.getPropertiesMap();
    if(propertiesMap.size() != 0){

      // Properties are keyed by the column id; they are applied and then merged, so they become
      // the values recover falls back to.
      Properties p = (Properties) propertiesMap.get(id);
      if(p != null){
        setProperties(p, p.keySet());
        properties.putAll(p);
      }
    }

    Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
    if(disposablePropertiesMap.size() != 0){
      Properties p = (Properties) disposablePropertiesMap.get(id);
      if(p != null){
        // Disposable values are applied but not merged, and their keys are kept so recover can
        // reapply the merged values for exactly those keys.
        recoverKeys = p.keySet();
        setProperties(p, recoverKeys);
        dispose = true;
      }
    }

    popupMenu.setAnswer(answer);
    for(int i=0; i<cells.size();i++)
       ((Widget)cells.get(i)).setAnswer(answer);
      if(cellEditor instanceof ru.dalrelin.jxt.iface.table.CellEditor)
      {
        ru.dalrelin.jxt.iface.table.CellEditor ce = (ru.dalrelin.jxt.iface.table.CellEditor) cellEditor;
        Widget widget = (Widget) ce.getEditorComponent();
        widget.setAnswer(answer);
      }
  }

  public void setProperties(Properties p, Set keys){

    InterfaceUtils.setCommonProperties(this, p, keys);

    // Editable and sortable flags are left unchanged on the system column.
    if(isSystem) return;

    if(keys.contains("editable")) editable = JXT.getBoolean(p.getProperty("editable"));
    if(keys.contains("sort")) sortable = JXT.getBoolean(p.getProperty("sort"));
  }

  public void recover(){
    setProperties(properties, recoverKeys);
    dispose = false;
  }


  public Class getColumnClass(){
    return columnClass;
  }

  public Element getXMLElement() {
      return xmlElement;
  }

  public boolean isScrollable(){
    return false;
  }

  public Object getConstraints() {
    return constraints;
  }

  public void setConstraints(Object constraint) {
    if(constraint==null) constraints = new GridBagConstraints();
    else constraints = constraint;
  }

  public String getID() {
    return id;
  }

  public JXTcontainer getParentContainer() {
    return parent;
  }

  /**
   * Object.clone copies fields shallowly, so the clone shares properties, cells, popup menu and
   * parent with this column; only the id differs, e.g. id "price" and x 3 give "price@3".
   */
  public Widget clone(int h, int x) {
    try {
      JXTcolumn clonedColumn = (JXTcolumn)super.clone();
      clonedColumn.id = new StringBuffer().append(id).
                             append("@").append(x).toString();
      return clonedColumn;

    }
    catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  public int getFocusPosition(){
    return -2;
  }

  public void setFocusPosition(int focusPosition){
  }

  public void invalidInput(InvalidDataException e){}


  public Properties getProperties() {
    return properties;
  }

  public String getProperty(String propertyName) {
    return properties.getProperty(propertyName);
  }

  public String getProperty(String propertyName, String defaultValue) {
    return properties.getProperty(propertyName, defaultValue);
  }


  public void setProperty(String propertyName,String value) {
    properties.setProperty(propertyName, value);
  }

  public boolean isAscendingOrder(){
    return ascending;
  }

  /**
   * The header renderer is a DefaultTableCellRenderer, hence a JLabel, so the icon is set on it;
   * clearing the sort also resets ascending to false, and the width is refitted because the icon
   * changes the header's size.
   */
  public void setSorted(boolean ascending, boolean sorted){

      JLabel header = (JLabel)getHeaderRenderer();

      if (sorted) {

        this.ascending = ascending;
        if (ascending) {
          header.setIcon(ascendingIcon);
        }
        else {
          header.setIcon(descendingIcon);
        }
      }
      else {
        header.setIcon(null);
        ascending = false;
      }
      sizeWidthToFit();
  }

  public boolean isHidden(){
    return hidden;
  }

  public void setHidden(){
    // userWidth starts at 0, so restore without a prior setHidden asks for width 0, which
    // TableColumn raises to the minimum width of 10 set in init.
    userWidth = getWidth();
    // The table spreads its spare width over the columns up to their maximum widths, so the
    // maximum keeps a hidden column from taking a share; restore lifts it again.
    setMaxWidth(1);
    this.setPreferredWidth(1);
    hidden = true;
  }

  public void restore(){
    // Integer.MAX_VALUE removes the cap that setHidden put on the width.
    setMaxWidth(Integer.MAX_VALUE);
    this.setPreferredWidth(userWidth);
    hidden = false;
  }

  public boolean isSystem(){
    return isSystem;
  }

  public void setFilter(){
    // Asks for the value, offering the selected row's cell, and hides the rows whose cell in this
    // column shows another text.
    int selected = parent.getSelectedRow();
    String value = (String)JOptionPane.showInputDialog(parent, getHeaderValue(), "Фильтр",
        JOptionPane.QUESTION_MESSAGE, null, null, selected == -1 ? "" : getCellText(selected));
    // Cancelling the dialog returns null and leaves rows and the filter flag as they were.
    if(value == null) return;
    JXTtableModel m = (JXTtableModel)parent.getModel();
    // Rows whose text differs are packed into the front of the buffer and then trimmed, e.g. five
    // rows where rows 1 and 3 match give [0, 2, 4].
    int[] rows = new int[m.getRowCount()];
    int n = 0;
    for(int r=0; r<rows.length; r++)
      if(!value.equals(getCellText(r))) rows[n++] = r;
    m.hideRows(Arrays.copyOf(rows, n));
    filterSet = true;
  }

  public void removeFilter(){
    ((JXTtableModel)parent.getModel()).showHiddenRows();
    filterSet = false;
  }

  public boolean isFilterSet(){
    return filterSet;
  }

  /**
   * The text of row r's cell in this column, by the column's "show" pattern as the cell shows it.
   */
  String getCellText(int r){
    // The value is read from the model with the model index, so r is a model row, and it must be a
    // JXTobject.
    JXTobject item = (JXTobject)parent.getModel().getValueAt(r, getModelIndex());
    return item.toString(new ListPattern(getProperty("show", "name")));
  }

  public void sort(boolean ascending){
    JXTtableModel m = (JXTtableModel)parent.getModel();
    // The model receives the column itself, not its index.
    m.sort(this, ascending);
  }

  public boolean isSortable(){
    return sortable;
  }


  public void addMenuItem(JMenuItem menuItem) {
      popupMenu.add(menuItem);
  }

  public JXTpopupMenu getPopupMenu() {
    return popupMenu;
  }

  /**
   * @return null
   */
  public JToolBar getToolBar() {
    return null;
  }

  public void showPopupMenu(int x, int y) {

      // The table's items appended at the last show are taken out first, so a separator is added
      // only when the column's own last item is not one. An empty menu gets no separator.
      Vector add = parent.getContextItems();
      for(int i=0; i<add.size();i++) popupMenu.remove((JMenuItem)add.get(i));
      if (popupMenu.getComponentCount() > 0
          && !(popupMenu.getComponent(popupMenu.getComponentCount() - 1) instanceof JPopupMenu.Separator)) {
          popupMenu.addSeparator();
      }

      //добавляем в popup меню элементы действий для таблицы
      // The table's items are appended on every show.
      for(int i=0; i<add.size();i++) popupMenu.add((JMenuItem)add.get(i));

      // The context menu is prepared after the items are rearranged and before the menu is shown.
      tableContextMenu.prepare();
      popupMenu.show(parent,x,y);

  }

  public boolean isSlaveForm() {
    return isSlaveForm;
  }

  /**
   * Replacing the editor also turns the column editable, whatever the "editable" property said.
   */
  public void setRendererEditor(ColumnEditor editor){
    editable = true;
    setCellEditor(new CellEditor(this, editor));
  }

  @Override
  public void sizeWidthToFit(){
    // The system column keeps its fixed width; clearing startAnswer here ends the answer window,
    // so later editing stops reach the table.
    if(isSystem) return;
    super.sizeWidthToFit();
    startAnswer = false;
  }

  public void editingStopped(ChangeEvent e){

    if(startAnswer) return;

    if(parent != null){
      // The flag is raised before sending, so further stop events are dropped until sizeWidthToFit
      // clears it again.
      startAnswer = true;
      parent.send(this, "focusLost");
    }
  }

  public void editingCanceled(ChangeEvent e){
  }

  public boolean isEditable(){
    return editable;
  }

  public void addCell(){
    if(isSystem) return;
    // Each new cell is given the count of cells before it as its index; the system column keeps no
    // cells.
    cells.add(new Cell(this, cells.size()));
  }

  public void removeCell(int index){
    if(isSystem) return;
    cells.remove(index);
  }

  public void removeCells(){
    cells.clear();
  }

  /**
   * A JXTcheckbox editor component renders every row; otherwise the cell for row r is used, so
   * cells must hold at least r + 1 entries.
   */
  public TableCellRenderer getCellRenderer(int r){

    if(isSystem) return getCellRenderer();

    if(cellEditor instanceof ru.dalrelin.jxt.iface.table.CellEditor)
      if(((ru.dalrelin.jxt.iface.table.CellEditor)cellEditor).getEditorComponent() instanceof JXTcheckbox)
      {
        ru.dalrelin.jxt.iface.table.CellEditor ce = (ru.dalrelin.jxt.iface.table.CellEditor) cellEditor;
        return (TableCellRenderer) ce.getEditorComponent();
      }
    return (TableCellRenderer)cells.get(r);
  }

  public void setWidth(int w){

    // A request of 3 is raised to 7 before TableColumn applies its own minimum and maximum.
    if(w < MIN_WIDTH) w = MIN_WIDTH;

    super.setWidth(w);
  }

  /**
   * Parses "id[n]" for this column, using the first '[' and the first ']': with id "price",
   * "price[4]" and "price[4]z" give 4, while "qty[4]", "price4", "price[x]" or a ']' before the
   * '[' give -1.
   */
  int getCellIndex(String jxtid){

    int n = jxtid.indexOf('[');

    if(n == -1) return -1;

    String wid = jxtid.substring(0, n);

    if(!wid.equals(id))  return -1;

    int k = jxtid.indexOf(']');

    if(k == -1) return -1;

    if(k <= n) return -1;

    String index = jxtid.substring(n+1, k);

    try {
        return Integer.parseInt(index);
    } catch (NumberFormatException e) {
        return -1;
    }
  }

   /**
    * local file manipulation
    */

   public boolean setLocalFile(LocalFile lf){

     boolean ret = false;

     // Every target is offered the file even after one has accepted it; the result is true if any
     // of them accepted.
     if(popupMenu != null && popupMenu.setLocalFile(lf))
       ret = true;

     for(int i=0;i < cells.size(); i++)
       if(((Widget)cells.get(i)).setLocalFile(lf))
         ret = true;

     if(cellEditor instanceof ru.dalrelin.jxt.iface.table.CellEditor)
     {
       ru.dalrelin.jxt.iface.table.CellEditor ce = (ru.dalrelin.jxt.iface.table.CellEditor) cellEditor;
       Widget widget = (Widget) ce.getEditorComponent();
       if(widget.setLocalFile(lf)) ret = true;
     }

     return ret;
   }


  /**
   * A missing class becomes a NoClassDefFoundError, so the lookup fails as an error, not a checked
   * exception.
   */
  static Class classForName(String s){

    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ClassNotFoundException) {
      throw new NoClassDefFoundError(ClassNotFoundException.getMessage());
    }

  }

  static Class jxtObjectClass;

  private Element xmlElement;
  JXTtable parent;

  String id;

  Properties properties = new Properties();
  Object constraints;
  boolean dispose;
  Set recoverKeys;
  boolean scroll, mask, changed;
  /**
   * The class is looked up once and cached in the static field; every column reports JXTobject as
   * its column class.
   */
  Class columnClass = jxtObjectClass != null ?
  jxtObjectClass :
  (jxtObjectClass = classForName("ru.dalrelin.jxt.iface.data.JXTobject"));

  boolean ascending;

  static final ImageIcon ascendingIcon =
      InterfaceUtils.createImageIcon("/resources/icons/down.png", "ascending");
  static final ImageIcon descendingIcon =
      InterfaceUtils.createImageIcon("/resources/icons/up.png", "descending");
  static final ImageIcon selectionIcon =
      InterfaceUtils.createImageIcon("/resources/icons/right.png", "right arrow");

  static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  static final int MIN_WIDTH = 7;
  boolean hidden;
  boolean filterSet;
//width saved before hide
  int userWidth;

  boolean isSystem;
  JXTpopupMenu popupMenu;
  TableContextMenu tableContextMenu;
  boolean sortable = false;
  boolean isSlaveForm;
  boolean editable = false;
  /**
   * One Cell per row, looked up by row index when rendering.
   */
  Vector cells = new Vector();
  boolean startAnswer;

    /**
     * Paints system column cells in the header's colours and font with the header cell border,
     * showing the arrow icon on selected rows; the value is not used, and with a null table
     * nothing is changed.
     */
    static class SystemColumnRenderer extends DefaultTableCellRenderer {


    public SystemColumnRenderer(JXTcolumn column, JXTtable table) {
          this.column = column;
          this.table = table;
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected,
      boolean cellHasFocus, int row, int col) {

      if (table != null) {
      JTableHeader header = table.getTableHeader();
      if (header != null) {
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setFont(header.getFont());
      }

        if(isSelected) setIcon(selectionIcon);
        else setIcon(null);
    }

    return this;
  }
    JXTtable table;

    private final JXTcolumn column; //reference to parent column object
  }


  /**
   * Renders the header text, empty for a null value, in the header's colours, font and cell
   * border, with an unbounded maximum and zero minimum size.
   */
  static class HeaderRenderer extends DefaultTableCellRenderer
  {
	  Dimension max;
	  Dimension min;
          JXTtable table;
          int col;

	public HeaderRenderer(JXTcolumn column, JXTtable table, int col)
	{
          this.column = column;
		  max=new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
		  min=new Dimension(0,0);
          this.table = table;
          // Model index of the column, converted to the view index for every row lookup; it is
          // fixed when the renderer is built.
          this.col = col;
	}

	public Component getTableCellRendererComponent(JTable table,
          Object value,boolean isSelected,boolean cellHasFocus,int rowIndex, int colIndex){

		if (table != null){
			JTableHeader header = table.getTableHeader();
			if (header != null){
				setForeground(header.getForeground());
				setBackground(header.getBackground());
                                setFont(header.getFont());
		        }
		}
	    	setText((value == null) ? "" : value.toString());
	    	setBorder(UIManager.getBorder("TableHeader.cellBorder"));


		return this;
	}

	public Dimension getMaximumSize(){
		return max;
	}
	/**
	 * Widens the header's preferred width to the widest rendered cell in this column plus 5, so
	 * sizeWidthToFit fits the content, e.g. header 40 and widest cell 72 give 77; a column not in
	 * view gets the header width plus 5, and every row is rendered on each call.
	 */
	public Dimension getPreferredSize() {
      Dimension ps = super.getPreferredSize();
      int vc = table.convertColumnIndexToView(col);
      for (int k = 0; vc >= 0 && k < table.getRowCount(); k++) {
        TableCellRenderer dcr = table.getCellRenderer(k, vc);
        Component c = dcr.getTableCellRendererComponent(table, table.getValueAt(k, vc), false, false, k, vc);
        int h = c.getPreferredSize().width;
        if (h > ps.width) {
          ps.width = h;
        }
      }
      ps.width += 5;
      return ps;
    }


	public Dimension getMinimumSize(){
		return min;
	}

    private final JXTcolumn column; //reference to parent column object
  }


}
