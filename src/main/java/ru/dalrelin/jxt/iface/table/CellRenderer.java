package ru.dalrelin.jxt.iface.table;

import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.JXTdataLabel;
import ru.dalrelin.jxt.iface.data.JXTobject;

/**
 * Рисование ячейки с данными
 */
public class CellRenderer extends JXTdataLabel implements TableCellRenderer
{

  /**
   * Создание ячейки
   * @param parent контейнер
   * @param id идентификатор
   * @param properties свойства
   */
  public CellRenderer(JXTcontainer parent, String id, Properties properties)
  {
    super(parent, id, properties);
  }

  /**
   * Получить компонент для рисования
   * @param table таблица
   * @param value значение
   * @param isSelected выделяется
   * @param hasFocus имеет фокус
   * @param row строка
   * @param col колонка
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                    boolean isSelected, boolean hasFocus,
                                    int row, int col)
  {
    // A focused cell gets the look-and-feel focus border, and only an editable one also takes the
    // focus colours. Other cells get a 1-pixel empty inset on every side.
    if (hasFocus)
    {
      // The border and colours are read from UIManager once, when the class loads, so a later
      // look-and-feel change is not picked up.
      setBorder(border);
      if (table.isCellEditable(row, col))
      {
        setForeground(foreground);
        setBackground(background);
      }
    }
    else
      setBorder(noFocusBorder);

    // Cell values must be JXTobject instances, otherwise the cast fails.
    setData((JXTobject) value);
    // The same label is returned for every cell; the table paints it and then reuses it.
    return this;
  }

  // --------------------- Данные ---------------------------

    /** Граница */
  static final Border border =
      UIManager.getBorder("Table.focusCellHighlightBorder");
    /** Граница */
  static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
  /** Цвет */
  static final Color foreground =
      UIManager.getColor("Table.focusCellForeground");
  /** Фон */
  static final Color background =
      UIManager.getColor("Table.focusCellBackground");
}
