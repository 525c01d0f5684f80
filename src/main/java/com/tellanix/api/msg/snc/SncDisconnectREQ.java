package com.tellanix.api.msg.snc;

/**
 * This class implements the SNC disconnect message
 * @APICompatibility Internal use.
 */
public class SncDisconnectREQ extends SncMessage {
	private static final long serialVersionUID = -6548552139731581826L;

	/**
	 * Header-only message typed SNC_DISCONNECT_REQ_NO.
	 */
	public SncDisconnectREQ() {
		super(SNC_DISCONNECT_REQ_NO);
	}

}
