/*
 * Encodes and decodes the microradar range message as the addressed header, the payload type and a
 * run of little-endian short events.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.sensor.SnpModeMRRangeMSG;

import java.nio.ByteBuffer;

public class MRRangeMsgSerializer extends BaseMessageSASerializer {

    SnpModeMRRangeMSG newInstance() {
	return new SnpModeMRRangeMSG();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeMRRangeMSG rangemode = (SnpModeMRRangeMSG) msg;

	super.serialize(rangemode, buf);

	buf.putShort(rangemode.getPayloadType());
	short[] events = rangemode.getEvents();
	for (int i = 0; i < events.length; i++)
	    buf.putShort(events[i]);

	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeMRRangeMSG rangemode = (SnpModeMRRangeMSG) msg;

	super.deserialize(rangemode, buf);

	rangemode.setPayloadType(buf.getShort());
	// The event count comes from the bytes left, not from NEVENTS; for example, 33 remaining bytes
	// give 16 events, and the odd byte is left unread.
	int nevents = buf.remaining() / 2;
	short[] events = new short[nevents];
	for (int i = 0; i < nevents; i++)
	    events[i] = buf.getShort();
	rangemode.setEvents(events);

	return buf.position();
    }

}
