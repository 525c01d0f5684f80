/*
 * Carries one sensor node data message to listeners. The full constructor copies the payload type
 * from the SNP message and the receive time from the data message, and keeps both messages and the
 * dot. getTimestamp reads through the stored data message.
 */
package com.tellanix.api.event;

import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.gui.model.Dot;

import java.util.Date;
import java.util.EventObject;

public class DotEvent extends EventObject {

	private short payload;
	private Dot dot;
	private SnnDataMSG msg;
	private SnpMessage snpMSG;
	private int rxTime;
	
	/**
	 * Leaves msg null, so getTimestamp throws NullPointerException until setMsg is called.
	 */
	public DotEvent(Object source) {
		super(source);
	}
	
	public DotEvent(Object source, Dot dot, SnnDataMSG msg, SnpMessage snp) {
		super(source);
		// Payload and rxTime are copied here once, so later setMsg or setSnpMSG calls leave them
		// unchanged.
		this.payload = snp.getPayloadType();
		this.dot = dot;
		this.rxTime = msg.getTime();
		this.msg = msg;
		snpMSG = snp;
	}

	public Dot getDot() {
		return dot;
	}

	public void setDot(Dot dot) {
		this.dot = dot;
	}

	public short getPayload() {
		return payload;
	}

	public void setPayload(short payload) {
		this.payload = payload;
	}
	
	/**
	 * Read live from msg on each call, unlike rxTime, so it follows any setMsg.
	 */
	public Date getTimestamp() {
		return msg.getTimestamp();
	}

	public int getRxTime(){
		return rxTime;
	}
	
	/**
	 * @param snpMSG1 the snpMSG to set
	 */
	public void setSnpMSG(SnpMessage snpMSG1) {
		snpMSG = snpMSG1;
	}

	/**
	 * @return the snpMSG
	 */
	public SnpMessage getSnpMSG() {
		return snpMSG;
	}

	/**
	 * @return the msg
	 */
	public SnnDataMSG getMsg() {
		return msg;
	}

	/**
	 * @param msg the msg to set
	 */
	public void setMsg(SnnDataMSG msg) {
		this.msg = msg;
	}

	/**
	 * @param i the rxTime to set
	 */
	public void setRxTime(int i) {
		this.rxTime = i;
	}
}
