package com.tellanix.api.msg.snn;

import com.tellanix.api.msg.SimpleMessage;

/**
 * This class defines the SNN message format is the main representation of the
 * message communicated with the device.
 * 
 * <code>
 * struct snn_msg {
 *    uint8_t magic;
 *    uint8_t version;
 *    uint8_t type;
 *    uint8_t seq;
 *    uint8_t target;
 *    uint8_t source;
 *    uint8_t npayload;
 *    uint8_t payload[MAX_PAYLOADSIZE]
 * }
 * </code>
 * 
 * The payload[] field is further defined in derived classes. There are two
 * types payloads: fixed and variable. Fixed size payloads immediately follow
 * the header fields and start at the beginning of the payload array. Variable
 * sized payloads are in an array as well but the first field of that array is a
 * length field. Various functions are defined in SimpleMessage to convert from
 * Java to the various forms associated with a C structure.
 * 
 * @APICompatibility Internal use.
 */

public abstract class SnnMessage extends SimpleMessage implements Constants, MessageCodes {

	/**
	 * Shared by every SNN message and changed only under the SnnMessage.class lock. Numbering
	 * starts at 25.
	 */
	static int sequenceNo = 25;

	/**
	 * This class defines the various field of an SNN header. It is fixed size
	 * and is associated with all SNN messages.
	 */
	public class SnnMessageHeader extends Header {

		private static final long serialVersionUID = -5029172216850986019L;
		static final int SNN_MSG_HEADER_SIZE = 8;
		private byte target;
		private byte source;
		private byte seq;

		public SnnMessageHeader(byte type) {
			super(type);
			setMagic(SNN_MSG_MAGIC);
			setVersion((byte) 1);
			// This is only a default. Subclasses such as the Master 170 messages overwrite it
			// after construction.
			setTarget(SNN_APP_NETWORK_ID);
			// The stored byte always equals the low 8 bits of the counter: 25 gives 25, 256 gives
			// 0 and 300 gives 44. The same holds after the int overflows, so seq cycles through
			// 256 values.
			synchronized (SnnMessage.class) { setSeq((byte) (sequenceNo++ % 256)); } // messages are made on several threads at once
		}

		public byte getSeq() {
			return seq;
		}

		public void setSeq(byte seq) {
			this.seq = seq;
		}

		public byte getSource() {
			return source;
		}

		public void setSource(byte source) {
			this.source = source;
		}

		public byte getTarget() {
			return target;
		}

		public void setTarget(byte target) {
			this.target = target;
		}

	}

	/**
	 * Each construction uses up one sequence number, even if the message is never sent.
	 */
	public SnnMessage(byte type) {
		setHeader(new SnnMessageHeader(type));
	}

	public SnnMessageHeader getHeader() {
		// This cast fails with ClassCastException if setHeader was given anything other than an
		// SnnMessageHeader.
		return (SnnMessageHeader) super.getHeader();
	}

}
