package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN save response.
 * @APICompatibility Internal use.
 */
public class SnnSaveRSP extends SnnStatusRSP  {

	public SnnSaveRSP() {
		// Only the header type byte differs from SnnStatusRSP.
		super(SNN_SAVE_RSP_NO);
	}
}
