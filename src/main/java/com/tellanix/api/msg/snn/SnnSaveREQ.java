package com.tellanix.api.msg.snn;

import com.tellanix.util.Messages;

/**
 * This class defines a class associated with the SNN save request.
 * @APICompatibility Internal use.
 */
public class SnnSaveREQ extends SnnMessage implements SnnLoggableMSG {

	public SnnSaveREQ() {
		super(SNN_SAVE_REQ_NO);
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Log text is the bundle string for SnnSaveREQ.0.
		return Messages.getString("SnnSaveREQ.0"); //$NON-NLS-1$
	}
}
