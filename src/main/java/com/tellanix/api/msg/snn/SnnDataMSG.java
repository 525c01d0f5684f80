/*
 * Carries a timestamp, a short time value and lqi and rssi bytes as a variable-length SNN message,
 * under SNN_DATA_MSG_NO by default.
 */
package com.tellanix.api.msg.snn;

import java.util.Date;

/**
 * This class defines a class associated with the SNN REQ message.
 * @APICompatibility Internal use.
 */
public class SnnDataMSG extends SnnVarMessage  {

	private Date timestamp;
	private short time;
	private byte lqi;
	private byte rssi;

	public SnnDataMSG() {
		super(SNN_DATA_MSG_NO);
	}

	/**
	 * Lets subclasses keep these fields under their own message code.
	 */
	protected SnnDataMSG(byte msg_no) {
		super(msg_no);
	}
	
	public byte getLqi() {
		return lqi;
	}

	public void setLqi(byte lqi) {
		this.lqi = lqi;
	}

	public byte getRssi() {
		return rssi;
	}

	public void setRssi(byte rssi) {
		this.rssi = rssi;
	}

	public short getTime() {
		return time;
	}

	public void setTime(short tsOfSpeedEvent) {
		this.time = tsOfSpeedEvent;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
