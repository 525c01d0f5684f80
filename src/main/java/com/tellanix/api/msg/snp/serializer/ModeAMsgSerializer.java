/*
 * Encodes and decodes a mode A message: the addressed header, the payload type, a firstData short,
 * a run of data bytes and one trailing zero pad byte.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.sensor.SnpModeAMSG;

import java.nio.ByteBuffer;

public class ModeAMsgSerializer extends BaseMessageSASerializer {

    SnpModeAMSG newInstance() {
	return new SnpModeAMSG();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeAMSG modea = (SnpModeAMSG) msg;

	super.serialize(modea, buf);

	buf.putShort(modea.getPayloadType());
	buf.putShort(modea.getFirstData());
	byte[] data = modea.getData();
	for (int i = 0; i < data.length; i++)
	    buf.put(data[i]);
	buf.put((byte)0); // padding to align

	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpModeAMSG modea = (SnpModeAMSG) msg;

	super.deserialize(modea, buf);

	modea.setPayloadType(buf.getShort());
	modea.setFirstData(buf.getShort());
	// the rest is data bytes followed by one padding byte
	int magSensorBufferLength = buf.remaining() - 1;
	// For example, 17 bytes left after firstData give 16 data bytes and leave the pad unread; with
	// no bytes left the length is -1, and the allocation throws NegativeArraySizeException.
	byte[] data = new byte[magSensorBufferLength];
	for (int i = 0; i < magSensorBufferLength; i++)
	    data[i] = buf.get();
	modea.setData(data);

	return buf.position();
    }

}
