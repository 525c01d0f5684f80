package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN Master 170 card MSG response .
 * @APICompatibility Internal use.
 */
public class SnnMaster170CardRSP extends SnnStatusRSP {

	private static final long serialVersionUID = -3609102113828642640L;
	public SnnMaster170CardRSP() {
		// Only the header type byte differs from SnnStatusRSP.
		super(SNN_MASTER170_CARD_RSP_NO);
	}
}
