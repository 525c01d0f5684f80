/*
 * Converts sync messages between bytes and SnpSyncMSG objects after the base SA fields. A fixed
 * block comes first: payload type, reference, syncs per reference, cycles per packet slot, flags,
 * distance code, generation and a reserved byte. The FLAGS_UNMANAGED bit of flags then selects one
 * of two trailing layouts, read and written in the same order.
 */
package com.tellanix.api.msg.snp.serializer;

import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpSyncMSG;

import java.nio.ByteBuffer;

public class SyncMsgSerializer extends BaseMessageSASerializer {
    SnpSyncMSG newInstance() {
        return new SnpSyncMSG();
    }
    
    int deserialize(SnpMessage msg, ByteBuffer buf) {
        SnpSyncMSG sync = (SnpSyncMSG) msg;
        
        super.deserialize(sync, buf);
        
        sync.setPayloadType(buf.getShort());
        sync.setReference(buf.get());
        sync.setSyncsPerReference(buf.get());
        sync.setCyclesPerPacketSlot(buf.get());
        sync.setFlags(buf.get());
        sync.setDistanceCode(buf.getShort());
        sync.setGeneration(buf.get());
        // reserved byte
        buf.get();
        // flag bit 2 marks unmanaged sync data
        if ((sync.getFlags() & SnpSyncMSG.FLAGS_UNMANAGED) != 0) {
            // The unmanaged layout is the command id and command shorts, then raw parameter bytes.
            SnpSyncMSG.UnmanagedSyncData data =
                new SnpSyncMSG.UnmanagedSyncData();
            data.setCommandId(buf.getShort());
            data.setCommand(buf.getShort());
            // Fills the whole array that getParameters returns, so the bytes read equal that
            // array's length.
            buf.get(data.getParameters());
            sync.setSyncData(data);
        }
        else {
            // The managed layout is the interrupt flags, then first packet and slot interval for
            // the downlink interrupt and for the registration uplink, ten bytes in all.
            SnpSyncMSG.ManagedSyncData data = new SnpSyncMSG.ManagedSyncData();
            data.setInterruptFlags(buf.getShort());
            // The slot objects come from data and are filled in place, and no setter hands them
            // back.
            SnpMessage.SnpTdmaSlot downlink = data.getDownlinkInterrupt();
            downlink.setFirstPacket(buf.getShort());
            downlink.setPacketSlotsInterval(buf.getShort());
            SnpMessage.SnpTdmaSlot uplink = data.getRegistrationUplink();
            uplink.setFirstPacket(buf.getShort());
            uplink.setPacketSlotsInterval(buf.getShort());
            sync.setSyncData(data);
        }
        
        return buf.position();
    }
    
    int serialize(SnpMessage msg, ByteBuffer buf) {
        SnpSyncMSG sync = (SnpSyncMSG) msg;
        
        super.serialize(sync, buf);
        
        buf.putShort(sync.getPayloadType());
        buf.put(sync.getReference());
        buf.put(sync.getSyncsPerReference());
        buf.put(sync.getCyclesPerPacketSlot());
        buf.put(sync.getFlags());
        buf.putShort(sync.getDistanceCode());
        buf.put(sync.getGeneration());
        // reserved byte
        buf.put((byte) 0);
        // The flag decides the cast, so syncData must be the matching class or a
        // ClassCastException follows.
        if ((sync.getFlags() & SnpSyncMSG.FLAGS_UNMANAGED) != 0) {
            SnpSyncMSG.UnmanagedSyncData data = (SnpSyncMSG.UnmanagedSyncData) sync.getSyncData();
            buf.putShort(data.getCommandId());
            buf.putShort(data.getCommand());
            // Writes the full parameters array, whatever its length.
            buf.put(data.getParameters());
        }
        else {
            SnpSyncMSG.ManagedSyncData data = (SnpSyncMSG.ManagedSyncData) sync.getSyncData();
            buf.putShort(data.getInterruptFlags());
            SnpMessage.SnpTdmaSlot downlink = data.getDownlinkInterrupt();
            buf.putShort(downlink.getFirstPacket());
            buf.putShort(downlink.getPacketSlotsInterval());
            SnpMessage.SnpTdmaSlot uplink = data.getRegistrationUplink();
            buf.putShort(uplink.getFirstPacket());
            buf.putShort(uplink.getPacketSlotsInterval());
        }
        
        return buf.position();
    }
}
