/*
 * Message type numbers that subclasses pass to the SnnMessage constructor for the header's type
 * field; most requests use an even number answered by the next odd one, such as 2 and 3 or 36 and
 * 37.
 */
package com.tellanix.api.msg.snn;

/**
 * This interface defines the MSG codes associated with the SNN messages.
 * @APICompatibility Internal use.
 */
public interface MessageCodes {

	/**
	 * Code 1 stands alone with no request code before it.
	 */
	public static final byte SNN_STATUS_RSP_NO 				= 1;

	public static final byte SNN_CONFIGURE_REQ_NO 			= 2;
	public static final byte SNN_CONFIGURE_RSP_NO 			= 3;
	public static final byte SNN_DATA_MSG_NO 				= 4;	
	/**
	 * Numbers 5 to 9 and 14 to 17 are not assigned in this interface.
	 */
	public static final byte SNN_DATA_REQ_NO 				= 10;
	public static final byte SNN_DATA_RSP_NO 				= 11;
	public static final byte SNN_DOT_COMMAND_REQ_NO 		= 12;
	public static final byte SNN_DOT_COMMAND_RSP_NO 		= 13;
	public static final byte SNN_SAVE_REQ_NO 				= 18;
	public static final byte SNN_SAVE_RSP_NO 				= 19;
	public static final byte SNN_REBOOT_REQ_NO 				= 20;
	public static final byte SNN_REBOOT_RSP_NO 				= 21;
	public static final byte SNN_GO_REQ_NO 					= 22;
	public static final byte SNN_GO_RSP_NO 					= 23;
	public static final byte SNN_ALIVE_REQ_NO 				= 24;
	public static final byte SNN_ALIVE_RSP_NO 				= 25;
	public static final byte SNN_SEND_REQ_NO 				= 26;
	public static final byte SNN_SEND_RSP_NO 				= 27;
	public static final byte SNN_TABLE_OP_REQ_NO 			= 28;
	public static final byte SNN_TABLE_OP_RSP_NO 			= 29;
	/**
	 * Code 30 has no response code of its own; SnnTableOpMSG passes it up through its parent's
	 * constructor.
	 */
	public static final byte SNN_TABLE_OP_MSG_NO 			= 30;
	public static final byte SNN_TABLE_MODIFIED_MSG_NO 		= 31;
	public static final byte SNN_MASTER170_CH_MSG_NO 		= 32;
	public static final byte SNN_MASTER170_CH_RSP_NO 		= 33;
	public static final byte SNN_MASTER170_CARD_MSG_NO 		= 34;
	public static final byte SNN_MASTER170_CARD_RSP_NO 		= 35;
	public static final byte SNN_DOT_SETID_COMMAND_REQ_NO	= 36;
	public static final byte SNN_DOT_SETID_COMMAND_RSP_NO	= 37;


}
