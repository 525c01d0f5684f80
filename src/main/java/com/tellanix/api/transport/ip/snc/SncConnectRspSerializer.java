/*
 * Encodes and decodes the connect response, whose only body field is a one-byte client id placed
 * right after the eight-byte header.
 */
package com.tellanix.api.transport.ip.snc;

import com.tellanix.api.msg.snc.SncConnectRSP;
import com.tellanix.api.msg.snc.SncMessage;

/**
 * Serializer for the SncConnectRsp message
 * 
 */

class SncConnectRspSerializer extends BaseMessageSerializer {
	
	public SncConnectRspSerializer() { }

	@Override
	SncMessage newInstance() {
		return new SncConnectRSP();
	}

	@Override
	SncMessage deserialize(byte[] bytes, int len) {
		SncConnectRSP rsp = (SncConnectRSP) newInstance();
		
		int idx = deserializeHeader(rsp, bytes, len);
		
		// The client id is read at index 8, the offset that deserializeHeader returns.
		rsp.setClientId(bytes[idx++]);
		
		return rsp;
	}

	@Override
	byte[] serialize(SncMessage msg) {
		byte[] ret = new byte[256];
		
		int idx = serializeHeader(msg, ret);
		
		ret[idx++] = ((SncConnectRSP)msg).getClientId();
		
		// The frame length here is 9: 8 header bytes plus the id.
		ret[2] = (byte)idx;
		return trim(ret, idx);
	}
}
