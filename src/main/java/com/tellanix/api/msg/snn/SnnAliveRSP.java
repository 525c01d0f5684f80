package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN alive response.
 * @APICompatibility Internal use.
 */
public class SnnAliveRSP extends SnnStatusRSP {

	private static final long serialVersionUID = 6990739784508843653L;

	/**
	 * Only the header type byte differs from SnnStatusRSP.
	 */
	public SnnAliveRSP() {
		super(SNN_ALIVE_RSP_NO);
	}

}
