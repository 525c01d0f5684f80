/*
 * Frames table operations as the header, table id, operation, row, column, data length and a
 * data-offset byte, followed by the data. The table-op message serializer inherits this layout.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnTableOpREQ;

class SnnTableOpReqSerializer extends BaseMessageSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnTableOpREQ();
		}

	SnnMessage deserialize(byte[] bytes, int len)
		{
		SnnTableOpREQ req = (SnnTableOpREQ) newInstance();
		int idx = deserializeHeader(req, bytes, len);
		req.setTableId(bytes[idx++]);
		req.setOperation(bytes[idx++]);
		req.setRowId(bytes[idx++]);
		req.setColumnId(bytes[idx++]);

		int dataLen = bytes[idx++];
		// The offset byte is an absolute frame index, so reading jumps straight to where the data
		// starts.
		idx = bytes[idx++];

		req.setData(bytes, idx, dataLen);

		return req;
		}

	byte[] serialize(SnnMessage msg)
		{
		byte[] ret = new byte[256];
		int idx = serializeHeader(msg, ret);
		SnnTableOpREQ req = (SnnTableOpREQ) msg;
		ret[idx++] = req.getTableId();
		ret[idx++] = req.getOperation();
		ret[idx++] = req.getRowId();
		ret[idx++] = req.getColumnId();
		ret[idx++] = req.getLength();
		// Stores the index of the byte after itself, which is the data start, and keeps writing
		// from there. Data stops at the end of the 256-byte buffer.
		idx = ret[idx++] = (byte) idx;
		byte[] data = req.getData();
		for (int i = 0; i < req.getLength() && idx < ret.length; i++)
			ret[idx++] = data[i];
		ret[2] = (byte) idx;
		return trim(ret, idx);
		}
	}
