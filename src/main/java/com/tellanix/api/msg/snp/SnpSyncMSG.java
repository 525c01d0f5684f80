/*
 * Holds a sync message: reference, syncs per reference, cycles per packet slot, a flag byte,
 * distance code, generation, a reserved byte, and a SyncData body. SyncData is an empty marker
 * with two bodies. UnmanagedSyncData carries a command id, a command and a parameter array;
 * ManagedSyncData carries interrupt flags and two TDMA slots. The constructor only sets the SYNC
 * payload type, so syncData is null until set, and nothing here ties the chosen body to the
 * FLAGS_UNMANAGED bit.
 */
package com.tellanix.api.msg.snp;

/**
 * 
 * Unless otherwise noted, all header field properties are in CPU order
 * 
 *
 */
public class SnpSyncMSG extends SnpMessageSA {
    public static interface SyncData {

    }

    public static class UnmanagedSyncData implements SyncData {
        private short commandId;
        private short command;
        /**
         * Starts as six zero bytes; setParameters replaces the array with no length check and does
         * not copy it.
         */
        private byte[] parameters = new byte[6];
        
        public short getCommand() {
            return command;
        }
        public void setCommand(short command) {
            this.command = command;
        }
        public short getCommandId() {
            return commandId;
        }
        public void setCommandId(short commandId) {
            this.commandId = commandId;
        }
        public byte[] getParameters() {
            return parameters;
        }
        public void setParameters(byte[] parameters) {
            this.parameters = parameters;
        }
    }

    public static class ManagedSyncData implements SyncData {
        private short interruptFlags;
        /**
         * Each managed body gets its own zeroed slot objects, so these getters return non-null
         * values until a setter passes null.
         */
        private SnpMessage.SnpTdmaSlot downlinkInterrupt = new SnpMessage.SnpTdmaSlot();
        private SnpMessage.SnpTdmaSlot registrationUplink = new SnpMessage.SnpTdmaSlot();
        
        public SnpMessage.SnpTdmaSlot getDownlinkInterrupt() {
            return downlinkInterrupt;
        }
        
        public void setDownlinkInterrupt(SnpMessage.SnpTdmaSlot downlinkInterrupt) {
            this.downlinkInterrupt = downlinkInterrupt;
        }
        
        public short getInterruptFlags() {
            return interruptFlags;
        }
        
        public void setInterruptFlags(short interruptFlags) {
            this.interruptFlags = interruptFlags;
        }
        public SnpMessage.SnpTdmaSlot getRegistrationUplink() {
            return registrationUplink;
        }
        public void setRegistrationUplink(SnpMessage.SnpTdmaSlot registrationUplink) {
            this.registrationUplink = registrationUplink;
        }
    }

    /**
     * The bits run from 0x01 to 0x40 and fit in the flags byte: FLAGS_UNMANAGED | FLAGS_DISCOVER
     * is 0x42, stored with setFlags((byte) 0x42).
     */
    public static final int FLAGS_SUBSYNC = 1 << 0;
    public static final int FLAGS_UNMANAGED = 1 << 1;
    public static final int FLAGS_EXPECT_ACKS = 1 << 2;
    public static final int FLAGS_3PPM = 1 << 3;
    public static final int FLAGS_TRWIDE = 1 << 4;
    public static final int FLAGS_USE_DISTANCECODE = 1 << 5;
    public static final int FLAGS_DISCOVER = 1 << 6;
    
    private byte reference;
    private byte syncsPerReference;
    private byte cyclesPerPacketSlot;
    private byte flags;
    private short distanceCode;
    private byte generation;
    private byte reserved;
    private SyncData syncData;
    
    public SnpSyncMSG() {
        setPayloadType(Constants.PayloadType.SYNC);
    }

    public byte getCyclesPerPacketSlot() {
        return cyclesPerPacketSlot;
    }

    public void setCyclesPerPacketSlot(byte cyclesPerPacketSlot) {
        this.cyclesPerPacketSlot = cyclesPerPacketSlot;
    }

    public short getDistanceCode() {
        return distanceCode;
    }

    public void setDistanceCode(short distanceCode) {
        this.distanceCode = distanceCode;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getGeneration() {
        return generation;
    }

    public void setGeneration(byte generation) {
        this.generation = generation;
    }

    public byte getReference() {
        return reference;
    }

    public void setReference(byte reference) {
        this.reference = reference;
    }

    public byte getReserved() {
        return reserved;
    }

    public void setReserved(byte reserved) {
        this.reserved = reserved;
    }

    public byte getSyncsPerReference() {
        return syncsPerReference;
    }

    public void setSyncsPerReference(byte syncsPerReference) {
        this.syncsPerReference = syncsPerReference;
    }

    public SyncData getSyncData() {
        return syncData;
    }

    public void setSyncData(SyncData syncData) {
        this.syncData = syncData;
    }
    
    /**
     * The byte is sign-extended before the AND, but the 0x40 mask drops those upper bits: flags
     * 0x42 gives 0x40, so this returns true.
     */
    public boolean isDiscoverMode() {
        return (flags & FLAGS_DISCOVER) != 0;
    }
}
