/*
 * Shared byte constants for SNN messages: header magic and version, application target ids, status
 * and status-code values, and a parameter count; message classes get them by implementing this
 * interface.
 */
package com.tellanix.api.msg.snn;

/**
 * This interface defines constant-related with the SNN messages.
 * @APICompatibility Internal use.
 */
public interface Constants {
	public static final byte SNN_VERSION = 0x10;
	public static final byte SNN_MSG_MAGIC = (byte) 0xfe;

	public static final byte SNN_APP_NETWORK_ID	= (byte) 0xff;
	public static final byte SNN_APP_TABLE_DATABASE_ID = (byte) 0xfd;
	public static final byte SNN_APP_MASTER170_ID 	= (byte) 0xfc;
	public static final int SNN_MAX_APPLICATIONS = 10;
	/**
	 * The cast keeps the int literal 0xffff in a short, where it reads as -1 when treated as
	 * signed.
	 */
	public static final short SNN_ALL_APPLICATIONS = (short) 0xffff ;

	public static final byte SNN_STATUS_OK 			= 0x00;
	public static final byte SNN_STATUS_FAILED 		= 0x01;	

	public static final byte SNN_STATUS_CODE_NO_ERROR 		= 0x00;
	public static final byte SNN_STATUS_CODE_UNKNOWN_ERROR 		= 0x0a;
	public static final byte SNN_STATUS_CODE_PERM 		= 0x0b;	
	public static final byte SNN_STATUS_CODE_TIMEOUT 		= 0x0c;	
	public static final byte SNN_STATUS_CODE_CONNECT_ERROR 	= 0x0d;
	public static final byte SNN_STATUS_CODE_DEVICE_BUSY 	= 0x0e;
	
	/**
	 * Sets the length of the globals array that SnnConfigureReq allocates.
	 */
	public static final byte SNP_UNMANAGED_NPARAMS		= 6;

}
