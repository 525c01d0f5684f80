package com.tellanix.api.msg.snn;

/**
 * This class defines an SNN message with a variable sized payload. The
 * payload is kept as an array of bytes.
 * @APICompatibility Internal use.
 */
public abstract class SnnVarMessage extends SnnMessage {

	private static final long serialVersionUID = 4425870216655914532L;

	private byte[] data = new byte[0];

	public SnnVarMessage(byte type) {
		super(type);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setData(byte[] src, int offset, int len) {
		byte[] b = new byte[len];
		System.arraycopy(src, offset, b, 0, len);
		setData(b);
	}

}
