package com.tellanix.api.msg.snc;

/**
 * This class implements the SNC connection start message
 * @APICompatibility Internal use.
 */
public class SncConnectREQ extends SncMessage {

	private static final long serialVersionUID = 7754444919143861219L;	
	/**
	 * Header-only message typed SNC_CONNECT_REQ_NO; it has no payload fields.
	 */
	public SncConnectREQ() {
		super(SNC_CONNECT_REQ_NO);
	}
}
