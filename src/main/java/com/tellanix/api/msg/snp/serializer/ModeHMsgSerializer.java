/*
 * Converts mode H sensor messages between bytes and SnpModeHMSG objects. After the base SA fields
 * and a payload type, the rest of the message is a list of short events, read until the buffer
 * runs out and written back one by one.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.sensor.SnpModeHMSG;

import java.nio.ByteBuffer;

public class ModeHMsgSerializer extends BaseMessageSASerializer {
    SnpModeHMSG newInstance() {
        return new SnpModeHMSG();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
        SnpModeHMSG modeh = (SnpModeHMSG) msg;
        
        super.deserialize(modeh, buf);
        
        modeh.setPayloadType(buf.getShort());
        
        // The event count is the remaining bytes halved and rounded down: 7 bytes give 3 events
        // and leave one byte unread.
        int nevents = buf.remaining() / 2;
        short[] events = new short[nevents];
        for (int i = 0; i < nevents; i++)
            events[i] = buf.getShort();
        modeh.setEvents(events);

        return buf.position();
    }
    
    int serialize(SnpMessage msg, ByteBuffer buf) {
        SnpModeHMSG modeh = (SnpModeHMSG) msg;
        
        super.serialize(modeh, buf);
        
        buf.putShort(modeh.getPayloadType());
        
        short[] events = modeh.getEvents();
        for (int i = 0; i < events.length; i++)
            buf.putShort(events[i]);
        
        return buf.position();
    }
}
