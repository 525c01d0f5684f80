package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

/**
 * Mode C SNP facade message
 */
public class SnpModeCMSG extends SnpMessageSA {

    /**
     * The Mode C serializer does not use this constant; it sizes the event array from the bytes
     * left in the frame.
     */
    static public final int MAG_SENSOR_REID_BUFFER_LENGTH = 20;
    
    /** time stamp */
    private short time;
    
    /** peak X value*/
    private short peakDataX;
    
    /** peak Y value*/
    private short peakDataY;
    
    /** peak Z value*/
    private short peakDataZ;
    
    /** events*/
    private short[] data;

    
    /**
     * Tags the instance as MODE_C; decoding then overwrites the type with the value read from the
     * frame.
     */
    public SnpModeCMSG() {
        super();
        setPayloadType(Constants.PayloadType.MODE_C);
    }

    public short[] getEvents() {
        return data;
    }

    public void setEvents(short[] l) {
        // Keeps the array by reference, so later changes to it show in this message.
        this.data = l;
    }

    /**
     * @return the peakDataX
     */
    public short getPeakDataX() {
        return peakDataX;
    }
    /**
     * @param peakDataX the peakDataX to set
     */
    public void setPeakDataX(short peakDataX) {
        this.peakDataX = peakDataX;
    }
    /**
     * @return the peakDataY
     */
    public short getPeakDataY() {
        return peakDataY;
    }
    /**
     * @param peakDataY the peakDataY to set
     */
    public void setPeakDataY(short peakDataY) {
        this.peakDataY = peakDataY;
    }
    /**
     * @return the peakDataZ
     */
    public short getPeakDataZ() {
        return peakDataZ;
    }
    /**
     * @param peakDataZ the peakDataZ to set
     */
    public void setPeakDataZ(short peakDataZ) {
        this.peakDataZ = peakDataZ;
    }

    /**
     * @return the time
     */
    public short getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(short time) {
        this.time = time;
    }
}
