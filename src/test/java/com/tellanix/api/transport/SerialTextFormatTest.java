/*
 * Parses text lines with SimpleMessageSerializer.deserialize and checks the message types and
 * fields that come out, and serializes one save reply back to text. It covers table-operation
 * lines, reply lines and the save line, plus two malformed lines that must make the parser throw.
 */
package com.tellanix.api.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tellanix.api.msg.snn.SnnSaveREQ;
import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.msg.snn.SnnTableOpRSP;
import com.tellanix.api.transport.serial.SimpleMessageSerializer;

import org.junit.Test;

/** The text lines of the serial line and of the uart bridge. */
public class SerialTextFormatTest {

	private static Object parse(String line) {
		byte[] b = line.getBytes();
		return SimpleMessageSerializer.deserialize(b, b.length);
	}

	@Test
	public void tableLineBecomesRequest() {
		// set dot table (2) column 3 (time slot, numeric) of row 1, 2 bytes little-endian
		SnnTableOpREQ req = (SnnTableOpREQ) parse("p0201030102" + "3412");
		assertEquals(2, req.getTableId());
		assertEquals(1, req.getOperation());
		assertEquals(3, req.getColumnId()); // column comes before row
		assertEquals(1, req.getRowId());
		assertEquals(112, req.getHeader().getSeq());
		assertArrayEquals(new byte[] { 0x12, 0x34 }, req.getData()); // big-endian inside

		// a hex column keeps its byte order
		req = (SnnTableOpREQ) parse("P0201010002" + "3412");
		// Same data text, but with a capital P, column 01 and row 00: here the bytes come out in
		// text order.
		assertArrayEquals(new byte[] { 0x34, 0x12 }, req.getData());

		assertEquals(SnnTableOpMSG.class, parse("@010000000101").getClass());
	}

	@Test
	public void repliesAndSaveLines() {
		SnnTableOpRSP rsp = (SnnTableOpRSP) parse("^p01");
		assertEquals(0, rsp.getStatus());
		assertEquals(1, rsp.getCode());
		rsp = (SnnTableOpRSP) parse("^p02");
		assertEquals(1, rsp.getStatus());
		assertEquals(SnnSaveREQ.class, parse("d").getClass());
		// Status 0 appears as 01 in this save reply, as it does in the table reply "^p01" above.
		assertEquals("^d01", new String(SimpleMessageSerializer.serialize(saveRsp(0))));
	}

	private static com.tellanix.api.msg.snn.SnnSaveRSP saveRsp(int status) {
		com.tellanix.api.msg.snn.SnnSaveRSP r = new com.tellanix.api.msg.snn.SnnSaveRSP();
		r.setStatus(status);
		return r;
	}

	@Test
	public void badLinesAreRejected() {
		for (String bad : new String[] { "p0201030", "p6301030102" + "3412" }) {
			try {
				parse(bad);
				// fail throws an AssertionError, which is an Error and not a RuntimeException, so
				// the catch below does not swallow it; a line that parses therefore fails the
				// test.
				fail(bad);
			} catch (RuntimeException expected) {
			}
		}
	}
}
