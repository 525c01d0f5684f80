/*
 * Encodes SNP messages to bytes and back. This class handles the four one-byte header fields, and
 * subclasses override the buffer methods, calling super first, to add their own parts.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class BaseMessageSerializer {

    abstract SnpMessage newInstance();

    byte[] serialize(SnpMessage msg) {
	// Each message is encoded into a fixed 256-byte buffer, so a longer encoding throws
	// BufferOverflowException.
	ByteBuffer buf = ByteBuffer.allocate(256);
	buf.rewind();
	buf.order(ByteOrder.LITTLE_ENDIAN);
	serialize(msg, buf);
	// The position after encoding equals the encoded length; for example, a header alone gives 4.
	byte[] ret = new byte[buf.position()];
	buf.rewind();
	buf.get(ret);
	return ret;
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpMessage.SnpHeader header = msg.getHeader();
	buf.put(header.getLength());
	buf.put(header.getFrameControlFieldH());
	buf.put(header.getFrameControlFieldL());
	buf.put(header.getSeqNo());
	return buf.position();
    }

    SnpMessage deserialize(byte[] data) {
	return deserialize(data, data.length);
    }

    SnpMessage deserialize(byte[] data, int len) {
	// The limit is len, so subclasses that size arrays from remaining() see only the first len
	// bytes.
	ByteBuffer buf = ByteBuffer.wrap(data, 0, len);
	buf.rewind();
	buf.order(ByteOrder.LITTLE_ENDIAN);
	SnpMessage msg = newInstance();
	deserialize(msg, buf);
	return msg;
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpMessage.SnpHeader header = msg.getHeader();
	header.setLength(buf.get());
	header.setFrameControlFieldH(buf.get());
	header.setFrameControlFieldL(buf.get());
	header.setSeqNo(buf.get());
	return buf.position();
    }

}
