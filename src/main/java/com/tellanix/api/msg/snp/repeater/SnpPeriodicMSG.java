/*
 * Holds a repeater's periodic message: version, hwVersion, config id, battery voltage and channel,
 * each behind a plain getter and setter. The constructor fixes the payload type to the periodic
 * constant, so callers only fill in the fields.
 */
package com.tellanix.api.msg.snp.repeater;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

/**
 * Repeater periodic message.
 */
public class SnpPeriodicMSG extends SnpMessageSA {
    private short version;
    private short hwVersion;
    private byte configId;
    private byte batteryVoltage;
    /**
     * Starts at -1 until setChannel is called, while every other field starts at zero.
     */
    private short channel = (short) -1;

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public SnpPeriodicMSG() {
        super();
        setPayloadType(Constants.PayloadType.PERIODIC); // constant for this payloadType
    }

    public byte getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(byte batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public byte getConfigId() {
        return configId;
    }

    public void setConfigId(byte configId) {
        this.configId = configId;
    }

    public short getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(short hwVersion) {
        this.hwVersion = hwVersion;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

}
