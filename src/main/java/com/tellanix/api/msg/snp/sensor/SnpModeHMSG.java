package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

public class SnpModeHMSG extends SnpMessageSA {
	 /**
	  * Sixteen samples per message; setEvents does not enforce this count.
	  */
	 static public final int MAG_SENSOR_EVIL_MAX_EVENTS = 16; // number of samples
	 
	 /** Data samples*/
	 private short[] data;
	 
	public SnpModeHMSG() {
		
		super();
		setPayloadType(Constants.PayloadType.MODE_H);
	}
	
	/**
	 * @return the data samples
	 */
	public short[] getEvents() {
		return this.data;
	}
	
	
	
	/**
	 * @param l the data samples to set
	 */
	public void setEvents(short[] l) {
		// The array is kept by reference, not copied.
		this.data = l;
	}
	
	

}
