/*
 * Carries a table operation request: table, row and column ids, an operation code, and a
 * variable-length payload kept by SnnVarMessage through getData and setData. Typed accessors
 * convert that payload. Text is read up to the first zero byte, numbers are decoded big-endian by
 * payload length, and a boolean is true if any byte is nonzero. setAsNumber and setAsBoolean size
 * the payload from the TableDescriptor of the current table and column, so set both ids first.
 */
package com.tellanix.api.msg.snn;

import com.tellanix.api.table.TableDescriptor;

import java.nio.ByteBuffer;

public class SnnTableOpREQ extends SnnVarMessage {
	private static final long serialVersionUID = -2055114012649714758L;
	
    private byte tableId;
	private byte operation;
	private byte rowId;
	private byte columnId;
	
	public SnnTableOpREQ() {
		super(SNN_TABLE_OP_REQ_NO);
	}
	
	protected SnnTableOpREQ(byte type) {
		super(type);
	}
	
	public byte getColumnId() {
		return columnId;
	}
	public void setColumnId(byte columnId) {
		this.columnId = columnId;
	}

	public byte getLength() {
		return (byte) getData().length;
	}
	public byte getOperation() {
		return operation;
	}
	public void setOperation(byte operation) {
		this.operation = operation;
	}
	public byte getRowId() {
		return rowId;
	}
	public void setRowId(byte rowId) {
		this.rowId = rowId;
	}
	public byte getTableId() {
		return tableId;
	}
	public void setTableId(byte tableId) {
		this.tableId = tableId;
	}
	
	
	@Override
	public void setData(byte[] data) {
		super.setData(data);
	}
	
	public String getAsString() {
		byte[] data = getData();
		
		int len;
		// Stops at the first zero byte or the array end, so {'a','b',0,'x'} yields "ab"; the bytes
		// are decoded with the platform default charset.
		for(len = 0; len < data.length && data[len] != 0; len++)
		{}
		
		return new String(data, 0, len);
	}
	
	public void setAsString(String s) {
		// an empty string is sent as a single null byte
		byte[] b = s.getBytes();
		// Checks the character count rather than the byte count; getAsString reads the lone zero
		// byte back as an empty string.
		if (s.length() == 0) b = new byte[]{0};
		setData(b);
	}
	
	public long getAsNumber() {
		byte[] data = getData();
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.rewind();

		long ret = 0;
		// Only widths 1, 2, 4 and 8 decode, as signed big-endian values, so
		// {(byte)0xFF,(byte)0xFE} gives -2; any other length returns 0.
		if (data.length == 1) {
			ret = buf.get();
		} else if (data.length == 2) {
			ret = buf.getShort();
		} else if (data.length == 4) {
			ret = buf.getInt();
		} else if (data.length == 8) {
			ret = buf.getLong();
		}

		return ret;
	}
	
	public boolean getAsBoolean() {
		byte[] data = getData();
		boolean ret = false;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public void setAsBoolean(boolean v) {
		// boolean is same no matter what size
		TableDescriptor descriptor = TableDescriptor.find(tableId, columnId);
		int size = descriptor.getSize();
		byte[] data = new byte[size];
		
		// Every byte gets the same 0 or 1, so a size-2 column set true becomes {1,1}.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)(v ? 1 : 0);
		}
		setData(data);
	}
	
	public void setAsNumber(long v) {
		TableDescriptor descriptor = TableDescriptor.find(tableId, columnId);
		
		// size in bytes!
		int size = descriptor.getSize();
		byte[] data = new byte[size];
		ByteBuffer buf = ByteBuffer.allocate(size);
			
		// The casts keep the low-order bytes in big-endian order: size 2 with v = 0x12345 stores
		// {0x23,0x45}. Any size other than 1, 2 or 4 goes to putLong, which throws
		// BufferOverflowException below 8 bytes and leaves trailing zeros above 8.
		if (size == 1) {
			buf.put((byte) v);
		} else if (size == 2) {
			buf.putShort((short) v);
		} else if (size == 4) {
			buf.putInt((int) v);
		} else {
			buf.putLong(v);
		}
		// After the put, the position sits past the written bytes, so without the rewind get would
		// read from the wrong place.
		buf.rewind();
		
		// get the fully padded data
		buf.get(data);

		setData(data);
	}

}
