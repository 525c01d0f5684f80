package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN reboot response.
 * @APICompatibility Internal use.
 */
public class SnnRebootRSP extends SnnStatusRSP  {

	public SnnRebootRSP() {
		// Only the header type byte differs from SnnStatusRSP.
		super(SNN_REBOOT_RSP_NO);
	}
}
