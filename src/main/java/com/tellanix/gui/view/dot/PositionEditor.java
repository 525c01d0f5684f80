package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.NumberEditor;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 ** Provides methods for a number editor of type Position field
 **
 **/
class PositionEditor extends NumberEditor {
    private static final Log log = LogFactory.getLog(PositionEditor.class);
    private BasicForm form;
    private static final long serialVersionUID = -1953282998732403224L;

    public PositionEditor(BasicForm form) {
        super(1);
        this.form = form;
    }

    /**
     * An empty value commits, which clears the cell. A number outside 0..2 posts an error to the
     * form status and keeps the editor open.
     */
    public boolean stopCellEditing() {
        boolean ret = false;
        Object val = super.getCellEditorValue();
        if (val == null) {
            ret = true;
        } else {
            long v = ((Number)val).longValue();
            if (v >= 0 && v <= 2) {
                ret = true;
            } else {
                String msg = Messages.getString("PositionEditor.0"); //$NON-NLS-1$
                form.setStatusErrorText(msg);
            }
        }
        // The parent editor is stopped only when the range check passed.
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
        // A String cell value is carried over only if it trims to exactly one character. Any other
        // String is logged as an error and the editor opens empty.
        Object ourValue = null;
        try {
            if (value instanceof String) {
                String str = ((String)value).trim();
                if (str.length() > 0 && str.length() <= 1) {
                    ourValue = Long.parseLong(str);
                } else {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            log.error("invalid number format", e); //$NON-NLS-1$
        }

        return super.getTableCellEditorComponent(table, ourValue, isSelected,
                                                 row, column);
    }
}
