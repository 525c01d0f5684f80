package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the generic SNN MSG table operation.
 * @APICompatibility Internal use.
 */
public class SnnTableOpMSG extends SnnTableOpREQ {

	private static final long serialVersionUID = 6089803878869685728L;

	public SnnTableOpMSG() {
		// Reuses the table-op request fields under code SNN_TABLE_OP_MSG_NO (30).
		super(SNN_TABLE_OP_MSG_NO);
	}
}
