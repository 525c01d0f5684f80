/*
 * Same shape as SnnDotCommandReq plus a commandExtra short, sent under
 * SNN_DOT_SETID_COMMAND_REQ_NO. toString builds its text from a pattern looked up in Messages,
 * filled with the dot id and command.
 */
package com.tellanix.api.msg.snn;

import com.tellanix.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * This class defines a class associated with the SNN dot set-id command request MSG.
 * @APICompatibility Internal use.
 */
public class SnnDotSetIdCommandREQ extends SnnVarMessage implements SnnLoggableMSG {

	private short dotId;
	private short command;
	/**
	 * Extra command argument, only stored and returned in this class.
	 */
	private short commandExtra;
	private byte reference;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		// The pattern comes from Messages under key SnnDotSetIdCommandREQ.0 and gets dotId then
		// command; commandExtra and reference are not passed, and flushing the PrintWriter moves
		// the text into the byte stream before it is read back.
		pw.printf(Messages.getString("SnnDotSetIdCommandREQ.0"), dotId, command);
		pw.flush();
		return baos.toString();
	}

	public SnnDotSetIdCommandREQ() {
		super(SNN_DOT_SETID_COMMAND_REQ_NO);
	}
	
	public SnnDotSetIdCommandREQ(byte msg_no) {
		super(msg_no);
	}

	public short getCommand() {
		return command;
	}

	public void setCommand(short command) {
		this.command = command;
	}

	public short getCommandExtra() {
		return commandExtra;
	}

	public void setCommandExtra(short commandExtra) {
		this.commandExtra = commandExtra;
	}

	public short getDotId() {
		return dotId;
	}

	public void setDotId(short dotId) {
		this.dotId = dotId;
	}

	public byte getReference() {
		return reference;
	}

	public void setReference(byte reference) {
		this.reference = reference;
	}
}
