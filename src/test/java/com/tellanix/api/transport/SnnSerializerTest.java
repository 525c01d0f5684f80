package com.tellanix.api.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.msg.snn.SnnTableOpRSP;
import com.tellanix.api.transport.ip.SimpleMessageSerializer;

import org.junit.Test;

/** The SNN binary serializers of the TCP connection. */
public class SnnSerializerTest {

	@Test
	public void tableOpRequestAndReplyRoundTrip() {
		SnnTableOpREQ req = new SnnTableOpREQ();
		req.setTableId((byte) 2);
		req.setOperation((byte) 1);
		req.setRowId((byte) 5);
		req.setColumnId((byte) 3);
		req.setAsNumber(0x1234);
		byte[] bytes = SimpleMessageSerializer.serialize(req);

		assertEquals(16, bytes.length);
		assertEquals(bytes.length, bytes[2]); // length byte
		assertEquals((byte) 0xFE, bytes[0]);
		assertEquals(28, bytes[1]);
		assertEquals(req.getHeader().getSeq(), bytes[5]);
		assertEquals(0x12, bytes[14]); // big-endian on the wire
		assertEquals(0x34, bytes[15]);

		SnnTableOpREQ back = (SnnTableOpREQ) SimpleMessageSerializer.deserialize(bytes, bytes.length);
		assertEquals(5, back.getRowId());
		assertEquals(3, back.getColumnId());
		assertEquals(0x1234, back.getAsNumber());
		assertEquals(req.getHeader().getSeq(), back.getHeader().getSeq());

		// the AP's reply echoes the sequence number
		byte[] rsp = { (byte) 0xFE, 29, 10, 0, (byte) 0xFF, bytes[5], 1, 0, 0, 1 };
		SnnTableOpRSP r = (SnnTableOpRSP) SimpleMessageSerializer.deserialize(rsp, rsp.length);
		assertEquals(0, r.getStatus());
		assertEquals(SnnTableOpRSP.CODE_OK, r.getCode());
		assertEquals(req.getHeader().getSeq(), r.getHeader().getSeq());

		// and the value comes back in a table op message of the same layout
		byte[] msg = bytes.clone();
		msg[1] = 30;
		SnnTableOpMSG value = (SnnTableOpMSG) SimpleMessageSerializer.deserialize(msg, msg.length);
		assertArrayEquals(msg, SimpleMessageSerializer.serialize(value));
	}
}
