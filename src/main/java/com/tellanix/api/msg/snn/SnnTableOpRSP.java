/*
 * Status response to a table operation, with four result codes from failed (0) through overflow
 * (3).
 */
package com.tellanix.api.msg.snn;

public class SnnTableOpRSP extends SnnStatusRSP {
	private static final long serialVersionUID = -7890202344876460089L;
	public static final byte CODE_FAILED = 0;
    public static final byte CODE_OK = 1;
    public static final byte CODE_FIELD_ERROR = 2;
    public static final byte CODE_OVERFLOW = 3;

    public SnnTableOpRSP() {
        super(SNN_TABLE_OP_RSP_NO);
    }
}
