/*
 * Shared base for the per-type SNC serializers, fixing an eight-byte header: magic, type, length,
 * version, then four more bytes. Subclasses write the header, append any body, set the length byte
 * and trim the buffer.
 */
package com.tellanix.api.transport.ip.snc;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snc.MessageCodes;
import com.tellanix.api.msg.snc.SncMessage;

abstract class BaseMessageSerializer implements MessageCodes {
	BaseMessageSerializer() { }

	abstract SncMessage newInstance();

	SncMessage deserialize(byte[] bytes) {
		return deserialize(bytes, bytes.length);
	}
	
	abstract SncMessage deserialize(byte[] bytes, int len);
	
	abstract byte[] serialize(SncMessage msg);

	int deserializeHeader(SncMessage msg, byte[] bytes, int len) {
		int idx = 0;

		idx++;	// skip magic
		idx++;	// skip type
		idx++;	// skip length
		idx++;	// skip version

		// The four bytes after the version are skipped, so any body data starts at index 8.
		idx += 4;

		return idx;		
	}
	
	int serializeHeader(SncMessage msg, byte[] bytes) {
		int idx = 0;
		SimpleMessage.Header header = msg.getHeader();
		
		bytes[idx++] = header.getMagic();
		bytes[idx++] = header.getType();
		idx++;	// skip length
		bytes[idx++] = header.getVersion();
		
		idx += 4;
		
		return idx;
	}

	/**
	 * Copies the first min(a.length, len) bytes, so a len past the end of the array is clamped.
	 */
	protected static byte[] trim(byte[] a, int len) {
		int alen = Math.min(a.length, len);
		byte[] ret = new byte[alen];

		for (int i = 0; i < alen; i++) {
			ret[i] = a[i];
		}

		return ret;
	}
}
