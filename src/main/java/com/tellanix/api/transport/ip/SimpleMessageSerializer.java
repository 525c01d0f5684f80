/*
 * Routes raw frames and message objects to the SNC or SNN serializer. Decoding chooses by the
 * leading magic byte and encoding by the message's runtime class. Either direction logs an error
 * and returns null when no family matches, so callers must check for null.
 */
package com.tellanix.api.transport.ip;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snc.SncMessage;
import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.transport.ip.snc.SncMessageSerializer;
import com.tellanix.api.transport.ip.snn.SnnMessageSerializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains methods for converting byte arrays into {@SimpleMessage} objects and vice-versa.
 * 
 */
public class SimpleMessageSerializer {
	
	private static final Log log = LogFactory.getLog(SimpleMessageSerializer.class);
	
	public static SimpleMessage deserialize(byte[] bytes, int len) {
		SimpleMessage ret = null;
		// The first byte holds the family magic; Java sign-extends it to int, so it must equal the
		// constant as a signed value.
		int type = bytes[0];
		
		switch (type) {
			case SncMessage.SNC_MSG_MAGIC: { // snc magic
				ret = SncMessageSerializer.deserialize(bytes, len);
				break;
			}
			case SnnMessage.SNN_MSG_MAGIC: { // snn magic
				ret = SnnMessageSerializer.deserialize(bytes, len);
				break;
			}
			default: {
				log.error("unknown message type (" + type + ")");
				break;
			}
		}
		
		return ret;
	}
	
	public static byte[] serialize(SimpleMessage msg) {
		byte[] ret = null;
		
		if (msg instanceof SncMessage) {
			ret = SncMessageSerializer.serialize((SncMessage)msg);
		} else if (msg instanceof SnnMessage) {
			ret = SnnMessageSerializer.serialize((SnnMessage)msg);
		} else {
			log.error("unknown message type: " + msg.getClass().getName());
		}
		
		return ret;
	}
	
}
