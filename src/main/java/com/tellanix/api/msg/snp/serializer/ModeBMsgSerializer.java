/*
 * Encodes and decodes a mode B message as the addressed header, the payload type and the events
 * array as little-endian shorts.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.sensor.SnpModeBMSG;

import java.nio.ByteBuffer;

public class ModeBMsgSerializer extends BaseMessageSASerializer {

    SnpModeBMSG newInstance() {
	return new SnpModeBMSG();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeBMSG modeb = (SnpModeBMSG) msg;

	super.serialize(modeb, buf);

	buf.putShort(modeb.getPayloadType());
	short[] events = modeb.getEvents();
	for (int i = 0; i < events.length; i++)
	    buf.putShort(events[i]);

	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeBMSG modeb = (SnpModeBMSG) msg;

	super.deserialize(modeb, buf);

	modeb.setPayloadType(buf.getShort());
	// Decoding takes every whole short left rather than NEVENTS, so 32 payload bytes after the
	// type give 16 events; a trailing odd byte is ignored.
	int nevents = buf.remaining() / 2;
	short[] events = new short[nevents];
	for (int i = 0; i < nevents; i++)
	    events[i] = buf.getShort();
	modeb.setEvents(events);

	return buf.position();
    }

}
