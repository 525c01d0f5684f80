/*
 * Converts a send request to and from the IP frame. The frame is the header, a big-endian slot
 * short, a packets-per-second byte and a data-offset byte, followed by the data up to the end of
 * the frame.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnSendREQ;

import java.nio.ByteBuffer;

class SnnSendReqSerializer extends BaseMessageSerializer
	{

	SnnMessage newInstance()
		{
		return new SnnSendREQ();
		}

	SnnMessage deserialize(byte[] bytes, int len)
		{
		SnnSendREQ req = (SnnSendREQ) newInstance();
		int idx = deserializeHeader(req, bytes, len);
		ByteBuffer bb = ByteBuffer.wrap(bytes, idx, len - idx);
		req.setSlot(bb.getShort());
		req.setPacketsPerSecond(bb.get());
		// The offset byte is read but not used to find the data; the data is every byte after it,
		// up to len.
		req.setOffset(bb.get());
		byte[] buf = new byte[bb.remaining()];
		bb.get(buf);
		req.setData(buf);
		return req;
		}

	byte[] serialize(SnnMessage msg)
		{
		SnnSendREQ req = (SnnSendREQ) msg;
		ByteBuffer bb = ByteBuffer.allocate(256);
		byte[] ret = new byte[256];
		int idx = serializeHeader(req, ret);
		bb.put(ret, 0, idx);
		bb.putShort(req.getSlot());
		bb.put(req.getPacketsPerSecond());
		// Stores the frame position of the first data byte, which is one past this offset byte.
		bb.put((byte) (bb.position() + 1));
		bb.put(req.getData());
		int size = bb.position();
		bb.rewind();
		// The backing array already holds the copied header, so byte 2 can then be set to the full
		// frame size.
		ret = bb.array();
		ret[2] = (byte) size;
		return trim(ret, size);
		}
	}
