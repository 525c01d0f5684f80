/*
 * Frames status responses as the header followed by one status byte and one code byte. The save,
 * send and table-op response serializers extend it and change only the object they create.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnStatusRSP;

class SnnStatusRspSerializer extends BaseMessageSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnStatusRSP();
		}

	SnnMessage deserialize(byte[] bytes, int len)
		{
		SnnStatusRSP rsp = (SnnStatusRSP) newInstance();
		int idx = deserializeHeader(rsp, bytes, len);
		rsp.setStatus(bytes[idx++]);
		rsp.setCode(bytes[idx++]);
		return rsp;
		}

	byte[] serialize(SnnMessage msg)
		{
		byte[] ret = new byte[256];
		int idx = serializeHeader(msg, ret);
		ret[idx++] = ((SnnStatusRSP) msg).getStatus();
		ret[idx++] = ((SnnStatusRSP) msg).getCode();
		ret[2] = (byte) idx; // fix-up HDR.SIZE
		return trim(ret, idx);
		}
	}
