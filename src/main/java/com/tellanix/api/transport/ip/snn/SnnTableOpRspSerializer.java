/*
 * Frames table-op responses with the parent's status-and-code layout; only the type of the created
 * object differs.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnTableOpRSP;

class SnnTableOpRspSerializer extends SnnStatusRspSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnTableOpRSP();
		}
	}
