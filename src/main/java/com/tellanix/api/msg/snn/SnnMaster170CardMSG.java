/*
 * Card-level command for the Master 170 application holding a card address, a command type and one
 * parameter, each a single byte. The constructor retargets the header from the default network id
 * to SNN_APP_MASTER170_ID, and toString passes the three bytes to a Messages pattern.
 */
package com.tellanix.api.msg.snn;

import com.tellanix.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 *
 * This class defines the Master 170 card configuration message
 * 
 * <code>
 * struct 170_card_msg {
 *   uint8_t card_addr;
 *   uint8_t cmd_type;
 *   uint8_t parameter;
 * };
 * </code>
 *
 * @APICompatibility Internal use.
 */
@SuppressWarnings("nls")
public class SnnMaster170CardMSG extends SnnMessage implements SnnLoggableMSG {

	private static final long serialVersionUID = 5190174071880699620L;
	private byte cardAddr;
	private byte commandType;
	private byte parameter;

	public SnnMaster170CardMSG() {
		super(SNN_MASTER170_CARD_MSG_NO);
		// Must run after super, which builds the header with target SNN_APP_NETWORK_ID; this
		// overwrite points the message at the Master 170 id instead.
		getHeader().setTarget(SNN_APP_MASTER170_ID);		
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		// Arguments are passed as cardAddr, commandType, parameter, so the pattern's placeholders
		// must follow that order.
		pw.printf(Messages.getString("SnnMaster170CardMSG.0"), cardAddr, commandType, parameter);
		pw.flush();
		return baos.toString();
	}		
	
	public byte getCommandType() {
		return commandType;
	}

	public void setCommandType(byte cmdType) {
		this.commandType = cmdType;
	}

	/**
	 * This accessor pair is named DeviceAddr but reads and writes the cardAddr field.
	 */
	public byte getDeviceAddr() {
		return cardAddr;
	}

	public void setDeviceAddr(byte deviceAddr) {
		this.cardAddr = deviceAddr;
	}

	public byte getParameter() {
		return parameter;
	}

	public void setParameter(byte parameter) {
		this.parameter = parameter;
	}

}
