/*
 * Request under SNN_DATA_REQ_NO with application ids, a timestamp and a slot; it extends
 * SnnMessage directly rather than SnnVarMessage.
 */
package com.tellanix.api.msg.snn;

import java.util.Date;

/**
 * This class defines a class associated with the data request MSG.
 * @APICompatibility Internal use.
 */
public class SnnDataREQ extends SnnMessage  {

	private static final long serialVersionUID = 2008259782694983818L;
	/**
	 * Starts as SNN_MAX_APPLICATIONS, ten, zeroed shorts; setApps swaps in the caller's array of
	 * any length, and getApps returns it uncopied.
	 */
	private short[] apps = new short[SNN_MAX_APPLICATIONS];
	private Date timestamp;
	private short slot;
	
	public SnnDataREQ() {
		super(SNN_DATA_REQ_NO);
	}

	public short[] getApps() {
		return apps;
	}

	public void setApps(short[] apps) {
		this.apps = apps;
	}


	public short getSlot() {
		return slot;
	}

	public void setSlot(short slot) {
		this.slot = slot;
	}

	
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}	
}
