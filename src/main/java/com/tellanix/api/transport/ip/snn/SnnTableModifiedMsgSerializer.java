/*
 * Frames a table-modified notice as the header plus a single table id byte.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnTableModifiedMSG;

class SnnTableModifiedMsgSerializer extends BaseMessageSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnTableModifiedMSG();
		}

	SnnMessage deserialize(byte[] bytes, int len)
		{
		SnnTableModifiedMSG msg = (SnnTableModifiedMSG) newInstance();
		int idx = deserializeHeader(msg, bytes, len);
		msg.setTableId(bytes[idx++]);
		return msg;
		}

	byte[] serialize(SnnMessage msg)
		{
		byte[] ret = new byte[256];
		int idx = serializeHeader(msg, ret);
		SnnTableModifiedMSG req = (SnnTableModifiedMSG) msg;
		ret[idx++] = req.getTableId();
		// Byte 2 carries the frame length. For example, if the header ends at index 6, the id goes
		// at 6 and the size becomes 7.
		ret[2] = (byte) idx;
		return trim(ret, idx);
		}
	}
