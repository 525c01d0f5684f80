/*
 * Edits an eight-byte hex ID in column 2 of the dot table and refuses to commit one that equals
 * column 2 of any other row, showing the duplicate in the status line. The row saved when editing
 * starts is left out of the comparison. When there is no clash, the base editor's stopCellEditing
 * makes the final decision.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.HexEditor;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * 64 bit ID editor
 */
public class DotId64Editor extends HexEditor
{
	DotTableForm tableForm;
	private static final long serialVersionUID = -9074588059011195441L;
	private int savedRow = -1;

	public DotId64Editor(DotTableForm form)
	{
		super(form, 8);
		tableForm = form;
	}
	
	/**
	 * override -- don't allow duplicate 64 bit IDs
	 */
	public boolean stopCellEditing()
	{
		Object o = super.getCellEditorValue();
		boolean ret = true;

		if ( o != null )
		{
			TableModel f = tableForm.getTableModel();
			int column = 2;
			byte[] myId = (byte[]) o;
			for ( int i = 0; i < f.getRowCount(); ++i )
			{
				Object cell = f.getValueAt(i, column);
				if ( cell != null && i != savedRow )
				{
					if ( cell instanceof byte[] )
					{
						byte[] bytes = (byte[]) cell;
						boolean diff = false;
						// Compares over the stored array's length; any differing byte sets diff,
						// and only a full match counts as a duplicate.
						for ( int j = 0; j < bytes.length; ++j )
						{
							if ( myId[j] != bytes[j] )
							{
								diff  = true;
							}
						}
						if ( !diff )
						{
							tableForm.setStatusErrorText( Messages.getString("DotId64Editor.0") + new String(HexUtil.toHex(myId))); //$NON-NLS-1$
							return false;
						}
					}
				}
			}
		}
		
		return ret && super.stopCellEditing();
	}
	

	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column)
	{
		// Saved so that stopCellEditing can skip this row.
		savedRow = row;
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
