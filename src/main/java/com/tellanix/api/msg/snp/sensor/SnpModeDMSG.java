package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

/**
 * this is the mode D message.
 */
public class SnpModeDMSG extends SnpMessageSA {
    
    /**max length*/
    static public final int MAG_SENSOR_BUFFER_LENGTH = 16;
    
    /** first data X */
    private short firstDataX;
    /** first data Y */
    private short firstDataY;
    /** first data Z */
    private short firstDataZ;
    /** data value for X*/
    private byte[] dataX;
    /** data value for Y*/
    private byte[] dataY;
    /** data value for Z*/
    private byte[] dataZ;

    /**
     * Tags the instance as MODE_D. The X, Y and Z arrays stay null until their setters are called.
     */
    public SnpModeDMSG() {
        super();
        setPayloadType(Constants.PayloadType.MODE_D);
    }
    /**
     * @return the x
     */
    public byte[] getDataX() {
        return this.dataX;
    }
    /**
     * @param s the x to set
     */
    public void setDataX(byte[] s) {
        // Stores the array by reference, without copying it or checking its length against
        // MAG_SENSOR_BUFFER_LENGTH.
        this.dataX = s;
    }
    /**
     * @return the y
     */
    public byte[] getDataY() {
        return this.dataY;
    }
    /**
     * @param s the y to set
     */
    public void setDataY(byte[] s) {
        this.dataY = s;
    }
    /**
     * @return the z
     */
    public byte[] getDataZ() {
        return this.dataZ;
    }
    /**
     * @param s the z to set
     */
    public void setDataZ(byte[] s) {
        this.dataZ = s;
    }
    /**
     * @return the firstDataX
     */
    public short getFirstDataX() {
        return this.firstDataX;
    }
    /**
     * @param firstDataX the firstDataX to set
     */
    public void setFirstDataX(short firstDataX) {
        // Each axis has its own first value and its own byte array, and the setters are
        // independent, so nothing keeps the three arrays the same length.
        this.firstDataX = firstDataX;
    }
    /**
     * @return the firstDataY
     */
    public short getFirstDataY() {
        return this.firstDataY;
    }
    /**
     * @param firstDataY the firstDataY to set
     */
    public void setFirstDataY(short firstDataY) {
        this.firstDataY = firstDataY;
    }
    /**
     * @return the firstDataZ
     */
    public short getFirstDataZ() {
        return this.firstDataZ;
    }
    /**
     * @param firstDataZ the firstDataZ to set
     */
    public void setFirstDataZ(short firstDataZ) {
        this.firstDataZ = firstDataZ;
    }
}
