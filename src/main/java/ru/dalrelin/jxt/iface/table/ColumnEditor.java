package ru.dalrelin.jxt.iface.table;

import java.awt.event.ActionListener;
import java.util.EventObject;

/**
 * Редактирование данных в ячейке
 */
public interface ColumnEditor
{
  /**
  * Добавить компонент для последующего вызова
  * @param component компонент
  */
  public void addActionListener(ActionListener component);

  /**
   * Отменить редактирование
   */
  public void cancelCellEditing();

  /**
   * Можно ли начать редактировать ячейку
   * @param event событие
   * @return да - разрешить редактирование, нет - интерфейс не позволяет пользователю редактировать ячейку
   */
  public boolean isCellEditable(EventObject event);

  /**
   * Можно ли выбрать ячейку
   * @param event событие
   * @return да - выбор разрешен, нет - интерфейс не позволяет пользователю выбрать эту ячейку
   */
  public boolean shouldSelectCell(EventObject event);

  /**
   * Остановить редактирование
   * @return да - потом можно начать другое редактирование, нет - нельзя начать другое редактирование
   */
  public boolean stopCellEditing();

  /**
   * Получить значение редактора
   * @return значение
   */
  public Object getCellEditorValue();

  /**
  * Установить значение ячейки
  * @param value значение
  */
  public void setCellValue(Object value);

  /**
   * Click count for starting an edit, 2 meaning a double click. CellEditor passes isCellEditable
   * straight through, so this check belongs in the implementation.
   */
  public static final int CLICK_COUNT_TO_START = 2;
  
}
