package ru.dalrelin.jxt.iface.table;

import java.util.Properties;

import ru.dalrelin.jxt.iface.JXTcolumn;

/**
 * Ячейка столбца таблицы. Идентификатор ячейки "столбец[строка]"
 * (разбирается JXTcolumn.getCellIndex), так что свойства и данные ответа
 * можно задать для отдельной ячейки. Свойства столбца служат значениями по умолчанию.
 */
public class Cell extends CellRenderer
{
  /**
   * Создание ячейки
   * @param column столбец
   * @param row номер строки
   */
  public Cell(JXTcolumn column, int row)
  {
    super(column.getParentContainer(), column.getID() + "[" + row + "]",
      new Properties(column.getProperties()));
  }
}
