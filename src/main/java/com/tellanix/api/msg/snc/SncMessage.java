package com.tellanix.api.msg.snc;

import com.tellanix.api.msg.SimpleMessage;

/**
 * This class defines the SNC message header
 * 
 * <code>
 * struct snc_msg {
 *    uint8_t magic;
 *    uint8_t version;
 *    uint8_t type;
 *    uint8_t seq;
 *    uint32_t addr;
 *    uint8_t npayload;
 *    uint8_t payload[MAX_PAYLOAD] 
 * }
 * </code>
 *
 * @APICompatibility Internal use.
 */
public abstract class SncMessage extends SimpleMessage implements Constants, MessageCodes {

	/**
	 * This class defines the various field of an SNC Header
	 */
	public class SncMessageHeader extends Header {
		private static final long serialVersionUID = 7783378551825000670L;
		/**
		 * Header size in bytes: magic, version, type and seq take one byte each, and the 32-bit
		 * addr takes four, so 1+1+1+1+4 = 8.
		 */
		static final int SNC_MSG_HEADER_SIZE = 8;
		
		SncMessageHeader(byte type) {
			super(type);
			setMagic(SNC_MSG_MAGIC);
			setVersion((byte) 1);
		}	
	}
	
	public SncMessage(byte type) {
		setHeader(new SncMessageHeader(type));
	}

	public SncMessageHeader getHeader() {
		// This cast fails with ClassCastException if setHeader was given anything other than an
		// SncMessageHeader.
		return (SncMessageHeader) super.getHeader();
	}

}
