/*
 * Converts mode E sensor messages between bytes and SnpModeEMSG objects after the base SA
 * serializer handles the common fields. Decoding reads payload type, version, hardware version and
 * config id, then an optional tail of battery voltage, channel and repeater id. Encoding always
 * writes the tail.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpMessageSA;
import com.tellanix.api.msg.snp.sensor.SnpModeEMSG;
import com.tellanix.util.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModeEMsgSerializer extends BaseMessageSASerializer {
    private static final Log log = LogFactory.getLog(ModeEMsgSerializer.class);

    SnpMessageSA newInstance() {
        return new SnpModeEMSG();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
        SnpModeEMSG modee = (SnpModeEMSG) msg;
        
        super.deserialize(modee, buf);
        
        short payload;
        modee.setPayloadType(payload = buf.getShort());
        // A payload type other than MODE_E is only logged, and decoding carries on with the same
        // layout.
        if (payload != Constants.PayloadType.MODE_E)
            log.error("decoded payload type " + payload +
                      Messages.getString("ModeEMsgSerializer.0"));
        modee.setVersion(buf.getShort());
        modee.setHwVersion(buf.get());
        modee.setConfigId(buf.get());
        
        // Whenever any byte remains after the config id, the tail is read as one four-byte block.
        if (buf.remaining() > 0) {
            modee.setBatteryVoltage(buf.get());
            modee.setChannel(buf.get());

            // Only the repeater id is read big endian, and the order change stays on buf after
            // this method returns.
            buf.order(ByteOrder.BIG_ENDIAN);
            modee.setRepeaterId(buf.getShort());
        }
        
        return buf.position();
    }
    
    int serialize(SnpMessage msg, ByteBuffer buf) {
        SnpModeEMSG modee = (SnpModeEMSG) msg;

        super.serialize(modee, buf);
        
        buf.putShort(modee.getPayloadType());
        buf.putShort(modee.getVersion());
        buf.put(modee.getHwVersion());
        buf.put(modee.getConfigId());

        buf.put(modee.getBatteryVoltage());
        buf.put(modee.getChannel());
        
        buf.putShort(modee.getRepeaterId());
        
        return buf.position();
    }
}
