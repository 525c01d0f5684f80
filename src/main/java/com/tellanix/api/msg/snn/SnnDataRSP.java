package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN data response.
 * @APICompatibility Internal use.
 */
public class SnnDataRSP extends SnnStatusRSP  {

	private static final long serialVersionUID = -1784590750586704272L;

	/**
	 * Only the header type byte differs from SnnStatusRSP.
	 */
	public SnnDataRSP() {
		super(SNN_DATA_RSP_NO);
	}
}
