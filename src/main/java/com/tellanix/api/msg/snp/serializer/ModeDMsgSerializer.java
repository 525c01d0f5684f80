/*
 * Converts mode D sensor messages between bytes and SnpModeDMSG objects. In both directions the
 * base SA serializer handles the leading fields first. Deserialize reads a payload type and three
 * starting samples as shorts, then splits the remaining bytes into equal X, Y and Z arrays.
 * Serialize writes the same fields in that order and ends with one zero byte.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.sensor.SnpModeDMSG;

import java.nio.ByteBuffer;

public class ModeDMsgSerializer extends BaseMessageSASerializer {
    SnpModeDMSG newInstance() {
        return new SnpModeDMSG();
    }

    int deserialize(SnpMessage msg, ByteBuffer buf) {
        SnpModeDMSG moded = (SnpModeDMSG) msg;
        
        // Runs first so the buffer position sits just after the common fields when the payload
        // type is read.
        super.deserialize(moded, buf);
        
        moded.setPayloadType(buf.getShort());
        moded.setFirstDataX(buf.getShort());
        moded.setFirstDataY(buf.getShort());
        moded.setFirstDataZ(buf.getShort());
        
        // Each axis gets a third of what is left, rounded down: 31 remaining bytes give 10 per
        // axis and leave one byte unread, such as the trailing zero that serialize appends.
        int magSensorBufferLength = buf.remaining() / 3;
        byte[] dataX = new byte[magSensorBufferLength];
        for (int i = 0; i < magSensorBufferLength; i++)
            dataX[i] = buf.get();
        moded.setDataX(dataX);
        
        byte[] dataY = new byte[magSensorBufferLength];
        for (int i = 0; i < magSensorBufferLength; i++)
            dataY[i] = buf.get();
        moded.setDataY(dataY);
        
        byte[] dataZ = new byte[magSensorBufferLength];
        for (int i = 0; i < magSensorBufferLength; i++)
            dataZ[i] = buf.get();
        moded.setDataZ(dataZ);
        
        return buf.position();
    }
    
    int serialize(SnpMessage msg, ByteBuffer buf) {
        SnpModeDMSG moded = (SnpModeDMSG) msg;
        
        super.serialize(moded, buf);
        
        buf.putShort(moded.getPayloadType());
        buf.putShort(moded.getFirstDataX());
        buf.putShort(moded.getFirstDataY());
        buf.putShort(moded.getFirstDataZ());
        
        byte[] dataX = moded.getDataX();
        for (int i = 0; i < dataX.length; i++)
            buf.put(dataX[i]);
        
        byte[] dataY = moded.getDataY();
        for (int i = 0; i < dataY.length; i++)
            buf.put(dataY[i]);
        
        byte[] dataZ = moded.getDataZ();
        for (int i = 0; i < dataZ.length; i++)
            buf.put(dataZ[i]);
        
        // trailing zero byte
        buf.put((byte) 0);
        
        return buf.position();
    }
}
