package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN send query request.
 * @APICompatibility Internal use.
 */
public class SnnSendREQ extends SnnVarMessage {

	private short slot;
	/**
	 * Java bytes are signed, so (byte)200 reads back as -56.
	 */
	private byte packetsPerSecond;
	private byte offset;

	public SnnSendREQ() {
		super(SNN_SEND_REQ_NO);
	}

	public byte getOffset() {
		return offset;
	}

	public void setOffset(byte offset) {
		this.offset = offset;
	}

	public byte getPacketsPerSecond() {
		return packetsPerSecond;
	}

	public void setPacketsPerSecond(byte packetsPerSecond) {
		this.packetsPerSecond = packetsPerSecond;
	}

	public short getSlot() {
		return slot;
	}

	public void setSlot(short slot) {
		this.slot = slot;
	}
}
