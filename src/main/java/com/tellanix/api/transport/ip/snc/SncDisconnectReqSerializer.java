/*
 * Encodes and decodes the disconnect request, a header-only message, so its frame is exactly the
 * eight header bytes.
 */
package com.tellanix.api.transport.ip.snc;

import com.tellanix.api.msg.snc.SncDisconnectREQ;
import com.tellanix.api.msg.snc.SncMessage;

/**
 * Serializer for the SncDisconnectReq message
 * 
 */

class SncDisconnectReqSerializer extends BaseMessageSerializer {

	public SncDisconnectReqSerializer() { }

	@Override
	SncMessage newInstance() {
		return new SncDisconnectREQ();
	}

	@Override
	SncMessage deserialize(byte[] bytes, int len) {
		SncDisconnectREQ req = (SncDisconnectREQ) newInstance();
		
		deserializeHeader(req, bytes, len);
		
		return req;
	}

	@Override
	byte[] serialize(SncMessage msg) {
		byte[] ret = new byte[256];
		
		// serializeHeader leaves the length byte at zero; it is set from idx below, giving 8.
		int idx = serializeHeader(msg, ret);
		
		ret[2] = (byte)idx;
		return trim(ret, idx);
	}
}
