/*
 * Edits a length correction in a table cell, accepting an empty value or a whole number from 0 to
 * 3000. Incoming cell values become a Long or null when editing starts, and validate must pass
 * before the base editor commits.
 */
package com.tellanix.gui.view.dotpair;

import com.tellanix.gui.basic.NumberEditor;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LengthCorrectionEditor extends NumberEditor {
    private static final Log log = LogFactory.getLog(LengthCorrectionEditor.class);
	private TableForm form;

	public LengthCorrectionEditor(TableForm form) {
		super(4);
	    this.form = form;
	}

    public boolean validate(int row, int column) {
    	boolean ret = false;
    	Object val = super.getCellEditorValue();

    	if (val == null) {
    		ret = true;
    	}
    	else {
    		long v = ((Number) val).longValue();

    		// An out-of-range value such as -1 or 3001 posts an error on the form's status line
    		// and leaves ret false.
    		if (v >= 0 && v <= 3000) {
    			if (v == 0) {
    				ret = true;
    			}
    			else {
    				ret = true;
    			}
	     	}
	     	else {
	     		form.setStatusErrorText(Messages.getString("LengthCorrectionEditor.0"));//$NON-NLS-1$
	        }
       	}
    	return ret;
    }

	public boolean stopCellEditing() {
		int row = getCellRow();
		int column = getCellColumn();

	    return (validate(row, column) && super.stopCellEditing());
	}

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Object ourValue = null;

    	try {
    		// A string is trimmed and parsed only if it has 1 to 4 characters: " 250 " becomes
    		// 250, while "12345" or a non-numeric string is logged and the editor starts empty.
    		if (value instanceof String) {
    			String str = ((String) value).trim();
    		    if (str.length() > 0 && str.length() <= 4) {
        	    	ourValue = new Long(Long.parseLong(str));
    		    } else {
    		    	throw new Exception();
    		    }
    		} else if (value instanceof Number) {
    			ourValue = value;
    		}
		} catch (Exception e) {
			log.error("invalid number format", e);
		}
        return super.getTableCellEditorComponent(table, ourValue, isSelected, row, column);
    }

    /**
     * The row and column come from the form's table, which reports -1 when it is not editing.
     */
    public int getCellRow () {
    	JTable table = form.getJTable();
    	return table.getEditingRow ();
    }

    public int getCellColumn () {
    	JTable table = form.getJTable();
    	return table.getEditingColumn ();
    }
}
