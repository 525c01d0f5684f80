package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN go response.
 * @APICompatibility Internal use.
 */
public class SnnGoRSP extends SnnStatusRSP  {

	/**
	 * Only the header type byte differs from SnnStatusRSP.
	 */
	public SnnGoRSP() {
		super(SNN_GO_RSP_NO);
	}
}
