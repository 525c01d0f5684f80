package com.tellanix.api.msg.snn;

/**
 * This class defines the SNN status response: a status byte (0 is OK)
 * followed by a code byte.
 * @APICompatibility Internal use.
 */
public class SnnStatusRSP extends SnnMessage {

	private static final long serialVersionUID = -1394620475839016329L;

	private byte status;
	private byte code;

	public SnnStatusRSP() {
		super(SNN_STATUS_RSP_NO);
	}

	public SnnStatusRSP(byte type) {
		super(type);
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = (byte) status;
	}

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

}
