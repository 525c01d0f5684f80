/*
 * Carries a Mode A sensor payload, a short first value plus magnetic data bytes, and tags itself
 * with the MODE_A payload type on construction.
 */
package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

/**
 * Mode A SNP facade message
 */
public class SnpModeAMSG extends SnpMessageSA {

    /** first data value */
    private short firstData;

    /** magnetic sensor data */
    private byte[] data;

    public SnpModeAMSG() {
        super();
        setPayloadType(Constants.PayloadType.MODE_A);
    }

    public short getFirstData() {
        return firstData;
    }

    public void setFirstData(short firstData) {
        this.firstData = firstData;
    }

    /**
     * Returns null until setData is called, since the field starts unset.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
