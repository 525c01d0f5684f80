package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpSyncMSG;
import com.tellanix.util.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SnpMessageSerializer implements Constants {
    private static final Log log = LogFactory.getLog(SnpMessageSerializer.class);
    
    private static HashMap<Short, BaseMessageSerializer> serializers = new HashMap<Short, BaseMessageSerializer>();
    
    static {
        // TODO Can these be injected?
        serializers.put((short) 1,   new SyncMsgSerializer());
        serializers.put((short) 100, new ModeAMsgSerializer());
        serializers.put((short) 101, new ModeBMsgSerializer());
        serializers.put((short) 102, new ModeCMsgSerializer());
        serializers.put((short) 103, new ModeDMsgSerializer());
        serializers.put((short) 105, new ModeDMsgSerializer());
        serializers.put((short) 104, new ModeEMsgSerializer());
        serializers.put((short) 107, new ModeHMsgSerializer());
        
        serializers.put((short) 2,   new DiscoverMsgSerializer());
        
        serializers.put((short) 148, new MRRangeMsgSerializer());
        // stop bar payload types
        for (short stopbar = 112;
             stopbar <= 127; stopbar++)
        serializers.put(stopbar, new ModeBMsgSerializer());
        
        serializers.put((short) 200, new PeriodicMsgSerializer());
        serializers.put((short) 210, new DownloadMsgSerializer());
        serializers.put((short) 211, new DownloadPeriodicMsgSerializer());
    }
    
    public static SnpMessage deserialize(byte[] bytes) {
        // the length byte must cover at least the four header bytes
        if (bytes.length < 4 || bytes[0] < 4) {
            log.error("msg too small (" + bytes.length +
                      Messages.getString("SnpMessageSerializer.0"));
            return null;
        }
        if (bytes[0] - 1 > bytes.length) {
            log.error("msg length " + bytes[0] + " exceeds received " +
                      bytes.length + " bytes");
            return null;
        }
            
        // byte 0 holds the msg length
        return deserialize(bytes, bytes[0] - 1);
    }
    
    // TODO Should I enforce len == bytes.length - 1 instead?
    public static SnpMessage deserialize(byte[] bytes, int len) {
        if (len < 0 || len > bytes.length) {
            log.error("msg length " + len + " exceeds received " +
                      bytes.length + " bytes");
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes, 0, len);
        buf.rewind();
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // parse snp header
        SnpMessage.SnpHeader header = new SnpMessage.SnpHeader();
        header.setLength(buf.get());
        header.setFrameControlFieldH(buf.get());
        header.setFrameControlFieldL(buf.get());
        header.setSeqNo(buf.get());

        // Download replies come with an empty frame control field; detect
        // them by the payload type at offset 6 and dispatch them directly.
        int frameControlSource;
        int frameControlDestination;
        if (header.getFrameControlFieldH() == 0x0 &&
            header.getFrameControlFieldL() == 0x0 &&
            buf.limit() >= 8) {
            short downloadTest = buf.getShort(6);
            if (downloadTest == 210) {
                BaseMessageSerializer serializer =
                        serializers.get(downloadTest);
                SnpMessage ret = serializer.deserialize(bytes, len);
                return ret;
            }
        }

        byte fcfHigh = header.getFrameControlFieldH();
        frameControlDestination = (fcfHigh >> 2) & 3;
        if (frameControlDestination == 2)
            buf.getShort();
        else if (frameControlDestination == 3)
            buf.getInt();
                
        frameControlSource = (fcfHigh >> 6) & 3;
        if (frameControlSource == 2)
            buf.getShort();
        else if (frameControlSource == 3)
            buf.getInt();
        else if (patch)
            buf.getShort();

        short payload = buf.getShort();

        log.debug("parsing snp msg with payload type " + payload);
        
        BaseMessageSerializer serializer = serializers.get(payload);
        if (serializer == null) {
            if (payload >= 112 &&
                payload <= 127)
                serializer = new ModeBMsgSerializer();
            else {
                log.error(Messages.getString("SnpMessageSerializer.1") + payload);
                return null;
            }
        }

        SnpMessage ret = serializer.deserialize(bytes, len);
        
        if (ret instanceof SnpSyncMSG && frameControlSource == 2) // short id
          // resetting here for the timebeing
          patch = false;

        return ret;
    }

    // skip an extra short source address when the frame control field names none
    public static boolean patch = true;
    
    public static byte[] serialize(SnpMessage msg) {
        short payload = msg.getPayloadType();
        
        BaseMessageSerializer serializer = serializers.get(payload);
        if (serializer == null) {
            log.error("failed to find serializer for payload " + payload);
            return null;
        }
        
        return serializer.serialize(msg);
    }
}
