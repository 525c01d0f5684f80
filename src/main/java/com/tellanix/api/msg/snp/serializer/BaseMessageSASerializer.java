/*
 * Adds a source address to the common header and reads or writes it just after the four header
 * bytes. Subclasses call these methods first, then handle their payload.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpMessageSA;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class BaseMessageSASerializer extends BaseMessageSerializer {

    abstract SnpMessageSA newInstance();

    int serialize(SnpMessage msg, ByteBuffer buf) {
	super.serialize(msg, buf);

	SnpMessageSA.SnpHeaderSA header = ((SnpMessageSA) msg).getHeader();

	// The address is big-endian on the wire; the order is reset to little-endian for the payload
	// fields that follow.
	buf.order(ByteOrder.BIG_ENDIAN);
	buf.putShort(header.getSourceAddress());
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	super.deserialize(msg, buf);

	SnpMessageSA.SnpHeaderSA header = ((SnpMessageSA) msg).getHeader();

	buf.order(ByteOrder.BIG_ENDIAN);
	header.setSourceAddress(buf.getShort());
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.position();
    }

}
