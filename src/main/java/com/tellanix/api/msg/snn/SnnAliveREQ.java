package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN alive request.
 * @APICompatibility Internal use.
 */
public class SnnAliveREQ extends SnnMessage {

	private static final long serialVersionUID = -5323565576060582149L;

	/**
	 * Header-only request. Its reply class is SnnAliveRSP.
	 */
	public SnnAliveREQ() {
		super(SNN_ALIVE_REQ_NO);
	}
}
