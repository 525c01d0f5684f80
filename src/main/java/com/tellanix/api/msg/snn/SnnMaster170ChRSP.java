package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN Master 170 channel MSG response.
 * @APICompatibility Internal use.
 */
public class SnnMaster170ChRSP extends SnnStatusRSP {

	private static final long serialVersionUID = -2859144444569629307L;

	public SnnMaster170ChRSP() {
		// Only the header type byte differs from SnnStatusRSP.
		super(SNN_MASTER170_CH_RSP_NO);
	}
}
