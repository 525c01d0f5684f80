package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN dot set-id command response.
 * @APICompatibility Internal use.
 */
public class SnnDotSetIdCommandRSP extends SnnStatusRSP  {

	/**
	 * Only the header type byte differs from SnnStatusRSP.
	 */
	public SnnDotSetIdCommandRSP() {
		super(SNN_DOT_SETID_COMMAND_RSP_NO);
	}
}
