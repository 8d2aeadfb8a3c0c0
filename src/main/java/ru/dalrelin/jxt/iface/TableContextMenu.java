/*
 * Builds a column's right-click menu of column actions (hide, show hidden, filter, remove filter,
 * sort both ways) and row actions (add, delete selected, hide selected, show hidden), and routes
 * each click to that column or to the table's model. The constructor fills the supplied popup once
 * and registers this object as the listener of every item. actionPerformed tells the items apart
 * by source identity. prepare re-reads column, selection and model state to enable or disable
 * items, so calling it before each showing keeps the menu in step with the table.
 */
package ru.dalrelin.jxt.iface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ru.dalrelin.jxt.iface.table.JXTtableModel;

public class TableContextMenu implements ActionListener {

	/**
	 * The column the menu was opened for; most column actions apply to it alone, while
	 * show-hidden-columns scans every column of table.
	 */
	JXTtable            table;
	JXTcolumn           column;
	JPopupMenu          popupMenu;

	JMenuItem           hideColumnsItem;            // hide this column item
	JMenuItem           showHiddenColumnsItem;      // show all hidden columns
	JMenuItem           filterItem;                 // set filter for rows
	JMenuItem           removeFilterItem;           // remove filter from rows
	JMenuItem           ascendingSortItem;
	JMenuItem           descendingSortItem;
	JMenuItem           addRowItem;                 // add new row to end of table
	JMenuItem           deleteRowsItem;             // delete selected rows
	JMenuItem           hideRowsItem;               // hide selcted rows (set to not visible)
	JMenuItem           showHiddenRowsItem;         // show hidden rows again

	/**
	 * Items are appended in display order, with separators after the sort items and after the row
	 * items; the popup is not cleared, so anything already in it stays above them.
	 */
	public TableContextMenu (JXTtable table, JXTcolumn column, JPopupMenu popupMenu) {
		this.table     = table;
		this.column    = column;
		this.popupMenu = popupMenu;

		hideColumnsItem = new JMenuItem ("Спрятать колонку");
		hideColumnsItem.addActionListener (this);
		popupMenu.add (hideColumnsItem);

		showHiddenColumnsItem = new JMenuItem ("Показать спрятанные");
		showHiddenColumnsItem.addActionListener (this);
		popupMenu.add (showHiddenColumnsItem);

		filterItem = new JMenuItem ("Фильтр");
		filterItem.addActionListener (this);
		popupMenu.add (filterItem);

		removeFilterItem = new JMenuItem ("Удалить фильтр");
		removeFilterItem.addActionListener (this);
		popupMenu.add (removeFilterItem);

		ascendingSortItem = new JMenuItem ("Сортировка по возрастанию");
		ascendingSortItem.addActionListener (this);
		popupMenu.add (ascendingSortItem);

		descendingSortItem = new JMenuItem ("Сортировка по убыванию");
		descendingSortItem.addActionListener (this);
		popupMenu.add (descendingSortItem);

		popupMenu.addSeparator();

		addRowItem = new JMenuItem ("Добавить строку");
		addRowItem.addActionListener (this);
		popupMenu.add (addRowItem);

		deleteRowsItem = new JMenuItem ("Удалить выделенные строки");
		deleteRowsItem.addActionListener (this);
		popupMenu.add (deleteRowsItem);

		hideRowsItem = new JMenuItem ("Спрятать выделенные строки");
		hideRowsItem.addActionListener (this);
		popupMenu.add (hideRowsItem);

		showHiddenRowsItem = new JMenuItem ("Показать спрятанные строки");
		showHiddenRowsItem.addActionListener (this);
		popupMenu.add (showHiddenRowsItem);

		popupMenu.addSeparator();

		/* if column is not editable then disable add row and delete rows */
		if (!column.isEditable()) {
			addRowItem.setEnabled (false);
			deleteRowsItem.setEnabled (false);
		}
	}

	/**
	 * Each branch compares the event source by reference against an item field; a source matching
	 * none of them does nothing.
	 */
	public void actionPerformed (ActionEvent ae) {
		if (ae.getSource() == hideColumnsItem) {
			column.setHidden();
		} else if (ae.getSource() == showHiddenColumnsItem) {
			// Walks every column in the table's column model and restores each hidden one; columns
			// already visible are left as they are.
			int columnCount = table.getColumnCount();

			for (int i = 0; i < columnCount; i++) {
				JXTcolumn col = (JXTcolumn) table.getColumnModel().getColumn(i);
				if (col.isHidden()) {
					col.restore();
				}
			}
		} else if (ae.getSource() == filterItem) {
			column.setFilter();
		} else if (ae.getSource() == removeFilterItem) {
			column.removeFilter();
		} else if (ae.getSource() == ascendingSortItem) {
			column.sort (true);
		} else if (ae.getSource() == descendingSortItem) {
			column.sort (false);
		} else if (ae.getSource() == addRowItem) {
			// The model is cast to JXTtableModel, so the table must use that model type or a
			// ClassCastException is thrown here and in the row branches below.
			JXTtableModel model = (JXTtableModel)table.getModel();
			model.addRow();
		} else if (ae.getSource() == deleteRowsItem) {
			JXTtableModel model = (JXTtableModel)table.getModel();
			// Passes the indices from getSelectedRows as they are; this item is not gated on
			// selection, so with no rows selected an empty array is passed.
			model.deleteRows(table.getSelectedRows());
		} else if (ae.getSource() == hideRowsItem) {
			JXTtableModel model = (JXTtableModel)table.getModel();
			model.hideRows(table.getSelectedRows());
		} else if (ae.getSource() == showHiddenRowsItem) {
			JXTtableModel model = (JXTtableModel)table.getModel();
			model.showHiddenRows();
		}
	}

	public void prepare() {
		// Hiding stays off for the column at model index 0 and for a column already hidden; a
		// visible column at model index 2 enables it.
		hideColumnsItem.setEnabled (!(column.getModelIndex() == 0 || column.isHidden()));
		addRowItem.setEnabled (column.isEditable());
		deleteRowsItem.setEnabled (column.isEditable());
		boolean b = false;

		int columnCount = table.getColumnCount();

		// Stops at the first hidden column found, since b only records whether at least one
		// exists.
		for (int i = 0; i < columnCount; i++) {
			JXTcolumn col = (JXTcolumn) table.getColumnModel().getColumn(i);
			if (col.isHidden()) {
				b = true;
				break;
			}
		}

		showHiddenColumnsItem.setEnabled (b);
		removeFilterItem.setEnabled (column.isFilterSet());

		// Hiding rows acts on getSelectedRows, so it is offered only while at least one row is
		// selected.
		if (table.getSelectedRowCount() == 0) {
			hideRowsItem.setEnabled (false);
		} else {
			hideRowsItem.setEnabled (true);
		}

		JXTtableModel model = (JXTtableModel)table.getModel();

		showHiddenRowsItem.setEnabled (model.hasHiddenRows());

		// Both sort directions follow the column's single isSortable flag.
		ascendingSortItem.setEnabled (column.isSortable());
		descendingSortItem.setEnabled (column.isSortable());
	}
}
