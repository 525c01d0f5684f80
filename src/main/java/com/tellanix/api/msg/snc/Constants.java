package com.tellanix.api.msg.snc;

/** 
 * This interface contains various constants and types related to
 * the SNC messaging protocol
 * @APICompatibility Internal use.
 */
public interface Constants {
	public static final byte SNC_VERSION = 16;
	/**
	 * Written as the magic byte of every SncMessageHeader.
	 */
	public static final byte SNC_MSG_MAGIC = (byte) 0xCA;
}
