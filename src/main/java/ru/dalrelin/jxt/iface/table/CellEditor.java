/*
 * Wraps a ColumnEditor so a Swing table can use it. Each editing call goes to the wrapped editor,
 * and table listeners hear of it afterwards: always on cancel, and on stop only when the editor
 * agrees. An action event fired by the editor ends editing through stopCellEditing.
 */
package ru.dalrelin.jxt.iface.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import ru.dalrelin.jxt.iface.Answer;
import ru.dalrelin.jxt.iface.JXTcolumn;
import ru.dalrelin.jxt.iface.JXTedit1;
import ru.dalrelin.jxt.iface.Widget;
import ru.dalrelin.jxt.local.LocalFile;

public class CellEditor extends AbstractCellEditor implements TableCellEditor,
    ActionListener
{

  public CellEditor(JXTcolumn column)
  {
    // Without an explicit editor, a JXTedit1 is built from the column's container, id, properties
    // and focus position.
    this(column, new JXTedit1(column.getParentContainer(), column.getID(),
        column.getProperties(), column.getFocusPosition()));
  }

  public CellEditor(JXTcolumn column, ColumnEditor editor)
  {
    this.editor = editor;
    // Each action the editor fires then calls stopCellEditing.
    editor.addActionListener(this);
    ((JComponent) editor).setBorder(null);    
  }

  public void cancelCellEditing()
  {
    editor.cancelCellEditing();
    fireEditingCanceled();
  }

  public boolean isCellEditable(EventObject eo)
  {
    return editor.isCellEditable(eo);
  }

  public boolean shouldSelectCell(EventObject eo)
  {
    return editor.shouldSelectCell(eo);
  }

  public boolean stopCellEditing()
  {
    boolean ret = editor.stopCellEditing();
    // If the editor refuses to stop, listeners are not told, so the table stays in editing.
    if (ret)
      fireEditingStopped();

    return ret;
  }

  public Object getCellEditorValue()
  {
    return editor.getCellEditorValue();
  }

  public void actionPerformed(ActionEvent ae)
  {
    stopCellEditing();
  }

  public ColumnEditor getEditorComponent()
  {
    return editor;
  }

  /**
   * The editor must also be a Widget, or this cast fails.
   */
  public void setAnswer(Answer answer)
  {
    ((Widget) editor).setAnswer(answer);
  }

  public boolean setLocalFile(LocalFile localFile)
  {
    return ((Widget) editor).setLocalFile(localFile);
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column)
  {
    // The cell value is loaded before the editor is handed back; the editor must also be a
    // Component.
    editor.setCellValue(value);
    return (Component) editor;
  }

  ColumnEditor editor;
}
