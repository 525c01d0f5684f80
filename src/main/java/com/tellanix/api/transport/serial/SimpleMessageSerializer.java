/*
 * Encodes and decodes SNN messages for the serial link as short ASCII lines: an optional leading
 * '^' marking a response, a command character, and parameters as pairs of hex digits. deserialize
 * lowercases the line, picks the command and passes the hex-decoded parameters to savec, saver,
 * status or tops. serialize writes the command character and hex fields with binToHex. Numeric
 * table columns cross the line little-endian, so tops and lineOrder swap byte order in opposite
 * directions. All methods are static and keep no state.
 */
package com.tellanix.api.transport.serial;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.MessageCodes;
import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnSaveREQ;
import com.tellanix.api.msg.snn.SnnSaveRSP;
import com.tellanix.api.msg.snn.SnnStatusRSP;
import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.msg.snn.SnnTableOpRSP;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleMessageSerializer implements MessageCodes, Constants
	{

	private final static Log log = LogFactory
			.getLog(SimpleMessageSerializer.class);

	/**
	 * Any exception from parsing, such as an odd hex length or a too-short line, is logged with
	 * the raw text, and null is returned.
	 */
	public static SimpleMessage deserialize(byte[] bytes)
		{
		SimpleMessage msg = null;
		try
			{
			msg = deserialize(bytes, bytes.length);
			}
		catch (Exception e)
			{
			log.error("failed to deserialize a msg: "
					+ new String(bytes, 0, bytes.length));
			}
		return msg;
		}

	/**
	 * Returns null for ignored or unknown commands; parsing exceptions propagate to the caller.
	 */
	public static SimpleMessage deserialize(byte[] bytes, int len)
		{
		SimpleMessage ret = null;
		boolean rsp = false;

		// Lowercasing lets command letters and hex digits match regardless of case; hexToBin
		// uppercases them again for its A-F arithmetic.
		bytes = new String(bytes, 0, len).toLowerCase().getBytes();

		int offset = 0;

		// skip the "> " prompt
		if (bytes[0] == '>' && bytes[1] == ' ')
			offset = 2;

		// For example, "> ^p00" skips the prompt, sees '^', sets rsp and takes 'p' as the command,
		// leaving "00" as the parameters.
		int cmd = bytes[offset++];
		if (cmd == '^') // response
			{
			rsp = true;
			cmd = bytes[offset++];
			}

		switch (cmd)
			{
			case 'a':
			case 'b':
			case 'c':
			case 'e':
			case 'f':
			case 'g':
			case 'h':
			case 'i':
			case 'j':
			case 'k':
			case 'l':
			case 'm':
			case 'n':
			case 'o':
				// ignore these
				break;

			case 'd':
				{
				byte[] parms = hexToBin(bytes, offset);
				if (rsp)
					ret = saver(cmd, parms);
				else
					ret = savec(cmd, parms);
				}
				break;

			case 'p':
			case '@':
				{
				byte[] parms = hexToBin(bytes, offset);
				if (rsp)
					ret = status(cmd, parms);
				else
					ret = tops(cmd, parms);
				}
				break;

			case '*':
				System.out.println("sync packet");
				// falls through to the error log
			default:
				log.error("unknown message type (" + cmd + ")");
				break;
			}

		return ret;
		}

	/**
	 * Builds the ASCII line for a message. It returns null when the message is not an SnnMessage
	 * and throws GuiException for an SNN type with no serial form.
	 */
	public static byte[] serialize(SimpleMessage msg)
		{

		// A table operation takes 11 characters plus two per data byte, so at most 34 data bytes
		// fit in these 80.
		byte[] ret = new byte[80];
		int idx = 0;
		if (!(msg instanceof SnnMessage))
			{
			log.error("unknown message type: " + msg.getClass().getName());
			return null;
			}

		switch (msg.getHeader().getType())
			{
			case SNN_DATA_MSG_NO:
				{
				SnnDataMSG dataMsg = (SnnDataMSG) msg;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				// Writes rssi and lqi as two hex digits each, a colon, then time as four digits;
				// for example 0x2a, 0x07 and 0x1234 give "2a07:1234". Each data byte follows as
				// two digits.
				ps.printf("%02x%02x:%04x", dataMsg.getRssi(), dataMsg.getLqi(),
						dataMsg.getTime());
				byte[] dataBuf = dataMsg.getData();
				for (int i = 0; i < dataBuf.length; i++)
					ps.printf("%02x", dataBuf[i]);
				ret = baos.toByteArray();
				idx = ret.length;
				}
				break;
			case SNN_SAVE_REQ_NO:
				// A save request has no fields, so the line is always "d01".
				ret[idx++] = 'd';
				ret[idx++] = '0';
				ret[idx++] = '1';
				break;
			case SNN_TABLE_OP_RSP_NO:
				ret[idx++] = '^';
				ret[idx++] = 'p';
				// For example, code 0x05 produces "^p05".
				binToHex(ret, idx, ((SnnTableOpRSP) msg).getCode());
				idx += 2;
				break;
			case SNN_TABLE_OP_REQ_NO:
				{
				SnnTableOpREQ req = (SnnTableOpREQ) msg;
				// The line puts column before row, unlike the IP frame, and tops reads the fields
				// in this same order.
				ret[idx++] = 'p';
				binToHex(ret, idx, req.getTableId());
				idx += 2;
				binToHex(ret, idx, req.getOperation());
				idx += 2;
				binToHex(ret, idx, req.getColumnId());
				idx += 2;
				binToHex(ret, idx, req.getRowId());
				idx += 2;
				binToHex(ret, idx, req.getLength());
				idx += 2;
				// lineOrder returns a copy with numeric values swapped to little-endian. A request
				// with 5 data bytes yields 1 + 10 + 10 = 21 characters.
				byte[] data = lineOrder(req);
				for (int i = 0; i < req.getLength(); i++)
					{
					binToHex(ret, idx, data[i]);
					idx += 2;
					}
				}
				break;
			case SNN_TABLE_OP_MSG_NO:
				{
				SnnTableOpREQ req = (SnnTableOpREQ) msg;
				ret[idx++] = '@';
				binToHex(ret, idx, req.getTableId());
				idx += 2;
				binToHex(ret, idx, req.getOperation());
				idx += 2;
				binToHex(ret, idx, req.getColumnId());
				idx += 2;
				binToHex(ret, idx, req.getRowId());
				idx += 2;
				binToHex(ret, idx, req.getLength());
				idx += 2;
				byte[] data = lineOrder(req);
				for (int i = 0; i < req.getLength(); i++)
					{
					binToHex(ret, idx, data[i]);
					idx += 2;
					}
				}
				break;
			case SNN_SAVE_RSP_NO:
				ret[idx++] = '^';
				ret[idx++] = 'd';
				// Success is sent as "^d01"; any other status sends "^d" followed by the code in
				// hex.
				if (((SnnStatusRSP) msg).getStatus() == SNN_STATUS_OK) // ok
					{
					ret[idx++] = '0';
					ret[idx++] = '1';
					}
				else
					{
					binToHex(ret, idx, ((SnnStatusRSP) msg).getCode());
					idx += 2;
					}
				break;
			default:
				throw new GuiException(Messages.getString("SerialSimpleMessageSerializer.7") + msg.getHeader().getType()); //$NON-NLS-1$
			}

		return trim(ret, idx);

		}

	/**
	 * Decodes hex pairs from offset to the end of the array into bytes, so "1f" becomes 0x1F. An
	 * odd number of characters throws IllegalArgumentException.
	 */
	private static byte[] hexToBin(byte[] bytes, int offset)
		{
		int len = bytes.length - offset;

		// normalize the argument first
		bytes = new String(bytes).toUpperCase().getBytes();

		// check to see if the length is even
		if ((len & 1) != 0)
			throw new IllegalArgumentException(
					Messages.getString("SerialSimpleMessageSerializer.8") + new String(bytes)); //$NON-NLS-1$

		byte[] ret = new byte[len / 2];

		int i;
		int j;
		for (i = offset, j = 0; i < (offset + len); i += 2, j++)
			{
			int high = bytes[i];
			int low = bytes[i + 1];

			// Letters map to their distance from 'A' plus 10, so 'C' gives 2 + 10 = 12.
			if (high >= '0' && high <= '9')
				high -= '0';
			else
				{
				high -= 'A';
				high += 10;
				}
			if (low >= '0' && low <= '9')
				low -= '0';
			else
				{
				low -= 'A';
				low += 10;
				}

			ret[j] = (byte) ((high << 4) | low);
			}
		return ret;
		}

	/**
	 * Only 'p' builds a response here. CODE_OK gives SNN_STATUS_OK, and any other code gives
	 * SNN_STATUS_FAILED.
	 */
	private static SimpleMessage status(int cmd, byte[] parms)
		{
		SnnStatusRSP rsp = null;

		if (cmd == 'p')
			rsp = new SnnTableOpRSP();

		rsp.setCode(parms[0]);

		if (rsp.getCode() == SnnTableOpRSP.CODE_OK)
			rsp.setStatus(SNN_STATUS_OK);
		else
			rsp.setStatus(SNN_STATUS_FAILED);
		return rsp;
		}

	/**
	 * Reads the table, operation, column, row and length bytes, then len data bytes; '@' yields an
	 * SnnTableOpMSG and 'p' an SnnTableOpREQ.
	 */
	private static SimpleMessage tops(int cmd, byte[] parms)
		{
		SnnTableOpREQ ret = null;

		if (cmd == '@')
			{
			ret = new SnnTableOpMSG();
			}
		else
			{
			ret = new SnnTableOpREQ();
			}

		int i = 0;
		byte tableId = parms[i++];
		byte op = parms[i++];
		byte col = parms[i++];
		byte row = parms[i++];
		byte len = parms[i++];
		// Every message parsed from the serial line gets this same fixed sequence number.
		ret.getHeader().setSeq((byte) 112);
		ret.setTableId(tableId);
		ret.setOperation(op);
		ret.setColumnId(col);
		ret.setRowId(row);
		ret.setData(new byte[len]);

		// The column's descriptor decides the data layout, and type 'd' marks a numeric column.
		TableDescriptor descriptor = TableDescriptor.find(tableId, col);
		ByteBuffer obuf = ByteBuffer.allocate(len);
		// if descriptor is numeric,
		// convert data bytes (byte[]) to the number format
		if (descriptor.getType() == 'd')
			{
			// data string from wired comm. has little endian
			ByteBuffer ibuf = ByteBuffer.wrap(parms);
			ibuf.order(ByteOrder.LITTLE_ENDIAN);
			ibuf.rewind();
			ibuf.position(i);
			// A 2-, 4- or 8-byte value is read little-endian and written in ByteBuffer's default
			// big-endian order, so line bytes 34 12 become data 12 34. Other lengths are copied
			// unchanged.
			if (len == 2) // short
				{
				short v = ibuf.getShort();
				obuf.putShort(v);
				}
			else if (len == 4) // int
				{
				int v = ibuf.getInt();
				obuf.putInt(v);
				}
			else if (len == 8) // long
				{
				long v = ibuf.getLong();
				obuf.putLong(v);
				}
			else
				obuf.put(parms, i, len);
			}
		else
			// as Bytes - keep array order
			obuf.put(parms, i, len);
		// Rewinds before copying out, because the puts left the position at len.
		obuf.rewind();
		obuf.get(ret.getData());

		return ret;
		}

	// numbers of 'd' columns go on the line little-endian, as tops() reads them
	private static byte[] lineOrder(SnnTableOpREQ req)
		{
		// Clones so the request keeps its own data. For a 2-, 4- or 8-byte 'd' column it reverses
		// the bytes, turning 12 34 into 34 12, which tops swaps back. Other lengths, and columns
		// the lookup rejects, go out unchanged.
		byte[] data = req.getData().clone();
		int len = data.length;
		try
			{
			if (TableDescriptor.find(req.getTableId(), req.getColumnId()).getType() == 'd'
					&& (len == 2 || len == 4 || len == 8))
				for (int i = 0; i < len; i++)
					data[i] = req.getData()[len - 1 - i];
			}
		catch (IllegalArgumentException e)
			{
			// no such column: as it is
			}
		return data;
		}

	/**
	 * Copies the first len bytes, or the whole array if len is larger.
	 */
	private static byte[] trim(byte[] src, int len)
		{
		int alen = Math.min(src.length, len);
		byte[] ret = new byte[alen];
		for (int i = 0; i < alen; i++)
			ret[i] = src[i];
		return ret;
		}

	/**
	 * Lowercase digits, so serialized lines are in the same case that deserialize produces.
	 */
	private static byte[] ALPHABETS =
		{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f'};

	/**
	 * Writes the low eight bits of val as two hex digits at offset and offset+1; the masks make -1
	 * come out as "ff".
	 */
	private static void binToHex(byte[] src, int offset, int val)
		{
		src[offset++] = ALPHABETS[(val >> 4) & 0x0f];
		src[offset++] = ALPHABETS[val & 0x0f];
		}

	/**
	 * Returns a new save request only for 'd', otherwise null; the parameters are not read.
	 */
	private static SnnSaveREQ savec(int cmd, byte[] parms)
		{
		SnnSaveREQ req = null;
		if (cmd == 'd')
			req = new SnnSaveREQ();
		return req;
		}

	/**
	 * Returns a new save response only for 'd', otherwise null; the parameters are not read.
	 */
	private static SnnSaveRSP saver(int cmd, byte[] parms)
		{
		SnnSaveRSP rsp = null;
		if (cmd == 'd')
			rsp = new SnnSaveRSP();
		return rsp;
		}
	}
