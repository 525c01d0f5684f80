/*
 * Base for SNP messages. It holds one header object and a payload type code, and inherits the
 * MessageCodes constants. The nested header classes layer fields: SnpHeader carries length, the
 * two frame control bytes and a sequence number, and SnpHeaderDA and SnpHeaderDA32 each add a 16-
 * or 32-bit destination address. SnpTdmaSlot pairs a first packet with a packet slot interval and
 * is used by SnpSyncMSG's managed sync data. Subclasses install a header subtype and set the
 * payload type in their constructors.
 */
package com.tellanix.api.msg.snp;

import java.io.Serializable;

/**
 * Unless otherwise noted, all header field properties are in CPU order
 * 
 *
 */
public abstract class SnpMessage implements Serializable, MessageCodes{
    public static class SnpHeader implements Serializable {
        private byte length;
        /**
         * Bits for this byte are defined by the FCFH_ constants in Constants.Fcf, and the low
         * byte's bits by the FCFL_ constants.
         */
        private byte frameControlFieldH;
        private byte frameControlFieldL;
        private byte seqNo;

        public byte getFrameControlFieldH() {
            return frameControlFieldH;
        }
        
        public void setFrameControlFieldH(byte frameControlFieldH) {
            this.frameControlFieldH = frameControlFieldH;
        }
        
        public byte getFrameControlFieldL() {
            return frameControlFieldL;
        }

        public void setFrameControlFieldL(byte frameControlFieldL) {
            this.frameControlFieldL = frameControlFieldL;
        }
        
        public byte getLength() {
            return length;
        }

        public void setLength(byte length) {
            this.length = length;
        }

        public byte getSeqNo() {
            return seqNo;
        }

        public void setSeqNo(byte seqNo) {
            this.seqNo = seqNo;
        }
    }
    
    /**
     * SnpHeaderDA and SnpHeaderDA32 both extend SnpHeader directly and share no destination type,
     * so code must know which one it holds before reading the address.
     */
    public static class SnpHeaderDA extends SnpHeader {
        private short destinationAddress;

        public short getDestinationAddress() {
            return destinationAddress;
        }

        public void setDestinationAddress(short destinationAddress) {
            this.destinationAddress = destinationAddress;
        }
    }

    public static class SnpHeaderDA32 extends SnpHeader {
        private int destinationAddress;

        public int getDestinationAddress() {
            return destinationAddress;
        }

        public void setDestinationAddress(int destinationAddress) {
            this.destinationAddress = destinationAddress;
        }
    }

    public static class SnpTdmaSlot implements Serializable {
        private short firstPacket;
        private short packetSlotsInterval;
        
        public short getFirstPacket() {
            return firstPacket;
        }
        
        public void setFirstPacket(short firstPacket) {
            this.firstPacket = firstPacket;
        }
        
        public short getPacketSlotsInterval() {
            return packetSlotsInterval;
        }
        
        public void setPacketSlotsInterval(short packetSlotsInterval) {
            this.packetSlotsInterval = packetSlotsInterval;
        }
    }

    /**
     * Null until setHeader is called. A subclass getHeader that casts to its own header type, as
     * SnpMessageSA does, throws ClassCastException if a different header subtype is set here.
     */
    private SnpHeader header;
    /**
     * A short, so payload codes above 127, such as 0xD3 (211), stay positive.
     */
    private short payloadType;

    public SnpHeader getHeader() {
        return header;
    }

    public void setHeader(SnpHeader header) {
        this.header = header;
    }

    public short getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(short payloadType) {
        this.payloadType = payloadType;
    }


}
