/*
 * Marks which cells of a JXTtable are to be sent, as a boolean grid sized to the table's row and
 * column counts at construction. The constructor splits a comma-separated specification and passes
 * each token to parse. parse sets cells true from a keyword, from the table's current selection,
 * or from explicit indices. Cells are only ever set and never cleared, so tokens combine as a
 * union. An "all" token marks everything and stops further parsing. getCells hands out the grid
 * array itself, and toString draws it as an X/0 chart.
 */
package ru.dalrelin.jxt.iface.table;

import java.awt.Point;
import java.util.Arrays;

import ru.dalrelin.jxt.iface.JXTtable;

/**
 * Массив, указывающий, какие ячейки таблицы отправляются; позиция элемента
 * в массиве совпадает с позицией ячейки в таблице.
 * Метод parse производит разбор строки, состоящей из перечисленных через запятую элементов:
 * <p><table>
 * <tr><td>cell[a][b]<td>отправить ячейку в a-й строке, b-м столбце
 * <tr><td>row[a]<td>отправить a-ю строку
 * <tr><td>column[b]<td>отправить b-й столбец
 * <tr><td>cell<td>отправить выбранную ячейку
 * <tr><td>row<td>отправить выбранную строку
 * <tr><td>column<td>отправить выбранный столбец
 * <tr><td>rows<td>отправить все выбранные строки
 * <tr><td>columns<td>отправить все выбранные столбцы
 * <tr><td>any<td>отправить ячейки на пересечении выбранных строк и столбцов
 * <tr><td>all<td>отправить все
 * </table>
 */

public class SendArray {
	JXTtable table;
	/**
	 * Indexed [row][column]; true marks a cell to send.
	 */
	boolean cells[][];

	static final String ALL = "all";
	static final String CELL = "cell";
	static final String ROW = "row";
	static final String ROWS = "rows";
	static final String COLUMN = "column";
	static final String COLUMNS = "columns";
	static final String ANY = "any";

	public SendArray(JXTtable table, String param) {
		this.table = table;
		// A missing or empty specification means send everything.
		if (param == null || param.equals(""))
			param = ALL;
		// For example, "row[2], column" yields the tokens "row[2]" and " column"; parse trims each
		// one, marks row 2, then marks the selected column.
		String s[] = param.split(",");
		cells = new boolean[table.getRowCount()][table.getColumnCount()];
		// parse returns false only after "all", which ends the loop because the grid is already
		// full.
		for (int i = 0; i < s.length; i++)
			if (!parse(s[i]))
				break;
	}

	boolean parse(String s) {
		// The emptiness check runs before trimming, so a blank token such as " " trims to "" and
		// matches no branch, which leaves the grid unchanged.
		if (s == null || s.equals(""))
			return true;
		s = s.trim();
		// x holds the selected row and y the selected column, and -1 means none. The cell, row,
		// rows, column and columns keywords do nothing when the coordinate they check is -1.
		Point selectedCell = new Point(table.getSelectedRow(), table.getSelectedColumn());
		if (s.equals(ALL)) {
			for (int i = 0; i < table.getRowCount(); i++)
				Arrays.fill(cells[i], true);
			return false;
		} else if (s.equals(CELL) && selectedCell.x != -1 && selectedCell.y != -1)
			cells[selectedCell.x][selectedCell.y] = true;
		else if (s.equals(ROW) && selectedCell.x != -1)
			Arrays.fill(cells[selectedCell.x], true);
		else if (s.equals(ROWS) && selectedCell.x != -1) {
			int r[] = table.getSelectedRows();
			for (int i = 0; i < r.length; i++)
				Arrays.fill(cells[r[i]], true);
		} else if (s.equals(COLUMN) && selectedCell.y != -1)
			for (int i = 0; i < table.getRowCount(); i++)
				cells[i][selectedCell.y] = true;
		else if (s.equals(COLUMNS) && selectedCell.y != -1) {
			int c[] = table.getSelectedColumns();
			for (int i = 0; i < table.getRowCount(); i++)
				for (int j = 0; j < c.length; j++)
					cells[i][c[j]] = true;
		} else if (s.equals(ANY)) {
			// Only the crossings are marked: rows {1,3} with column {0} set [1][0] and [3][0].
			int r[] = table.getSelectedRows();
			int c[] = table.getSelectedColumns();
			for (int i = 0; i < r.length; i++)
				for (int j = 0; j < c.length; j++)
					cells[r[i]][c[j]] = true;
		} else if (s.matches("\\s*cell\\s*\\[\\s*\\d+\\s*\\]\\s*\\[\\s*\\d+\\s*\\]\\s*")) {
			int b0 = s.indexOf('[');
			int e0 = s.indexOf(']');
			int r = Integer.parseInt(s.substring(b0 + 1, e0).trim());
			// Searching after the first ']' finds the second bracket pair. For "cell[1][2]", b0=4,
			// e0=6, r=1, b1=7, e1=9, c=2.
			int b1 = s.indexOf('[', e0 + 1);
			int e1 = s.indexOf(']', e0 + 1);
			int c = Integer.parseInt(s.substring(b1 + 1, e1).trim());
			cells[r][c] = true;
		} else if (s.matches("\\s*column\\s*\\[\\s*\\d+\\s*\\]\\s*")) {
			int b = s.indexOf('[');
			int e = s.indexOf(']');
			int c = Integer.parseInt(s.substring(b + 1, e).trim());
			for (int i = 0; i < table.getRowCount(); i++)
				cells[i][c] = true;
		} else if (s.matches("\\s*row\\s*\\[\\s*\\d+\\s*\\]\\s*")) {
			int b = s.indexOf('[');
			int e = s.indexOf(']');
			int r = Integer.parseInt(s.substring(b + 1, e).trim());
			Arrays.fill(cells[r], true);
		}
		return true;
	}

	public boolean[][] getCells() {
		return cells;
	}

	public String toString() {
		String ret = "   ";
		// The column count is read from cells[0], so the grid needs at least one row.
		for (int c = 0; c < cells[0].length; c++) {
			ret += c + " ";
			// Labels below 10 get an extra space, so "0  " and "10 " take the same width.
			if (c < 10)
				ret += " ";
		}
		ret += "\n";
		for (int r = 0; r < cells.length; r++) {
			ret += r + " ";
			if (r < 10)
				ret += " ";
			for (int c = 0; c < cells[0].length; c++) {
				if (cells[r][c])
					ret += "X ";
				else
					ret += "0 ";
				if (c < 10)
					ret += " ";
			}
			ret += "\n";
		}
		return ret;
	}
}
