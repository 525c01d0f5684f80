/*
 * Encodes and decodes the connect request, which has no body: decoding only steps over the header,
 * and encoding yields just the eight header bytes.
 */
package com.tellanix.api.transport.ip.snc;

import com.tellanix.api.msg.snc.SncConnectREQ;
import com.tellanix.api.msg.snc.SncMessage;

/**
 * Serializer for the SncConnectReq message
 * 
 */

class SncConnectReqSerializer extends BaseMessageSerializer {
	
	public SncConnectReqSerializer() { }

	@Override
	SncMessage newInstance() {
		return new SncConnectREQ();
	}

	@Override
	SncMessage deserialize(byte[] bytes, int len) {
		SncConnectREQ req = (SncConnectREQ) newInstance();
		
		deserializeHeader(req, bytes, len);
		
		return req;
	}

	@Override
	byte[] serialize(SncMessage msg) {
		byte[] ret = new byte[256];
		
		int idx = serializeHeader(msg, ret);
		// The length byte counts the whole frame, which here is 8.
		ret[2] = (byte)idx;
		return trim(ret, idx);
	}
}
