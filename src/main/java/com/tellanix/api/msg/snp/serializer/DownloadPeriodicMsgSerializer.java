/*
 * Encodes and decodes the download periodic message. After the addressed header it writes the
 * payload type, the download count and hwVersion as little-endian shorts, then the config id byte,
 * and it reads them back in the same order.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpDownloadPeriodicMessage;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpMessageSA;

import java.nio.ByteBuffer;

public class DownloadPeriodicMsgSerializer extends BaseMessageSASerializer {

    @Override
    SnpMessageSA newInstance() {
	return new SnpDownloadPeriodicMessage();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpDownloadPeriodicMessage downloadPeriodicMsg = (SnpDownloadPeriodicMessage) msg;

	super.serialize(downloadPeriodicMsg, buf);

	// Field order and widths must match deserialize: 2+2+2+1 bytes, so with the 6-byte header the
	// frame is 13 bytes.
	buf.putShort(downloadPeriodicMsg.getPayloadType());
	buf.putShort(downloadPeriodicMsg.getDownloadCount());
	buf.putShort(downloadPeriodicMsg.getHwVersion());
	buf.put(downloadPeriodicMsg.getConfigId());

	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpDownloadPeriodicMessage downloadPeriodicMsg = (SnpDownloadPeriodicMessage) msg;

	super.deserialize(downloadPeriodicMsg, buf);

	downloadPeriodicMsg.setPayloadType(buf.getShort());
	downloadPeriodicMsg.setDownloadCount(buf.getShort());
	downloadPeriodicMsg.setHwVersion(buf.getShort());
	downloadPeriodicMsg.setConfigId(buf.get());

	return buf.position();
    }

}
