/*
 * Reuses the table-op request layout for table-op messages; only the type of the created object
 * differs.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnTableOpMSG;

class SnnTableOpMsgSerializer extends SnnTableOpReqSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnTableOpMSG();
		}
	}
