/*
 * Shows a packed two-byte 170 address as centered text using Address170.getAddress. For example, a
 * second byte of 0x55 shows as 1-05-2, a disabled address shows as 0-00-0, and null shows blank.
 */
package com.tellanix.gui.view.dot;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * table renderer
 *
 */
public class Address170Renderer extends DefaultTableCellRenderer.UIResource
{
	public Address170Renderer()
	{
		setHorizontalAlignment( CENTER );
	}
	
	/**
	 * override
	 * 
	 * @param value
	 */
	public void setValue(Object value)
	{
		String ret = ""; //$NON-NLS-1$
		
		if ( value != null )
		{
			Address170 addr = new Address170((byte[]) value);
			ret = addr.getAddress();
		}
		
		setText( ret );
	}
}
