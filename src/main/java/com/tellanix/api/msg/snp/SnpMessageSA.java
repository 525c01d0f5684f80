package com.tellanix.api.msg.snp;

/**
 * For use with 16 bit nodes/sources addresses
 * 
 * Unless otherwise noted, all header field properties are in CPU order
 * 
 *
 */
public abstract class SnpMessageSA extends SnpMessage {
    /**
     * Adds the 16-bit source address to the common header.
     */
    public static class SnpHeaderSA extends SnpHeader {
        private short sourceAddress;

        public short getSourceAddress() {
            return sourceAddress;
        }

        public void setSourceAddress(short sourceAddress) {
            this.sourceAddress = sourceAddress;
        }
    }

    public SnpMessageSA() {
        // FCFH_SRC_SHORT is 0x80, so the byte is -128. The high byte marks a short source address
        // with no destination bits.
        byte fieldH = (byte) (Constants.Fcf.FCFH_SRC_SHORT & 0xFF);
        // Must come before getHeader(), which casts the stored header and would throw on null.
        this.setHeader(new SnpHeaderSA());
        getHeader().setFrameControlFieldH(fieldH);
        // 0xf0ff narrowed to a short is -3841.
        getHeader().setSourceAddress((short) 0xf0ff);
    }
    
    /**
     * Throws ClassCastException if setHeader was given a header that is not an SnpHeaderSA.
     */
    @Override
    public SnpHeaderSA getHeader() {
        return (SnpHeaderSA)super.getHeader();
    }
}
