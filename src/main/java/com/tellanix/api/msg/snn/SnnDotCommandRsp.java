package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN dot command response.
 * @APICompatibility Internal use.
 */
public class SnnDotCommandRsp extends SnnStatusRSP  {

	/**
	 * Only the header type byte differs from SnnStatusRSP.
	 */
	public SnnDotCommandRsp() {
		super(SNN_DOT_COMMAND_RSP_NO);
	}
}
