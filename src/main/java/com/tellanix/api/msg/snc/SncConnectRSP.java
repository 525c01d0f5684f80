package com.tellanix.api.msg.snc;

/**
 * This class implements the SNC connection reply message
 * @APICompatibility Internal use.
 */
public class SncConnectRSP extends SncMessage {
	
	private static final long serialVersionUID = -6321967258487002865L;
	/**
	 * Java bytes are signed, so an id set as (byte)200 reads back as -56.
	 */
	private byte clientId;

	public SncConnectRSP() {
		super(SNC_CONNECT_RSP_NO);		
	}

	public byte getClientId() {
		return clientId;
	}

	public void setClientId(byte clientId) {
		this.clientId = clientId;
	}

}
