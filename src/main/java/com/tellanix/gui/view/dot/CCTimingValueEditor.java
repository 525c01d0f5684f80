/*
 * Edits a numeric timing cell whose value must lie between 0 and 15000, and refuses a non-zero
 * value when the paired cell in the same row is also non-zero. The pairing goes by column name: a
 * column named CC Extension is checked against the column to its right, and one named CC Delay
 * against the column to its left. stopCellEditing runs validate on the table's current editing row
 * and column before the base editor may commit. Every refusal posts its reason to the form's
 * status line.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.NumberEditor;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CCTimingValueEditor extends NumberEditor
{
  private static final Log log = LogFactory.getLog(CCTimingValueEditor.class);

  private TableForm form;

  public CCTimingValueEditor(TableForm form)
  {
    super(5);
    this.form = form;
  }

  public boolean validate(int row, int column)
  {
    boolean ret = false;

    Object val = super.getCellEditorValue();
    if ( val == null )
    {
      ret = true;
    }
    else
    {
      long v = ((Number) val).longValue();
      // An out-of-range value posts the error and leaves ret false, so editing stays open; for
      // example, 15001 fails and 15000 passes.
      if ( v < 0 || v > 15000 )
      {
        this.form.setStatusErrorText( com.tellanix.util.Messages.getString("CCTimingValueEditor.0") ); //$NON-NLS-1$
      }
      else if ( v == 0 )
      {
        // always valid zero
        ret = true;
      }
      else
      {
        // extension and delay may not both be non-zero
        TableModel f = this.form.getTableModel();
        Object cell = null;
        // The partner cell is chosen only for these two column names; for any other column, cell
        // stays null and only the range check applies.
        if ( f.getColumnName(column).equals("CC Extension") ) //$NON-NLS-1$
        {
          cell = f.getValueAt(row, column + 1);
        }
        else if ( f.getColumnName(column).equals("CC Delay") ) //$NON-NLS-1$
        {
          cell = f.getValueAt(row, column - 1);
        }
        // A null partner counts as zero, so a non-zero value is accepted when the other timing is
        // unset.
        if ( cell != null && ((Number) cell).longValue() != 0 )
        {
          this.form.setStatusErrorText( com.tellanix.util.Messages.getString("CCTimingValueEditor.1") ); //$NON-NLS-1$
        }
        else
        {
          ret = true;
        }
      }
    }

    return ret;
  }

  /**
   * do range check
   * 
   * @return
   */
  public boolean stopCellEditing()
  {
    int row = getCellRow();
    int column = getCellColumn();

    // validate runs first and short-circuits, so the base editor is asked to commit only a value
    // that passed.
    return validate(row, column) && super.stopCellEditing();
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    Object ourValue = null;
    try
    {
      if ( value instanceof String )
      {
        String str = ((String) value).trim();
        // Only strings of one to five characters are parsed, matching the width of 5 given to the
        // base editor; an empty or longer string throws into the catch.
        if ( str.length() > 0 && str.length() <= 5 )
        {
          ourValue = new Long(Long.parseLong(str));
        }
        else
        {
          throw new Exception();
        }
      }
      else if ( value instanceof Number )
      {
        ourValue = value;
      }

    }
    catch (Exception e)
    {
      // After a parse failure, or for any value type other than String or Number, ourValue stays
      // null and the editor opens empty.
      log.error("invalid number format", e); //$NON-NLS-1$
    }

    return super.getTableCellEditorComponent(table, ourValue, isSelected, row, column);
  }

  public int getCellRow()
  {
    JTable table = this.form.getJTable();
    return table.getEditingRow();
  }

  public int getCellColumn()
  {
    JTable table = this.form.getJTable();
    return table.getEditingColumn();
  }
}
