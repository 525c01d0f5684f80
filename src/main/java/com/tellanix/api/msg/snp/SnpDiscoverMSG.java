/*
 * Holds the body of a discover message: software and hardware versions, configuration id, battery
 * reading, channel, repeater and application ids, state, a factory id array, and a color code with
 * an enabled flag. The constructor sets the DISCOVER payload type, and the 16-bit source-address
 * header comes from SnpMessageSA. The class keeps values only and applies no encoding or range
 * checks.
 */
package com.tellanix.api.msg.snp;

public class SnpDiscoverMSG extends SnpMessageSA {
    private short swVersion;
    private short hwVersion;
    private byte configId;
    private byte batteryVoltage;
    private short channel;
    private short repeaterId;
    private short application;
    private short state;
    private byte[] factoryId;
    private byte colorCode;
    private boolean colorCodeEnabled;
    
    public SnpDiscoverMSG() {
        setPayloadType(Constants.PayloadType.DISCOVER);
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

    public short getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(short swVersion) {
        this.swVersion = swVersion;
    }

    public byte getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(byte batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public short getChannel() {
        return channel;
    }

    /**
     * The byte overload widens with sign extension, so (byte)0xF0 is stored as -16, not 240; the
     * short overload below stores its value unchanged.
     */
    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public short getRepeaterId() {
        return repeaterId;
    }

    public void setRepeaterId(short repeaterId) {
        this.repeaterId = repeaterId;
    }

    public short getApplication() {
        return application;
    }

    public void setApplication(short application) {
        this.application = application;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public byte[] getFactoryId() {
        return factoryId;
    }

    /**
     * The array is stored as given, so later changes by the caller show through getFactoryId.
     */
    public void setFactoryId(byte[] factoryId) {
        this.factoryId = factoryId;
    }



    public byte getColorCode() {
        return colorCode;
    }

    public void setColorCode(byte colorCode) {
        this.colorCode = colorCode;
    }

    public boolean isColorCodeEnabled() {
        return colorCodeEnabled;
    }

    public void setColorCodeEnabled(boolean colorCodeEnabled) {
        this.colorCodeEnabled = colorCodeEnabled;
    }
}
