/*
 * Channel-level command for the Master 170 application holding a channel address, a command type
 * and two settings bytes. Like SnnMaster170CardMSG, its constructor replaces the default network
 * target with SNN_APP_MASTER170_ID once the header exists, and toString passes the four bytes to a
 * pattern looked up in Messages.
 */
package com.tellanix.api.msg.snn;

import com.tellanix.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * This class defines the Master 170 channel configuration message
 * 
 * <code>
 * struct 170_channel_msg {
 *    uint8_t cardAddr;
 *    uint8_t commandType;
 *    uint8_t channelAddr;
 *    uint8_t chExtraSettings;
 *    uint8_t chSettings;
 * }
 * </code>
 * 
 * @APICompatibility Internal use.
 */
@SuppressWarnings("nls")
public class SnnMaster170ChMSG extends SnnMessage implements SnnLoggableMSG {

	private static final long serialVersionUID = -8318662659443980832L;
	private byte channelAddr;
	private byte commandType;
	private byte chSettings;
	private byte chExtraSettings;

	public SnnMaster170ChMSG() {
		super(SNN_MASTER170_CH_MSG_NO);
		// Runs after super so it overwrites the SNN_APP_NETWORK_ID target set by the header
		// constructor.
		getHeader().setTarget(SNN_APP_MASTER170_ID);		
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		// Arguments go as channelAddr, commandType, chSettings, chExtraSettings, which is not the
		// field order in the struct above, so the pattern's placeholders must follow this order.
		pw.printf(Messages.getString("SnnMaster170ChMSG.0"), channelAddr, commandType, chSettings, chExtraSettings);
		pw.flush();
		return baos.toString();
	}	

	public byte getCommandType() {
		return commandType;
	}

	public void setCommandType(byte commandType) {
		this.commandType = commandType;
	}

	public byte getChannelAddr() {
		return channelAddr;
	}

	/**
	 * The parameter is spelled channelrAddr and is stored into channelAddr unchanged.
	 */
	public void setChannelAddr(byte channelrAddr) {
		this.channelAddr = channelrAddr;
	}

	public byte getChSettings() {
		return chSettings;
	}

	public void setChSettings(byte chSettings) {
		this.chSettings = chSettings;
	}

	public byte getChExtraSettings() {
		return chExtraSettings;
	}

	public void setChExtraSettings(byte chExtraSettings) {
		this.chExtraSettings = chExtraSettings;
	}

}
