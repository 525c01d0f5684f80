package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.NumberEditor;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Editor for the time slot column. It rejects out-of-range values, the reserved remainders below,
 * and values already used in another row.
 */
public class TimeslotEditor extends NumberEditor {
    BasicForm form;

    /**
     * Row being edited, set when editing starts, so the duplicate check skips the cell's own
     * value. Stays -1 until the first edit.
     */
    private int savedRow  = -1;
    private static final long serialVersionUID = -1953282998732403224L;


    public TimeslotEditor(TableForm form) {
        super(4);
        this.form = form;
    }

    /**
     * An empty value never commits, and no message is posted for it.
     */
    public boolean stopCellEditing() {
        boolean ret = false;
        try {
            Object val = super.getCellEditorValue();
            if (val != null) {
                long v = ((Number)val).longValue();
                String msg = null;
                // Remainder within each block of 64. For example, 130 % 64 = 2 and 98 % 64 = 34,
                // so both are rejected.
                long small = (long)(v % 64);
                // The accepted range is 1 to 3071 inclusive.
                if (v < 1 || v > 3071) {
                    msg = Messages.getString("TimeslotEditor.0"); //$NON-NLS-1$
                } else if (small == 0 || small == 2) {
                    msg = Messages.getString("TimeslotEditor.1") + v + " " + Messages.getString("TimeslotEditor.2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                } else if (small == 4 || small == 34) {
                    msg = Messages.getString("TimeslotEditor.3") + v + " " + Messages.getString("TimeslotEditor.4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                } else {
                    TableModel f = ((TableForm)form).getTableModel();
                    TableForm.TableFormModel m = (TableForm.TableFormModel)f;
                    // The column is found by its header text. If the header changes, every edit on
                    // a non-empty table fails with the TimeslotEditor.6 message. With zero rows,
                    // the duplicate check is skipped.
                    int column = m.findColumn("Time Slot*");
                    for (int i = 0; i < f.getRowCount(); i++) {
                        if(column > -1) {
                            Object cell = f.getValueAt(i, column);
                            // Null cells and the row being edited never count as duplicates.
                            if (cell != null && i != savedRow) {
                                long k = ((Number)cell).longValue();
                                if (k == v) {
                                    msg = Messages.getString("TimeslotEditor.5") + k; //$NON-NLS-1$
                                    break;
                                }
                            }
                        } else {
                            msg = Messages.getString("TimeslotEditor.6");
                            break;
                        }
                    }
                }

                if (msg != null) {
                    form.setStatusErrorText(msg);
                } else {
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a cell that is not a Number, becomes status text and rejects
            // the edit.
            form.setStatusErrorText(e.getMessage());
            ret = false;
        }

        return ret && super.stopCellEditing();
    }

    /**
     ** Returns a <code>Component</code> which will be displayed
     ** in the table cell.
     **
     ** @param table     the <code>JTable</code>
     ** @param value     the value of the cell to be edited
     ** @param isSelected whether the cell is selected or not
     ** @param row       the row of the cell to be edited
     ** @param column    the column of the cell to be edited
     **
     ** @return the <code>Component</code> which will be displayed
     **         in the table cell
     **/
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column)
    {
        savedRow = row;
        return super.getTableCellEditorComponent(table, value, isSelected,
                                                 row, column);
    }


    public int getCellRow() {
        // Returns -1 when the form's table is not editing.
        JTable table = ((TableForm)form).getJTable();
        return table.getEditingRow();
    }


    public int getCellColumn() {
        JTable table = ((TableForm)form).getJTable();
        return table.getEditingColumn();
    }

}
