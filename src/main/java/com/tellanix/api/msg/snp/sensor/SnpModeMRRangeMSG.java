/*
 * Carries a microradar range message as an array of short events, stored as given. The constructor
 * fixes the payload type to the microradar range constant.
 */
package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

public class SnpModeMRRangeMSG extends SnpMessageSA {

	static public final int NEVENTS = 16; 
	private short[] events;

	
	public SnpModeMRRangeMSG() {
		super();
		setPayloadType(Constants.PayloadType.MODE_MICRORADAR_RANGE);
	}

	/**
	 *  @return the events
	 */
	public short[] getEvents() {
		return this.events  ;
	}

	/**
	 *  @param events the events to set
	 */
	public void setEvents(short[] events) {
		this.events = events;
	}

}
