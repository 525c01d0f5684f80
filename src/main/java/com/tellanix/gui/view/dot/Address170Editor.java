package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.BasicCellEditor;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * editor for 170 addresses
 * 
 * the editor manages the count and id values across the address table
 */
public class Address170Editor extends BasicCellEditor
{
	private static final int MAX_SENSORS_PER_CHANNEL = 15;
	private static final Log log = LogFactory.getLog(Address170Editor.class);

	private TableForm form;

	/**
	 * @param form
	 */
	public Address170Editor(TableForm form)
	{
		super(form, "#-##-#");
		this.form = form;
	}

	/**
	 * override
	 * 
	 * @return
	 */
	public int getCellColumn() {
	    JTable table = ((DotTableForm)form).getJTable();
	    return table.getEditingColumn();
	}

	/**
	 * override
	 * 
	 * @return
	 */
	public int getCellRow() {
	    JTable table = ((DotTableForm)form).getJTable();
	    return table.getEditingRow();
	}

	/**
	 * override.  manages summing and IDs
	 * 
	 * @param val
	 * @return
	 */
	public Object translateFromEditorValue(String val)
	{
		// Empty text or the blank mask " - - " means the cell is being cleared.
		if ( val == null || val.trim().length() == 0 || val.equals(" - - ") ) //$NON-NLS-1$
		{
			val = null;
		}
		List<byte[]> newList = new ArrayList<byte[]>();
		List<byte[]> oldList = new ArrayList<byte[]>();
		int col = getCellColumn();
		int row = getCellRow();
		TableModel model = form.getTableModel();
		
		// new address
		Address170 newAddr = null;
		if ( val != null )
		{
			newAddr = new Address170(val);
		}
		log.debug("170 address is " + newAddr);	//$NON-NLS-1$
		
		// old address
		Address170 oldAddr = null;
		Object cell = getCellModelValue();
		if ( cell != null )
		{
			oldAddr = new Address170((byte[]) cell);
		}
		log.debug("170 address is " + oldAddr);	//$NON-NLS-1$
		
		// build new and old lists
		int[] AddressColumns = { 10, 11, 12, 13 };
		
		// Only columns 10-13 of rows whose column 0 is TRUE take part in the numbering.
		for ( int i = 0; i < model.getRowCount(); ++i )
		{
			for ( int j = 0; j < AddressColumns.length; ++j )
			{
				Object cellValue = model.getValueAt(i, AddressColumns[j]);
				
				// replace the model value with the current edited value
				if ( i == row && AddressColumns[j] == col && newAddr != null )
				{
					// The edited value replaces the model value. This array is newAddr's own
					// buffer, so renumbering it below also changes ret.
					cellValue = newAddr.getBytes();
				}
				
				// any work to do?
				if ( cellValue == null )
				{
					continue;
				}
				
				// enabled?
				Boolean value = (Boolean) model.getValueAt(i, 0);
				if ( value == null || value.booleanValue() == false || cellValue instanceof byte[] == false )
				{
					continue;
				}
				
				// what is this device's address and is it the same device as 'val'
				Address170 buf = new Address170((byte[]) cellValue);
				// Every address in the table with the same device key as the new address goes into
				// newList. Addresses on the old key go into oldList, except those in the edited
				// row.
				long device = buf.getDevice();
				
				// same device as the one we are editing?
				if ( newAddr != null && device == newAddr.getDevice() )
				{
					// get NEW
					newList.add((byte[]) cellValue);
				}
				
				// DIFFERENT from the one we are editing?
				if ( (i != row) && oldAddr != null && device == oldAddr.getDevice() )
				{
					// get OLD for this device
					oldList.add((byte[]) cellValue);
				}
			}
		}
		
		log.debug("new list has " + newList.size() + " addresses");	//$NON-NLS-1$ //$NON-NLS-2$
		log.debug("old list has " + oldList.size() + " addresses");	//$NON-NLS-1$ //$NON-NLS-2$
		
		// always fix IDs on our old device
		int count = oldList.size();
		// The addresses left on the old device are renumbered with ids 0..n-1 and count n. For
		// example, three remaining addresses get ids 0, 1, 2 and count 3.
		int id = 0;
		for ( byte[] b : oldList )
		{
			// buff now contains the list of 1 or more of all addresses with our device
			Address170 buf = new Address170(b);
			
			// update NEW address which will be enabled
			buf.setCount(count);
			buf.setId(id++);
			
			// 'update' by reference
			byte[] update = buf.getBytes();
			// The list holds the model's own arrays, so copying here changes the table cells
			// directly.
			b[0] = update[0];
			b[1] = update[1];
			
			log.debug("update old address to " + buf);	//$NON-NLS-1$
		}
		
		byte[] ret = null;
		
		// fix our address IDs?
		if ( newAddr != null )
		{
			// disabled address?
			ret = newAddr.getBytes();
			if ( !newAddr.isEnabled() )
			{
				// A disabled new address is returned as the 0xFF/0x00 marker, and the new device
				// group is not renumbered.
				return ret;
			}
		}
		
		// fix IDs if we don't exceed our max sensors-per-reader
		if ( newList.size() <= MAX_SENSORS_PER_CHANNEL )
		{
			// With more than 15 addresses on one device, ids are left unchanged and validate
			// reports the error.
			int newCount = newList.size();
			int newId = 0;
			for ( byte[] b : newList )
			{
				// newValue is the new 'val'
				Address170 buf = new Address170(b);
				
				// update NEW address which will be enabled
				buf.setCount(newCount);
				buf.setId(newId++);
				buf.setEnabled(true);
				
				// 'update' by reference
				byte[] update = buf.getBytes();
				b[0] = update[0];
				b[1] = update[1];
				
				log.debug("update new address to " + buf);	//$NON-NLS-1$
			}
		}
		
		return ret;
	}

	/**
	 * @param val
	 */
	public String translateToEditorValue(Object val) throws Exception
	{
		String ret = null;
		
		if ( val instanceof byte[] )
		{
			byte[] buf = (byte[]) val;
			if ( buf.length >= 1 )
			{
				Address170 addr = new Address170((byte[]) val);
				ret = addr.getAddress();
			}
		}
		
		return ret;
	}

	/**
	 * validate that if have less than 15 virtual sensors and one total
	 * 
	 */
	public boolean validate() throws Exception
	{
		Object val = super.getCellEditorValue();
		if ( val != null )
		{
			Address170 addr = new Address170((byte[]) val);
			List<byte[]> list = new ArrayList<byte[]>();
			int row = getCellRow();
			int thisColumn = getCellColumn();
			
			// this address is disabled so always valid
			int byte0 = ((byte[]) val)[0] & 0xFF;
			// This returns valid whenever the high nibble is not greater than the low nibble,
			// which includes the 0xFF marker. 0x30 (count 3, id 0) goes on to the checks.
			if ( ((byte0) >> 4) <= (byte0 & 0xF) )
			{
				return true;
			}
			
			// look over each address
			list.add((byte[]) val);
			TableModel model = form.getTableModel();	// on receiver table.
			int[] column = { 10, 11, 12, 13 };
			
			for ( int i = 0; i < model.getRowCount(); ++i )
			{
				for ( int j = 0; j < 4; ++j )
				{
					Object cell = model.getValueAt(i, column[j]);
					if ( cell != null )
					{
						if ( i == row && column[j] == thisColumn )
						{
							// The edited address is already in the list and is counted only once.
							continue;	// skip self
						}
						if ( cell instanceof byte[] )
						{
							Address170 buf = new Address170((byte[]) cell);
							long device = buf.getDevice();
							if ( device == addr.getDevice() )
							{
								list.add((byte[]) cell);
							}
						}
					}
				}
			}
			
			// Unlike translateFromEditorValue, this count ignores the column 0 flag.
			if ( list.size() > MAX_SENSORS_PER_CHANNEL )
			{
				form.setStatusErrorText( Messages.getString("Address170Editor.4") ); //$NON-NLS-1$
				return false;
			}
			
			// check for valid ids
			if ( addr.getId() < 0 )
			{
				form.setStatusErrorText( Messages.getString("Address170Editor.5") ); //$NON-NLS-1$
				return false;
			}
			
			// count should never be less than one -- already edited.
			if ( addr.getCount() < 1 )
			{
				form.setStatusErrorText( Messages.getString("Address170Editor.6") ); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
}
