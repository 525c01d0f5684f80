/*
 * Plain mutable holder for one card's settings, read and written only through paired getters and
 * setters.
 */
package com.tellanix.gui.view.main;

public class Card {

    /**
     * Its getter is cardOptions(), not getCardOptions(), so JavaBeans-style lookups by property
     * name will not find it.
     */
    private byte cardOptions;
    private boolean isActive;
    /**
     * Every byte field here is signed in Java, so a stored value above 127 reads back as a
     * negative number.
     */
    private byte devAddress;
    /**
     * The four channel settings, one for each channel, are stored as raw bytes with no checking or
     * decoding.
     */
    private byte channel1Settings;
    private byte channel2Settings;
    private byte channel3Settings;
    private byte channel4Settings;
    /**
     * The major and minor version are kept as separate bytes.
     */
    private byte majorVersion;
    private byte minorVersion;

    //
    // RowId is table rowid
    //
    private int rowId;

    public byte cardOptions() {
        return cardOptions;
    }

    public void setCardOptions(byte cardOptions) {
        this.cardOptions = cardOptions;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public byte getDevAddress() {
        return devAddress;
    }

    public void setDevAddress(byte devAddress) {
        this.devAddress = devAddress;
    }

    public byte getChannel1Settings() {
        return channel1Settings;
    }

    public void setChannel1Settings(byte settings) {
        this.channel1Settings = settings;
    }

    public byte getChannel2Settings() {
        return channel2Settings;
    }

    public void setChannel2Settings(byte settings) {
        this.channel2Settings = settings;
    }

    public byte getChannel3Settings() {
        return channel3Settings;
    }

    public void setChannel3Settings(byte settings) {
        this.channel3Settings = settings;
    }

    public byte getChannel4Settings() {
        return channel4Settings;
    }

    public void setChannel4Settings(byte settings) {
        this.channel4Settings = settings;
    }

    public byte getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(byte majorVersion) {
        this.majorVersion = majorVersion;
    }

    public byte getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(byte minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

}//end class Card
