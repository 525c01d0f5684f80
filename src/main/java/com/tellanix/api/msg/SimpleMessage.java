package com.tellanix.api.msg;

import java.io.Serializable;

/**
 * This class is the common base of the SNN and SNC messages. It holds the
 * header whose magic, type and version fields are shared by both message
 * families; the derived classes extend the header with their own fields.
 * 
 * @APICompatibility Internal use.
 */
public abstract class SimpleMessage implements Serializable {

	private static final long serialVersionUID = -2383358021384419425L;

	/**
	 * The header fields common to all simple messages.
	 */
	public static class Header implements Serializable {

		private static final long serialVersionUID = 3163598393125526710L;
		private byte magic;
		private byte type;
		private byte version;

		public Header(byte type) {
			this.type = type;
		}

		public byte getMagic() {
			return magic;
		}

		public void setMagic(byte magic) {
			this.magic = magic;
		}

		public byte getType() {
			return type;
		}

		public byte getVersion() {
			return version;
		}

		public void setVersion(byte version) {
			this.version = version;
		}
	}

	private Header header;

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

}
