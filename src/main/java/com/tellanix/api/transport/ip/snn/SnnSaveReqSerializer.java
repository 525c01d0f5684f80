/*
 * Converts a save request to and from the IP frame. The frame holds only the header, so serialize
 * writes the header and then sets byte 2 to the header length.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnSaveREQ;

class SnnSaveReqSerializer extends BaseMessageSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnSaveREQ();
		}

	SnnMessage deserialize(byte[] bytes, int len)
		{
		SnnSaveREQ req = (SnnSaveREQ) newInstance();
		deserializeHeader(req, bytes, len);
		return req;
		}

	byte[] serialize(SnnMessage msg)
		{
		byte[] ret = new byte[256];
		int idx = serializeHeader(msg, ret);
		ret[2] = (byte) idx;
		return trim(ret, idx);
		}
	}
