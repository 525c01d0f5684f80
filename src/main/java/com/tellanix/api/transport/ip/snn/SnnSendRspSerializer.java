/*
 * Frames send responses with the parent's status-and-code layout; only the type of the created
 * object differs.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnSendRSP;

class SnnSendRspSerializer extends SnnStatusRspSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnSendRSP();
		}
	}
