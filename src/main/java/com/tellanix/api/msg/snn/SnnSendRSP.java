package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN send query response.
 * @APICompatibility Internal use.
 */
public class SnnSendRSP extends SnnStatusRSP {

	public SnnSendRSP() {
		// Only the header type byte differs from SnnStatusRSP.
		super(SNN_SEND_RSP_NO);
	}

}
