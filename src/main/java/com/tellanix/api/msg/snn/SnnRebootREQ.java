package com.tellanix.api.msg.snn;

import com.tellanix.util.Messages;

/**
 * This class defines a class associated with the SNN reboot request.
 * @APICompatibility Internal use.
 */
public class SnnRebootREQ extends SnnMessage implements SnnLoggableMSG {

	public SnnRebootREQ() {
		super(SNN_REBOOT_REQ_NO);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Log text is the bundle string for SnnRebootREQ.0.
		return Messages.getString("SnnRebootREQ.0"); //$NON-NLS-1$
	}	
}
