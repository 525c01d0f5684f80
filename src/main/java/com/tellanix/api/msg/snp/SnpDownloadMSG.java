package com.tellanix.api.msg.snp;

/**
 * Firmware download SNP message: a code address followed by the code bytes
 * of one download record.
 */
public class SnpDownloadMSG extends SnpMessageSA {

    /** number of code bytes carried by one download message */
    static public final int DOWNLOAD_DATA_LENGTH = 16;

    /** address of the code */
    private short address;

    /** code bytes */
    private byte[] data = new byte[DOWNLOAD_DATA_LENGTH];

    public SnpDownloadMSG() {
        super();
        setPayloadType(Constants.PayloadType.DOWNLOAD);
    }

    public short getAddress() {
        return address;
    }

    public void setAddress(short address) {
        this.address = address;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
