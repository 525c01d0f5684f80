/*
 * Encodes and decodes a download message as the addressed header, the payload type, a short
 * address and a data block.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpDownloadMSG;
import com.tellanix.api.msg.snp.SnpMessage;

import java.nio.ByteBuffer;

public class DownloadMsgSerializer extends BaseMessageSASerializer {

    SnpDownloadMSG newInstance() {
	return new SnpDownloadMSG();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpDownloadMSG download = (SnpDownloadMSG) msg;

	super.serialize(download, buf);

	buf.putShort(download.getPayloadType());
	buf.putShort(download.getAddress());
	buf.put(download.getData());

	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpDownloadMSG download = (SnpDownloadMSG) msg;

	super.deserialize(download, buf);

	download.setPayloadType(buf.getShort());
	download.setAddress(buf.getShort());
	// Fills the array returned by getData in place, so that array's length decides how many bytes
	// are read.
	buf.get(download.getData());

	return buf.position();
    }

}
