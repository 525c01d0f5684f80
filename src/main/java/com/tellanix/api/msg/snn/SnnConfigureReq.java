/*
 * Holds the fields of a configure request sent under SNN_CONFIGURE_REQ_NO as plain values with
 * getters and setters that store what they are given without checks. It extends SnnVarMessage, so
 * it takes the variable-length payload form described for SNN messages.
 */
package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN request message.
 * @APICompatibility Internal use.
 */
public class SnnConfigureReq extends SnnVarMessage {

	/**
	 * A long holds the mask, wider than every other field here; setMask keeps any value as given.
	 */
	private long mask;
	private short tsPerFrame;
	private byte framePerSuper;
	private byte expectAcks;
	private byte unmanaged;
	private byte subsync;
	private byte autoAck;
	private byte master;
	private byte rfChannel;
	/**
	 * Starts as SNP_UNMANAGED_NPARAMS, six, zero bytes; setGlobals replaces the reference itself,
	 * so a caller can install an array of another length, and later writes to that array show
	 * here.
	 */
	private byte[] globals = new byte[SNP_UNMANAGED_NPARAMS];
	
	public SnnConfigureReq() {
		super(SNN_CONFIGURE_REQ_NO);
	}

	public byte getAutoAck() {
		return autoAck;
	}

	public void setAutoAck(byte autoAck) {
		this.autoAck = autoAck;
	}

	public byte getExpectAcks() {
		return expectAcks;
	}

	public void setExpectAcks(byte expectAcks) {
		this.expectAcks = expectAcks;
	}

	public byte getFramePerSuper() {
		return framePerSuper;
	}

	public void setFramePerSuper(byte framePerSuper) {
		this.framePerSuper = framePerSuper;
	}

	/**
	 * Returns the live array, not a copy, so writes through it change this message.
	 */
	public byte[] getGlobals() {
		return globals;
	}

	public void setGlobals(byte[] globals) {
		this.globals = globals;
	}

	public long getMask() {
		return mask;
	}

	public void setMask(long mask) {
		this.mask = mask;
	}

	public byte getMaster() {
		return master;
	}

	public void setMaster(byte master) {
		this.master = master;
	}

	public byte getRfChannel() {
		return rfChannel;
	}

	public void setRfChannel(byte rfChannel) {
		this.rfChannel = rfChannel;
	}

	public byte getSubsync() {
		return subsync;
	}

	public void setSubsync(byte subsync) {
		this.subsync = subsync;
	}

	public short getTsPerFrame() {
		return tsPerFrame;
	}

	public void setTsPerFrame(short tsPerFrame) {
		this.tsPerFrame = tsPerFrame;
	}

	public byte getUnmanaged() {
		return unmanaged;
	}

	public void setUnmanaged(byte unmanaged) {
		this.unmanaged = unmanaged;
	}
}
