package com.tellanix.api.msg.snn;

/**
 * This class defines a class associated with the SNN table modified MSG response.
 * @APICompatibility Internal use.
 */
public class SnnTableModifiedMSG extends SnnMessage {

	private static final long serialVersionUID = 5952509239674823159L;
	private byte tableId;

	public SnnTableModifiedMSG() {
		// Keeps the default network target. tableId is its only payload field.
		super(SNN_TABLE_MODIFIED_MSG_NO);
	}

	public byte getTableId() {
		return tableId;
	}

	public void setTableId(byte tableId) {
		this.tableId = tableId;
	}

}
