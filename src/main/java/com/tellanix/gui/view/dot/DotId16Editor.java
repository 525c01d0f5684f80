/*
 * Edits a two-byte hex ID in column 1 of the dot table and can block the commit in two cases.
 * First, if the row already held a two-byte ID and the edit changes or clears it, that old ID must
 * not appear in column 1 or 2 of the application's pair table. Second, a new non-null ID must not
 * equal the column 1 value of any other row. getTableCellEditorComponent records the edited row,
 * and both checks depend on it.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.HexEditor;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * 16-bit ID editor 
 */
public class DotId16Editor extends HexEditor
{
	DotTableForm tableForm;
	private static final long serialVersionUID = -9074588059011195441L;
	/**
	 * Holds the row saved when editing starts, and is -1 until getTableCellEditorComponent runs.
	 */
	private int savedRow = -1;

	public DotId16Editor(DotTableForm form)
	{
		super(form, 2);
		tableForm = form;
	}
	
	/**
	 * don't allow duplicate ID16
	 * 
	 * check for pair table conflicts
	 * 
	 */
	public boolean stopCellEditing()
	{
		Object o = super.getCellEditorValue();
		
		// 2 byte ID -- check for PAIR form errors
		boolean ret = true;
		byte[] myId = (byte[]) o;
		TableModel idModel = tableForm.getTableModel();
		int column = 1;
		
		// an ID still used in the pair table may not be changed
		Object cell = idModel.getValueAt(savedRow, column);
		if ( cell != null && cell instanceof byte[] )
		{
			byte[] old = (byte[]) cell;
			if ( old != null && old.length == 2 )
			{
				// different from current cell editor value
				if ( myId == null || old[0] != myId[0] || old[1] != myId[1] )
				{
					TableForm form = Application.getGuiApplication().getDotPairTableForm();
					TableModel model = form.getTableModel();
					int column1 = 1;
					int column2 = 2;
					for ( int i = 0; i < model.getRowCount(); ++i )
					{
						cell = model.getValueAt(i, column1);
						if ( cell instanceof byte[] )
						{
							byte[] bytes = (byte[]) cell;
							// A match needs both bytes equal; for example, an old ID of
							// {0x12,0x34} is blocked if any pair row holds {0x12,0x34} in either
							// column.
							if ( old[0] == bytes[0] && old[1] == bytes[1] )
							{
								tableForm.setStatusErrorText( Messages.getString("DotDotId16Editor.0") + new String(HexUtil.toHex(old)) + Messages.getString("DotDotId16Editor.1")); //$NON-NLS-1$ //$NON-NLS-2$
								return false;
							}
						}
						cell = model.getValueAt(i, column2);
						if ( cell instanceof byte[] )
						{
							byte[] bytes = (byte[]) cell;
							if ( old[0] == bytes[0] && old[1] == bytes[1] )
							{
								tableForm.setStatusErrorText( Messages.getString("DotDotId16Editor.2") + new String(HexUtil.toHex(old)) + Messages.getString("DotDotId16Editor.3")); //$NON-NLS-1$ //$NON-NLS-2$
								return false;
							}
						}
					}					
				}
			}
		}
		
		// no duplicate IDs in this table
		if ( o != null )
		{
			TableModel tableModel = tableForm.getTableModel();
			int column1 = 1;
			for ( int i = 0; i < tableModel.getRowCount(); ++i )
			{
				Object cell1 = tableModel.getValueAt(i, column1);
				// Skips the edited row itself, so re-entering the ID the row already holds is
				// allowed.
				if ( cell1 != null && i != savedRow )
				{
					if ( cell1 instanceof byte[] )
					{
						byte[] bytes = (byte[]) cell1;
						if ( bytes.length == 2 )
						{
							if ( myId[0] == bytes[0] && myId[1] == bytes[1] )
							{
								tableForm.setStatusErrorText( Messages.getString("DotDotId16Editor.4") + new String(HexUtil.toHex(myId))); //$NON-NLS-1$
								return false;
							}							
						}
					}
				}
			}
		}
		
		// Returns false with a status message on any conflict; otherwise the base editor's own
		// stopCellEditing decides.
		return ret && super.stopCellEditing();
	}
	

	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column)
	{
		// Saved so that stopCellEditing can read this row's old ID and leave the row out of the
		// duplicate scan.
		savedRow = row;
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
