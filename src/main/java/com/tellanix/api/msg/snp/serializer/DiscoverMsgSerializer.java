/*
 * Encodes and decodes the discover message. After the addressed header come the payload type and
 * the fixed fields up to state, then a four-byte factory id and a colour code byte. Decoding
 * treats those last two as optional trailers and only logs a wrong payload type.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpDiscoverMSG;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpMessageSA;
import com.tellanix.util.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiscoverMsgSerializer extends BaseMessageSASerializer {

    private static final Log log = LogFactory.getLog(DiscoverMsgSerializer.class);

    SnpMessageSA newInstance() {
	return new SnpDiscoverMSG();
    }

    int serialize(SnpMessage msg, ByteBuffer buf) {
	SnpDiscoverMSG discover = (SnpDiscoverMSG) msg;

	super.serialize(discover, buf);

	buf.putShort(discover.getPayloadType());
	buf.putShort(discover.getSwVersion());
	buf.putShort(discover.getHwVersion());
	buf.put(discover.getConfigId());
	buf.put(discover.getBatteryVoltage());
	buf.putShort(discover.getChannel());
	// Only the repeater id is big-endian, like the source address; the order goes back to
	// little-endian for the rest.
	buf.order(ByteOrder.BIG_ENDIAN);
	buf.putShort(discover.getRepeaterId());
	buf.order(ByteOrder.LITTLE_ENDIAN);
	buf.putShort(discover.getApplication());
	buf.putShort(discover.getState());
	for (int i = 0; i < 4; i++)
	    buf.put(discover.getFactoryId()[i]);
	
	buf.put(discover.getColorCode());
	
	return buf.position();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
	SnpDiscoverMSG discover = (SnpDiscoverMSG) msg;

	super.deserialize(discover, buf);

	short payload;
	discover.setPayloadType(payload = buf.getShort());
	// A mismatch is only logged; decoding continues, and the message keeps the type it decoded.
	if (payload != Constants.PayloadType.DISCOVER)
	    log.error("decoded payload type " + payload + Messages.getString("DiscoverMsgSerializer.0")); //$NON-NLS-1$ //$NON-NLS-2$
	discover.setSwVersion(buf.getShort());
	discover.setHwVersion(buf.getShort());
	discover.setConfigId(buf.get());
	discover.setBatteryVoltage(buf.get());
	discover.setChannel(buf.getShort());
	buf.order(ByteOrder.BIG_ENDIAN);
	discover.setRepeaterId(buf.getShort());
	buf.order(ByteOrder.LITTLE_ENDIAN);
	discover.setApplication(buf.getShort());
	discover.setState(buf.getShort());

	// optional trailing factoryId[]
	if (buf.remaining() > 0) {
	    byte[] factoryId = new byte[4];
	    for (int i = 0; i < 4; i++)
		factoryId[i] = buf.get();
	    discover.setFactoryId(factoryId);
	}
	
	if (buf.remaining() > 0){
	    discover.setColorCode(buf.get());
	    
	    // Masking with 0xff reads the byte as unsigned, so any non-zero code, for example 0x80
	    // (-128 signed), turns the colour code on; a zero or absent code turns it off.
	    if((discover.getColorCode() & 0xff) > 0)
	        discover.setColorCodeEnabled(true);
	    else
	        discover.setColorCodeEnabled(false);
	}
	else{
	    discover.setColorCodeEnabled(false);
	}
		
	return buf.position();
    }

}
