/*
 * Holds a mode E sensor message: config id, hwVersion, version, battery voltage, channel and a
 * repeater id, each behind a plain getter and setter. The constructor sets the mode E payload
 * type.
 */
package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

public class SnpModeEMSG extends SnpMessageSA {

    private byte configId;
    /**
     * This is a byte here, while the repeater periodic message keeps its hwVersion in a short;
     * channel is likewise a byte here but a short there.
     */
    private byte hwVersion;
    private short version;
    private byte batteryVoltage;
    private byte channel;
    /**
     * Starts at -1 until setRepeaterId is called; every other field starts at zero.
     */
    private short repeaterId = -1;

    public SnpModeEMSG() {
        super();
        setPayloadType(Constants.PayloadType.MODE_E);
    }

    public byte getConfigId() {
        return configId;
    }

    public void setConfigId(byte configId) {
        this.configId = configId;
    }

    public byte getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(byte hwVersion) {
        this.hwVersion = hwVersion;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public byte getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(byte batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public byte getChannel() {
        return channel;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    /**
     * @return the repeaterId
     */
    public short getRepeaterId() {
        return this.repeaterId;
    }

    /**
     * @param repeaterId the repeaterId to set
     */
    public void setRepeaterId(short repeaterId) {
        this.repeaterId = repeaterId;
    }
}
