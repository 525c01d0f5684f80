/*
 * Request to a dot named by a short id, carrying a command and a reference byte. toString renders
 * the id and command in hex, and the SnnLoggableMSG marker flags the message as one that can be
 * logged.
 */
package com.tellanix.api.msg.snn;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * This class defines a class associated with the SNN dot command request MSG.
 * @APICompatibility Internal use.
 */
public class SnnDotCommandReq extends SnnVarMessage implements SnnLoggableMSG {

	private short dotId;
	private short command;
	private byte reference;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		// %04x prints each short as at least four hex digits, so dotId 26 gives 001a, and a
		// negative short such as -1 prints as ffff; reference is not printed.
		pw.printf("dot (%04x) command  0x%04x ", dotId, command); //$NON-NLS-1$
		pw.flush();
		return baos.toString();
	}

	public SnnDotCommandReq() {
		super(SNN_DOT_COMMAND_REQ_NO);
	}

	/**
	 * A public constructor that takes a code, so the same fields can go out under another message
	 * number.
	 */
	public SnnDotCommandReq(byte msg_no) {
		super(msg_no);
	}

	public short getCommand() {
		return command;
	}

	public void setCommand(short command) {
		this.command = command;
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
