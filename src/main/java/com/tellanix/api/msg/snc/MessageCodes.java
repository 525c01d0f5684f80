package com.tellanix.api.msg.snc;

/** 
 * This interface defines the message codes for the various SNC messages
 * @APICompatibility Internal use.
 */
public interface MessageCodes {

	/**
	 * Each code is passed to the header as the message type byte.
	 */
	public static final byte SNC_CONNECT_REQ_NO 			= 1;
	public static final byte SNC_CONNECT_RSP_NO 			= 2;
	public static final byte SNC_DISCONNECT_REQ_NO 			= 3;

}
