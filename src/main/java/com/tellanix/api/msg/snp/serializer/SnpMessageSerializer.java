/*
 * Picks and runs the payload-specific serializer for SNP frames. Decoding checks the length and
 * reads the four header bytes. It then skips destination and source addresses sized by the high
 * frame control byte, reads the payload type, and hands the raw array to the serializer registered
 * for that type. Download replies with an all-zero frame control field are found by the type at
 * offset 6 instead. The static map and the static patch flag are shared by every call.
 */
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
    
    /**
     * The static block fills this map once, and the code here only reads it afterwards. MODE_D and
     * MODE_F share the mode D layout, and SB0 through SB15 each get their own ModeBMsgSerializer.
     */
    private static HashMap<Short, BaseMessageSerializer> serializers = new HashMap<Short, BaseMessageSerializer>();
    
    static {
        // TODO Can these be injected?
        serializers.put(PayloadType.SYNC, new SyncMsgSerializer());
        serializers.put(PayloadType.MODE_A, new ModeAMsgSerializer());
        serializers.put(PayloadType.MODE_B, new ModeBMsgSerializer());
        serializers.put(PayloadType.MODE_C, new ModeCMsgSerializer());
        serializers.put(PayloadType.MODE_D, new ModeDMsgSerializer());
        serializers.put(PayloadType.MODE_F, new ModeDMsgSerializer());
        serializers.put(PayloadType.MODE_E, new ModeEMsgSerializer());
        serializers.put(PayloadType.MODE_H, new ModeHMsgSerializer());
        
        serializers.put(PayloadType.DISCOVER, new DiscoverMsgSerializer());
        
        serializers.put(PayloadType.MODE_MICRORADAR_RANGE, new MRRangeMsgSerializer());
        // stop bar payload types
        for (short stopbar = PayloadType.SB0;
             stopbar <= PayloadType.SB15; stopbar++)
        serializers.put(stopbar, new ModeBMsgSerializer());
        
        serializers.put(PayloadType.PERIODIC, new PeriodicMsgSerializer());
        serializers.put(PayloadType.DOWNLOAD, new DownloadMsgSerializer());
        serializers.put(PayloadType.DOWNLOAD_PERIODIC, new DownloadPeriodicMsgSerializer());
    }
    
    public static SnpMessage deserialize(byte[] bytes) {
        // the length byte must cover at least the four header bytes
        if (bytes.length < 4 || bytes[0] < 4) {
            log.error("msg too small (" + bytes.length +
                      Messages.getString("SnpMessageSerializer.0"));
            return null;
        }
        // bytes[0] is signed, so lengths above 127 already failed the check above. With 10
        // received bytes, a length byte of 11 passes as len 10, while 12 is rejected.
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
        // The limit is len, so decoding here cannot run past the declared length, and a len below
        // 4 makes the header reads throw BufferUnderflowException.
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
            // This is an absolute read at offset 6, so it leaves the position untouched, and the
            // limit check above keeps it inside len.
            short downloadTest = buf.getShort(6);
            if (downloadTest == PayloadType.DOWNLOAD) {
                BaseMessageSerializer serializer =
                        serializers.get(downloadTest);
                // The serializer gets the raw array and len, not this buffer, so it parses from
                // byte 0 on its own.
                SnpMessage ret = serializer.deserialize(bytes, len);
                return ret;
            }
        }

        byte fcfHigh = header.getFrameControlFieldH();
        // This is the destination addressing mode: two bytes are skipped for a short address, four
        // for a long one, and none otherwise.
        frameControlDestination = (fcfHigh >> Fcf.FCFH_Destination_Offset) & Fcf.FCFH_Destination_Mask;
        if (frameControlDestination == Fcf.FCFH_Destination_Is_Short)
            buf.getShort();
        else if (frameControlDestination == Fcf.FCFH_Destination_Is_Long)
            buf.getInt();
                
        // The source address works the same way, except that when no source mode matches and patch
        // is still set, two bytes are skipped anyway.
        frameControlSource = (fcfHigh >> Fcf.FCFH_Source_Offset) & Fcf.FCFH_Source_Mask;
        if (frameControlSource == Fcf.FCFH_Source_Is_Short)
            buf.getShort();
        else if (frameControlSource == Fcf.FCFH_Source_Is_Long)
            buf.getInt();
        else if (patch)
            buf.getShort();

        short payload = buf.getShort();

        log.debug("parsing snp msg with payload type " + payload);
        
        BaseMessageSerializer serializer = serializers.get(payload);
        if (serializer == null) {
            // A type missing from the map but inside the stop bar range still decodes as mode B;
            // any other type is logged and yields null.
            if (payload >= PayloadType.SB0 &&
                payload <= PayloadType.SB15)
                serializer = new ModeBMsgSerializer();
            else {
                log.error(Messages.getString("SnpMessageSerializer.1") + payload);
                return null;
            }
        }

        SnpMessage ret = serializer.deserialize(bytes, len);
        
        // The first sync message with a short source address clears the shared patch flag, so
        // later frames without a source address skip nothing.
        if (ret instanceof SnpSyncMSG && frameControlSource == Fcf.FCFH_Source_Is_Short) // short id
          // resetting here for the timebeing
          patch = false;

        return ret;
    }

    // skip an extra short source address when the frame control field names none
    public static boolean patch = true;
    
    /**
     * Returns null when no serializer is registered for the message's payload type; otherwise the
     * chosen serializer builds the bytes.
     */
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
