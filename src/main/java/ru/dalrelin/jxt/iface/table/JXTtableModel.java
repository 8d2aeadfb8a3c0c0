package ru.dalrelin.jxt.iface.table;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.iface.JXTcolumn;
import ru.dalrelin.jxt.iface.JXTlistbox;
import ru.dalrelin.jxt.iface.JXTtable;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;

/**
 * Модель данных таблицы
 *   Это абстрактный интерфейс процессов взаимодействия с данными и Swing
 * Существует модель данных в системе, и модель данных в Swing с -1 колонкой,
 * и возможностью удаления и добавления данных в таблицу.
 *
 */
public class JXTtableModel extends AbstractTableModel {
    /**
     * Получить имя колонки
     * У колонки заголовок берется из JXTcolumn
     * @param col номер колонки
     * @return имя колонки
     */
    public String getColumnName(int col) {
        // Column names, classes, editability and count all come from the table's column model, not
        // from the data.
        return table.getColumnModel().getColumn(col).getHeaderValue().toString();
    }

    /**
     * Получить класс колонки
     * @param col номер колонки
     * @return класс колонки
     */
    public Class getColumnClass(int col) {
        JXTcolumn column = (JXTcolumn) table.getColumnModel().getColumn(col);

        return column.getColumnClass();
    }

    /**
     * Можно ли редактировать ячейку
     * @param row номер строки
     * @param col номер колонки
     * @return true - да, можно. false - редактировать ячейку нельзя
     */
    public boolean isCellEditable(int row, int col) {
        JXTcolumn column = (JXTcolumn) table.getColumnModel().getColumn(col);
        return column.isEditable();
    }

    /**
     * Получить количество колонок
     * @return возвращает количество колонок
     */
    public int getColumnCount() {
        return table.getColumnModel().getColumnCount();
    }

    /**
     * Получить количество строк
     * @return возвращает количество строк
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * Получить значение ячейки
     * @param row номер строки
     * @param col номер колонки
     * @return значение ячейки
     */
    public Object getValueAt(int row, int col) {
        // rows holds Row objects in display order. Each Row's index points into data, so sorting
        // or swapping reorders rows without touching data.
        Row r = (Row) rows.get(row);

        return getModelValueAt(r.getIndex(), col);
    }

    /**
     * Установить значение ячейки, приведенное в объекте Object
     * @param obj добавляемое значение
     * @param row номер строки
     * @param col номер колонки
     */
    public void setValueAt(Object obj, int row, int col) {
        Row r = (Row) rows.get(row);
        setModelValueAt(obj, r.getIndex(), col);
    }

    // --------------------- Модель данных -------------------------

    /**
     * Получить количество строк в модели данных
     * @return количество строк
     */
    public int getModelRowCount() {
        return data.getSize();
    }

    /**
     * Получить значение ячейки в модели данных
     * @param row номер строки
     * @param col номер колонки
     * @return значение ячейки
     */
    public Object getModelValueAt(int row, int col) {
        JXTarray r = (JXTarray) data.get(row);
        // View column c reads element c - 1 of the row array, so column 0 maps to element -1.
        return r.get(col - 1);
    }

    /**
     * Установить значение ячейки в модели данных
     * @param obj добавляемое значение
     * @param row номер строки
     * @param col номер колонки
     */
    public void setModelValueAt(Object obj, int row, int col) {
        JXTarray r = (JXTarray) data.get(row);
        r.set(col - 1, (JXTobject) obj);
        fireModelCellUpdated(row, col);
    }

    /**
     * Оповестить об изменении ячейки по номеру строки в модели данных
     * @param index номер строки в модели данных
     * @param col номер колонки
     */
    private void fireModelCellUpdated(int index, int col) {
        for (int i = 0; i < rows.size(); i++) {
            if (((Row) rows.get(i)).getIndex() == index)
                fireTableCellUpdated(i, col);
        }
    }

    // ------------------------ Добавление строк -------------------

    /**
     * Добавить строку
     */
    public void addRow() {
        // Добавить в данные строку
        JXTarray rowData = new JXTarray();
        for (int i = 0; i < getColumnCount(); i++) {
            JXTcolumn column = (JXTcolumn) table.getColumnModel().getColumn(i);
            // Every column gets a cell added here, matching the removeCell done in deleteRow.
            column.addCell();

            // Получить тип данных
            String type = column.getProperty("type", "string");
            String pattern = column.getProperty("pattern", "");
            JXTobject item;
            // An array column takes the item of the first displayed row. Other types start with an
            // empty value of the column's type, falling back to a default JXTvalue when an empty
            // string cannot be parsed for that type.
            if (type.equals("array") && getRowCount() > 0) {
                item = (JXTobject) getValueAt(0, i);
            } else {
                JXTvalue value;
                try {
                    value = new JXTvalue("", type, pattern);
                } catch (ParseException e) {
                    value = new JXTvalue();
                }
                item = new JXTfield("", value);
            }
            rowData.add(item);
        }

        addRow(rowData);
    }

    /**
     * Добавить строку
     * @param rowData данные, идущие на добавление
     */
    void addRow(JXTarray rowData) {
        // Read before adding, so it is the new row's position in data.
        int index = getModelRowCount();

        addModelRow(rowData);

        Row row = new Row(index);
        row.setType(Row.ADDED);
        // New rows go to the end of the display order and are marked ADDED, which createQuery
        // reports as "added".
        rows.add(row);

        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /**
     * Добавить строку в модель данных
     * @param rowData данные, идущие на добавление
     */
    public void addModelRow(JXTarray rowData) {
        rowData.setArrayType(Row.ADDED);
        data.add(rowData);
    }

    /**
     * Удалить строки
     * @param r номер удаляемых строк
     */
    public void deleteRows(int[] r) {
        // Sorted so removals go from low to high, and after each one the later numbers drop by
        // one. For {7, 2, 5}: delete 2, then 5 becomes 4 and 7 becomes 6. The caller's array is
        // modified.
        Arrays.sort(r);

        for (int i = 0; i < r.length; i++) {
            deleteRow(r[i]);

            for (int j = i + 1; j < r.length; j++)
                --r[j];
        }
    }

    /**
     * Удалить строку
     * @param r номер удаляемой строки
     */
    public void deleteRow(int r) {
        // r is a display row. Only the Row leaves the display list; its data stays in data, so
        // createQuery can still read the removed values by index.
        Row row = (Row) rows.remove(r);
        row.setType(Row.REMOVED);

        removed.add(row);

        for (int i = 0; i < getColumnCount(); i++)
            ((JXTcolumn) table.getColumnModel().getColumn(i)).removeCell(r);

        fireTableRowsDeleted(r, r);
    }

    /**
     * Поменять строки местами
     * @param row1 номер первой строки
     * @param row2 номер второй строки
     */
    public void replaceRows(int row1, int row2) {
        Object r2 = rows.get(row2);
        Object r1 = rows.set(row1, r2);
        rows.set(row2, r1);

        // Only the display order changes; data and Row indices stay as they are.
        fireTableDataChanged();
    }

    /**
     * Посортировать данные в колонке
     * @param column колонка
     * @param ascending true - по возрастанию
     */
    public void sort(JXTcolumn column, boolean ascending) {
        // compareTo reads these fields, so they must be set before Collections.sort. The sort is
        // stable, so equal values keep their previous order.
        sortColumn = column.getModelIndex();
        ascendingOrder = ascending;
        Collections.sort(rows);

        for (int i = 0; i < getColumnCount(); i++) {
            JXTcolumn c = (JXTcolumn) table.getColumnModel().getColumn(i);

            c.setSorted(!ascending, c == column);
        }

        fireTableDataChanged();
    }

    /**
     * Получить удаленные строки
     * @return удаленные строки
     */
    public Vector getRemovedRows() {
        return removed;
    }

    /**
     * Получить строки
     * @param index индекс строки
     * @return массив с данными этой строки
     */
    public JXTarray getRow(int index) {
        return (JXTarray) data.get(index);
    }

    /**
     * Скрыть строки
     * @param rows номера строк
     */
    public void hideRows(int[] rows) {
        // The table's default height is saved on every call, and showHiddenRows restores every
        // hidden row to it.
        rowHeight = table.getRowHeight();

        for (int i = 0; i < rows.length; i++) {
            hiddenRows.add(new Integer(rows[i]));
            // Hidden rows stay in the model and only shrink to 1 pixel, the smallest height JTable
            // accepts. A row hidden twice is stored twice.
            table.setRowHeight(rows[i], 1);
        }
    }

    /**
     * Показать скрытые ранее строки
     */
    public void showHiddenRows() {
        for (int i = 0; i < hiddenRows.size(); i++) {
            Integer index = (Integer) hiddenRows.get(i);
            table.setRowHeight(index.intValue(), rowHeight);
        }

        hiddenRows.removeAllElements();
    }

    /**
     * Hidden rows exist
     * Имеются скрытые строки
     * @return да - есть, нет - нет
     */
    public boolean hasHiddenRows() {
        return hiddenRows.size() != 0;
    }

    /**
     * Сформировать запрос на добавление, удаление или редактирование строки
     * таблицы
     * @param doc документ
     * @param root корневой элемент
     * @param send массив, указывающий, что редактируется
     */
    public void createQuery(Document doc, Element root, SendArray send) {
        // cells is indexed by display row, then view column. Its width is taken from the first
        // row.
        boolean[][] cells = send.getCells();
        for (int i = 0; i < cells.length; i++) {
            // Marked edited cell
            // Ячейка не редактировалась и на нее не было изменений
            // Строка не редактировалась
            boolean set = false;
            for (int j = 0; j < cells[0].length; j++) {
                if (cells[i][j]) {
                    set = true;
                    break;
                }
            }
            // Rows without any marked cell are left out of the query.
            if (!set)
                continue;

            Row row = (Row) rows.get(i);
            Element rowElement = doc.createElement("row");
            // The index sent is the data position, not the display position. The "row" attribute
            // appears only for added or removed rows.
            rowElement.setAttribute("index", Integer.toString(row.getIndex()));
            if (row.getType() != 0)
                rowElement.setAttribute("row", row.getStringType());

            for (int j = 0; j < cells[0].length; j++) {
                // Marked edited cell
                if (!cells[i][j])
                    continue;

                JXTcolumn column =
                        (JXTcolumn) table.getColumnModel().getColumn(j);
                // Get property query value
                // Получить свойство запрос
                String queryValue = column.getProperty("query_value", "code");

                JXTobject item = (JXTobject) getValueAt(i, j);

                // Найти путь к полю с данными
                Element columnElement = doc.createElement("col");
                // The column index sent is the data index, one less than the view column.
                int modelIndex = j - 1;
                columnElement.setAttribute("index", Integer.toString(modelIndex));

                // The query_value path, "code" by default, must lead to a JXTfield inside the cell
                // value.
                JXTfield field = (JXTfield) item.getObject(new Path(queryValue));
                Text text = doc.createTextNode(field.getValue().toString());
                columnElement.appendChild(text);

                rowElement.appendChild(columnElement);
            }

            root.appendChild(rowElement);
        }

        // Removed rows send every column, read by data index. The removed list is not cleared
        // here, so each call reports them again.
        for (int r = 0; r < removed.size(); r++) {
            Row row = (Row) removed.get(r);
            Element rowElement = doc.createElement("row");
            rowElement.setAttribute("index", Integer.toString(row.getIndex()));
            rowElement.setAttribute("row", row.getStringType());

            int columnCount = getColumnCount();
            for (int j = 0; j < columnCount; j++) {
                JXTcolumn column =
                        (JXTcolumn) table.getColumnModel().getColumn(j);
                String queryValue = column.getProperty("query_value", "code");

                JXTobject item =
                        (JXTobject) getModelValueAt(row.getIndex(), j);

                // Найти путь к полю с данными
                Element columnElement = doc.createElement("col");
                int modelIndex = j - 1;
                columnElement.setAttribute("index", Integer.toString(modelIndex));

                JXTfield field = (JXTfield) item.getObject(new Path(queryValue));
                Text text = doc.createTextNode(field.getValue().toString());
                columnElement.appendChild(text);

                rowElement.appendChild(columnElement);
            }

            root.appendChild(rowElement);
        }
    }

    // ---------------------- Работа с JXTlistbox --------------------

    /**
     * Установить текущие значения ячеек по данным листбоксов колонок
     * @param listbox листбокс
     */
    public void setCurrentValue(JXTlistbox listbox) {
        int size = data.getSize();
        for (int r = 0; r < size; r++) {
            JXTarray row = (JXTarray) data.get(r);
            for (int c = 0; c < getColumnCount(); c++) {
                JXTcolumn column =
                        (JXTcolumn) table.getColumnModel().getColumn(c);
                JXTobject item = row.get(c - 1);

                setCurrentValue(column, item, r, c);
            }
        }
    }

    /**
     * Устанавливает значение ячейки по данным listbox
     * @param column колонка
     * @param item значение ячейки
     * @param r номер строки
     * @param c номер колонки
     * @return true - значение установлено, false - колонка не редактируется листбоксом
     */
    boolean setCurrentValue(JXTcolumn column, JXTobject item, int r, int c) {
        // Only columns whose CellEditor wraps a JXTlistbox are handled. Others return false, and
        // callers then write the value directly.
        TableCellEditor editor = column.getCellEditor();

        if (!(editor instanceof CellEditor))
            return false;
        if (!(((CellEditor) editor).getEditorComponent() instanceof JXTlistbox))
            return false;

        JXTlistbox listbox = (JXTlistbox) ((CellEditor) editor).getEditorComponent();

        String codePath = listbox.getProperty("code_path");

        JXTarray array = (JXTarray) listbox.getData();
        if (array == null)
            return false;

        // Get code value    
        JXTobject current =
                array.findElementByField(item.getValue("").toString(), codePath,
                        false, true);
        // The cell value is matched against the listbox items by their code_path field. When
        // nothing matches, the first listbox item is used instead.
        if (current == null)
            current = (JXTobject) listbox.getItemAt(0);

        // An empty listbox leaves the cell unchanged and returns false.
        if (current == null)
            return false;

        listbox.setSelectedItem(current);

        // r goes through setModelValueAt here, so it is treated as a data row.
        setModelValueAt(current, r, c);

        return true;
    }

    // -------------------- Вспомогательный класс -------------------

    /**
     * Вспомогательный класс для хранения информации об измененных строках
     */
    class Row implements Comparable {
        public Row(int index) {
            this.index = index;
        }
        /**
         * Получить индекс строки в массиве
         * @return индекс строки
         */
        public int getIndex() {
            return index;
        }

        /**
         * Установить тип строки
         * @param type тип строки
         */
        public void setType(short type) {
            this.type = type;
        }

        /**
         * Получить тип строки
         * @return класс типа
         */
        public short getType() {
            return type;
        }

        public String getStringType() {
            // NORMAL rows yield an empty string. createQuery writes this attribute only for rows
            // whose type is non-zero.
            if (type == ADDED)
                return "added";
            if (type == REMOVED)
                return "removed";

            return "";
        }

        /**
         * Сравнение
         * @param other другая строка
         * @return результат сравнения по колонке сортировки
         */
        public int compareTo(Object other){
            Row otherRow = (Row) other;

            Object a = getModelValueAt(index, sortColumn);
            Object b = getModelValueAt(otherRow.getIndex(), sortColumn);

            int ret;
            // Values that are not Comparable keep data order. Descending order negates the result
            // in both cases.
            if (a instanceof java.lang.Comparable)
                ret = ((java.lang.Comparable) a).compareTo(b);
            else
                ret = index - otherRow.getIndex();

            if (ascendingOrder)
                return(ret);

            return(-ret);
        }

        public String toString() {
            return "index " + index + " type " + getStringType();
        }

        // ---------------------  Данные --------------------------

        short type = NORMAL;

        public static final short NORMAL = 0;
        public static final short ADDED = 1;
        public static final short REMOVED = -1;

        int index;
    }

    // ----------------------- Данные ----------------------------

    JXTtable table;
    JXTarray data;

    Vector rows;

    Vector removed = new Vector();
    Vector hiddenRows = new Vector();
    int rowHeight;
    int currentColumn;
    int sortColumn;
    boolean ascendingOrder;

    // ---------------------  Конструкторы ---------------------------

    /**
     * Создать
     * Construction
     * @param table таблица
     * @param data данные
     */
    public JXTtableModel(JXTtable table, JXTarray data) {
        this.table = table;
        this.data = data;

        // The table listens to its own model.
        addTableModelListener(table);

        fireTableStructureChanged();
        String show = table.getProperty("show", "name");

        // The cells of a previous model are dropped, so cell r belongs to row r of this data.
        for (int c = 0; c < getColumnCount(); c++)
            ((JXTcolumn) table.getColumnModel().getColumn(c)).removeCells();
        rows = new Vector();
        int size = data.getSize();
        for (int r = 0; r < size; r++) {
            JXTarray row = (JXTarray) data.get(r);
            // The Row must be in rows before setCurrentValue, whose cell update looks up the
            // display row of r in rows.
            rows.add(new Row(r));

            for (int c = 0; c < getColumnCount(); c++) {
                JXTcolumn column =
                        (JXTcolumn) table.getColumnModel().getColumn(c);
                column.addCell();
                JXTobject item = row.get(c - 1);

                // Установить значение по данным listbox колонки
                setCurrentValue(column, item, r, c);

                // Получить тип данных
                String type = column.getProperty("type", "string");
                String pattern = column.getProperty("pattern", "");

                try {
                    item.setType(show, type, pattern);
                } catch (ParseException e) {
                    // A value that cannot be parsed for the column type is logged, and loading
                    // continues with the next cell.
                    System.err.println(e);
                }

                fireTableCellUpdated(r, c);
            }
        }
    }
    
    
    /**
     * Обновить данные таблицы
     */
    public void update(JXTobject obj) {
        System.out.println("update");
        JXTarray newData = (JXTarray) obj;
        // Each incoming row carries its own data row index and each item its own data column, so
        // update may touch any cells in any order.
        for (int i = 0; i < newData.getSize(); i++) {
            JXTarray row = (JXTarray) newData.get(i);
            for (int j = 0; j < row.getSize(); j++) {
                int index = j;
                if (row.hasNegative()) {
                    // Добавляем смещение, так как нулевого элемента нет,
                    // но номер индекса все равно начинается с 0
                    index = j - 1;
                }
                JXTobject item = row.get(index);
                int r = row.getIndex();
                // The item index plus one gives the view column, the reverse of the c - 1 mapping.
                int c = item.getIndex() + 1;

                JXTcolumn column =
                        (JXTcolumn) table.getColumnModel().getColumn(c);
                // Listbox columns take the matching listbox item; other columns store the incoming
                // item as is.
                if (!setCurrentValue(column, item, r, c))
                    setModelValueAt(item, r, c);
            }

        }

        fireTableDataChanged();
    }
}
