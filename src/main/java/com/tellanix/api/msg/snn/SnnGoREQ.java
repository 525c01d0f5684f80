package com.tellanix.api.msg.snn;

import com.tellanix.util.Messages;

/**
 * This class defines a class associated with the SNN go request.
 * @APICompatibility Internal use.
 */
public class SnnGoREQ extends SnnMessage implements SnnLoggableMSG {

	public SnnGoREQ() {
		super(SNN_GO_REQ_NO);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Log text is the bundle string for SnnGoREQ.0.
		return Messages.getString("SnnGoREQ.0"); //$NON-NLS-1$
	}	
}
