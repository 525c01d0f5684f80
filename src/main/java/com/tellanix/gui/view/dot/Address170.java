package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 170 address helper object
 */
public class Address170
{
	private boolean enabled;		// TRUE if packet>receiver enabled
	private int count;				// total number of recievers on channel
	private int id;					// id of this reciever ( 0 base )
	private int backPlane;			// back-plane address
	private int dipSwitch;			// dip-switch address
	private int channel;			// channel address
	private byte[] buf = new byte[2];
	
	/**
	 * @param val
	 */
	public Address170(String val)
	{
		// The text must follow the "D-BB-C" layout: the dip switch at offset 0, the back plane at
		// offsets 2-3 and the channel at offset 5. For example, "2-07-3" gives dipSwitch 2,
		// backPlane 7 and channel 2. Short or non-numeric text raises GuiException.
		byte[] bytes = val.getBytes();
		
		try
		{
			String str;
			int offset;
			int length;
			
			offset = 0; length = 1;
			str = new String(bytes, offset, length);
			dipSwitch = Integer.parseInt(str);
			offset = 2; length = 2;
			str = new String(bytes, offset, length);
			backPlane = Integer.parseInt(str);
			offset = 5; length = 1;
			str = new String(bytes, offset, length);
			// A typed channel 0 becomes -1 here, which marks the address as disabled below.
			channel = Integer.parseInt(str) - 1;		// subract one!
		} 
		catch (Exception e)
		{
			String msg = com.tellanix.util.Messages.getString("Address170.0"); //$NON-NLS-1$
			throw new GuiException( msg );
		}
		
		// Count and id stay -1 until the editor numbers the addresses that share this device.
		count = -1;
		id = -1;
		
		// range check values
		if ( backPlane > 15 )
		{
			String msg = com.tellanix.util.Messages.getString("Address170.1"); //$NON-NLS-1$
			throw new GuiException( msg );
		}
		if ( dipSwitch > 3 )
		{
			String msg = com.tellanix.util.Messages.getString("Address170.2"); //$NON-NLS-1$
			throw new GuiException( msg );
		}
		if ( channel == -1 )
		{
			enabled = false;
		}
		else if ( channel < 0 || channel > 3 )
		{
			String msg = com.tellanix.util.Messages.getString("Address170.3"); //$NON-NLS-1$
			throw new GuiException( msg );
		}
		else
		{
			enabled = true;
		}
		
		byte[] addr170Bytes = new byte[2];
		// In byte0, count is the high nibble and id the low nibble. In byte1, channel is bits 0-1,
		// back plane bits 2-5 and dip switch bits 6-7. For "2-07-3", byte1 = 2 | 28 | 128 = 0x9E.
		// With count and id at -1, byte0 becomes 0xFF.
		addr170Bytes[0] = (byte) (((count & 0xFF) << 4) | (id & 0x0F));
		addr170Bytes[1] = (byte) ((channel & 0x03) | ((backPlane & 0x0F) << 2) | ((dipSwitch & 0x03) << 6));
		
		buf = addr170Bytes;
	}
	
	/**
	 * @param bytes
	 */
	public Address170(byte[] bytes)
	{
		int byte0 = bytes[0] & 0xFF;
		int byte1 = bytes[1] & 0xFF;
		
		count = (byte0 >> 4) & 0xFF;			// upper four bits
		id = (byte0) & 0x0F;					// lower 4 bits ignores extra bit
		// The disabled marker 0xFF/0x00 decodes as count 15 and id 15, which would pass this test.
		// The check below catches it.
		enabled = ( count >= id ) ? true : false;
		
		if ( byte0 == 0xFF && byte1 == 0x00)
		{
			enabled = false;
		}
		
		dipSwitch = (byte1 >> 6) & 0x03;		// upper two bits
		backPlane = (byte1 >> 2) & 0x0F;		// middle 4 bits
		channel = (byte1) & 0x03;				// lower 2 bits
		
		// This keeps the caller's array, so a later getBytes writes into that same array.
		buf = bytes;
	}
	
	/**
	 * @return byte array
	 */
	public byte[] getBytes()
	{
		// Every call rewrites and returns the same array, so any earlier result changes along with
		// it.
		byte[] ret = buf;		// written in place
		
		if ( enabled )
		{
			ret[0] = (byte) (((count & 0xFF) << 4) | (id & 0x0F));
			ret[1] = (byte) ((channel & 0x03) | ((backPlane & 0x0F) << 2) | ((dipSwitch & 0x03) << 6));
		}
		else
		{
			ret[0] = (byte) 0xFF;
			ret[1] = (byte) 0x00;
		}
		
		return ret;
	}
	
	/**
	 * @return address string
	 */
	public String getAddress()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    PrintStream ps = new PrintStream(baos);
	    
	    if ( enabled )
	    {
	    	// The channel is shown 1-based, which undoes the subtraction made when parsing.
	    	ps.printf("%1d-%02d-%1d", dipSwitch, backPlane, (channel + 1)); //$NON-NLS-1$
	    }
	    else
	    {
	    	ps.printf("0-00-0"); //$NON-NLS-1$
	    }
		
		return new String(baos.toByteArray());
	}
	
	/**
	 * @return device number
	 */
	public long getDevice()
	{
	    // Count and id are left out, so addresses that differ only in numbering compare equal. For
	    // dip 2, back plane 7 and channel 2: (128|28)<<3 | 2 = 1250.
	    long ret =  ( ((dipSwitch & 0x03) << 6) | ( (backPlane & 0x0F) << 2) ) << 3 | channel;
	    return ret;
	}
	
	/**
	 * @return
	 */
	public int getBackPlane()
	{
		return backPlane;
	}
	/**
	 * @param backPlane
	 */
	public void setBackPlane(int backPlane)
	{
		this.backPlane = backPlane;
	}
	/**
	 * @return
	 */
	public int getChannel()
	{
		return channel;
	}
	/**
	 * @param channel
	 */
	public void setChannel(int channel)
	{
		this.channel = channel;
	}
	/**
	 * @return
	 */
	public int getCount()
	{
		return count;
	}
	/**
	 * @param count
	 */
	public void setCount(int count)
	{
		this.count = count;
	}
	/**
	 * @return
	 */
	public int getDipSwitch()
	{
		return dipSwitch;
	}
	/**
	 * @param dipSwitch
	 */
	public void setDipSwitch(int dipSwitch)
	{
		this.dipSwitch = dipSwitch;
	}
	/**
	 * @return
	 */
	public int getId()
	{
		return id;
	}
	/**
	 * @param id
	 */
	public void setId(int id)
	{
		this.id = id;
	}
	/**
	 * @return
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	/**
	 * @param enabled
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	/**
	 * debug representation
	 * 
	 * @return
	 */
	public String toString()
	{
		return "" + enabled + ":" + count + ":" + id + ":" + dipSwitch + ":" + backPlane + ":" + channel; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
