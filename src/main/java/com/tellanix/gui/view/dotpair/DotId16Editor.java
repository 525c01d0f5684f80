/*
 * Checks a two-byte dot id typed into a dot pair table cell before the edit is committed.
 * getTableCellEditorComponent records the edited row. stopCellEditing then uses that row to reject
 * an id equal to the peer column, and also rejects an id that is absent from column 1 of the
 * application's dot table. Each failure is posted on the form's status line.
 */
package com.tellanix.gui.view.dotpair;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.HexEditor;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Editor for dot Ids in a dot pair -- rejects an id equal to the one in the peer column
 * or one that does not appear in the dot table.
 */
public class DotId16Editor extends HexEditor {
	TableForm tableForm;
	/**
	 * Set when editing starts and -1 until then, so stopCellEditing relies on
	 * getTableCellEditorComponent having run first.
	 */
	private int savedRow = -1;
	private int peerColumn = -1;

	public DotId16Editor (TableForm form, int peerColumn) {
		super(form, 2);
		this.tableForm = form;
		this.peerColumn = peerColumn;
	}

	public boolean stopCellEditing() {
		Object o = getCellEditorValue();
	    boolean ret = true;
		if (o != null) {
	    	TableForm f = this.tableForm;
	    	TableModel model = f.getTableModel();
	    	byte[] myId = (byte[]) o;
	    	byte[] peers = (byte[]) model.getValueAt(savedRow, peerColumn);
	    	// Only the first two bytes are compared, and a null peer skips this check.
	    	if (peers != null && myId[0] == peers[0] && myId[1] == peers[1]) {
	    		String msg = Messages.getString("DotPairDotId16Editor.0");//$NON-NLS-1$
		     	this.tableForm.setStatusErrorText(msg);
		     	ret = false;
	    	}
	        TableForm form = Application.getGuiApplication().getDotTableForm();
	        model = form.getTableModel();
	        int column = 1;
	        boolean found = false;
	        // The linear scan stops at the first row whose column 1 holds matching leading bytes.
	        for (int i = 0; i < model.getRowCount(); i++) {
	        	Object cell = model.getValueAt(i, column);
	        	if (cell != null && cell instanceof byte[]) {
	        		byte[] bytes = (byte[]) cell;
	        		if (myId[0] == bytes[0] && myId[1] == bytes[1]) {
	        			found = true;
	        			break;
	        		}
	        	}
	        }
	        if (!found) {
	        	String msg = Messages.getString("DotPairDotId16Editor.1")+new String(HexUtil.toHex(myId))+Messages.getString("DotPairDotId16Editor.2");//$NON-NLS-1$//$NON-NLS-2$
	     	    this.tableForm.setStatusErrorText(msg);
                ret = false;
	        }
	    }
		// Both checks always run and each may post an error; if either fails, the && skips
		// super.stopCellEditing so the cell stays in editing.
		return ret && super.stopCellEditing();
	}

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

    	savedRow = row;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
