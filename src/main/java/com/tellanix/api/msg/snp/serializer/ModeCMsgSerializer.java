/*
 * Encodes and decodes a mode C message: the addressed header, the payload type, time, the three
 * peak values and then the event shorts, all little-endian.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.sensor.SnpModeCMSG;

import java.nio.ByteBuffer;

public class ModeCMsgSerializer extends BaseMessageSASerializer {

    SnpModeCMSG newInstance() {
	return new SnpModeCMSG();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeCMSG modec = (SnpModeCMSG) msg;

	super.serialize(modec, buf);

	buf.putShort(modec.getPayloadType());
	buf.putShort(modec.getTime());
	buf.putShort(modec.getPeakDataX());
	buf.putShort(modec.getPeakDataY());
	buf.putShort(modec.getPeakDataZ());
	// Events are written with no count prefix, and the decoder works the count out from the bytes
	// that remain.
	short[] events = modec.getEvents();
	for (int i = 0; i < events.length; i++)
	    buf.putShort(events[i]);

	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeCMSG modec = (SnpModeCMSG) msg;

	super.deserialize(modec, buf);

	modec.setPayloadType(buf.getShort());
	modec.setTime(buf.getShort());
	modec.setPeakDataX(buf.getShort());
	modec.setPeakDataY(buf.getShort());
	modec.setPeakDataZ(buf.getShort());
	// Events are whatever whole shorts follow the fixed fields; for example, 40 bytes left give 20
	// events, which matches MAG_SENSOR_REID_BUFFER_LENGTH, but the count is not checked against
	// it.
	int nevents = buf.remaining() / 2;
	short[] events = new short[nevents];
	for (int i = 0; i < nevents; i++)
	    events[i] = buf.getShort();
	modec.setEvents(events);

	return buf.position();
    }

}
