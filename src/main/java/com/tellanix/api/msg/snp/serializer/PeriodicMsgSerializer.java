/*
 * Converts periodic repeater messages between bytes and SnpPeriodicMSG objects after the base SA
 * fields. The layout is payload type, version and hardware version as shorts, config id and
 * battery voltage as single bytes, then a channel short.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.repeater.SnpPeriodicMSG;

import java.nio.ByteBuffer;

public class PeriodicMsgSerializer extends BaseMessageSASerializer {
    SnpPeriodicMSG newInstance() {
        return new SnpPeriodicMSG();
    }
    
    int deserialize(SnpMessage msg, ByteBuffer buf) {
        SnpPeriodicMSG periodic = (SnpPeriodicMSG) msg;
        
        super.deserialize(periodic, buf);
        
        periodic.setPayloadType(buf.getShort());
        periodic.setVersion(buf.getShort());
        // The hardware version is a full short here, unlike the single byte in the mode E layout.
        periodic.setHwVersion(buf.getShort());
        
        periodic.setConfigId(buf.get());
        periodic.setBatteryVoltage(buf.get());
        
        // The channel is optional on input and is read only when two or more bytes remain;
        // serialize always writes it.
        if (buf.remaining() >= 2)
            periodic.setChannel(buf.getShort());
        
        return buf.position();
    }
    
    int serialize(SnpMessage msg, ByteBuffer buf) {
        SnpPeriodicMSG periodic = (SnpPeriodicMSG) msg;
        
        super.serialize(periodic, buf);
        
        buf.putShort(periodic.getPayloadType());
        buf.putShort(periodic.getVersion());
        buf.putShort(periodic.getHwVersion());
        
        buf.put(periodic.getConfigId());
        buf.put(periodic.getBatteryVoltage());
        
        buf.putShort(periodic.getChannel());
        
        return buf.position();
    }
}
