package com.tellanix.api.transport.ip.snc;

import com.tellanix.api.msg.snc.Constants;
import com.tellanix.api.msg.snc.MessageCodes;
import com.tellanix.api.msg.snc.SncMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Converts any SncMessage into a byte array for transmission, and vice versa
 * 
 */
public class SncMessageSerializer implements Constants, MessageCodes {
	private static final Log log = LogFactory
			.getLog(SncMessageSerializer.class);

	/**
	 * Indexed by the type byte. Index 0 has no serializer, so type 0 is rejected. A new message
	 * type needs its serializer at the index equal to its type code.
	 */
	private static final BaseMessageSerializer[] SERIALIZERS = new BaseMessageSerializer[] {
		null, // uninitiailzed serializer (MSG_NULL)
        new SncConnectReqSerializer(),
        new SncConnectRspSerializer(),
        new SncDisconnectReqSerializer()
      };

	/**
	 * Converts byte array containing SncMessage into corresponding msg object.
	 * 
	 * @param bytes
	 *            byte array to convert.
	 * @return the SncMessage.
	 */
	public static SncMessage deserialize(byte[] bytes) {
		return deserialize(bytes, bytes.length);
	}
	
	/** Converts the first len bytes of the array into a msg object. */
	public static SncMessage deserialize(byte[] bytes, int len) {
		// Both bytes are signed. Values above 127 become negative and fail the checks below.
		int type = bytes[1];
		int magic = bytes[0];
		
		if (magic != SNC_MSG_MAGIC) {
			log.error("deserialize failed. " + magic + " != "
					+ SNC_MSG_MAGIC);
			return null;
		}

		// An out-of-range or unassigned type returns null instead of throwing.
		if (type < 0 || type >= SERIALIZERS.length) {
			log.error("deserialize failed. " + "type(" + type
					+ ") is not valid");
			return null;
		}

		BaseMessageSerializer serializer = SERIALIZERS[type];
		
		if (serializer == null) {
			log.error("deserialize failed.  no serializer for type(" + type
					+ ")");
			return null;
		}
		
		return serializer.deserialize(bytes, len);
	}

	/**
	 * Converts SncMessage object into a byte array.
	 * 
	 * @param msg
	 *            reference to a SncMessage to be converted
	 * @return byte array containing the object serialized
	 */
	public static byte[] serialize(SncMessage msg) {
		// Same lookup as deserialize, but driven by the message header instead of raw bytes.
		int type = msg.getHeader().getType();
		int magic = msg.getHeader().getMagic();
		
		if(magic != SNC_MSG_MAGIC) {
			log.error("deserialize failed. " + magic + " != "
					+ SNC_MSG_MAGIC);
			return null;
		}

		if (type < 0 || type >= SERIALIZERS.length) {
			log.error("deserialize failed. " + "type(" + type
					+ ") is not valid");
			return null;
		}

		BaseMessageSerializer serializer = SERIALIZERS[type];
		
		if (serializer == null) {
			log.error("deserialize failed.  no serializer for type(" + type
					+ ")");
			return null;
		}
		
		// A null from here ends up as the payload written by sendMsg.
		return serializer.serialize(msg);
	}

}
