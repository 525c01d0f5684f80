/*
 * Download-periodic message with a download count, hardware version and configuration id; the
 * constructor sets the DOWNLOAD_PERIODIC payload type, and the 16-bit source-address header comes
 * from SnpMessageSA.
 */
package com.tellanix.api.msg.snp;

public class SnpDownloadPeriodicMessage extends SnpMessageSA {
    private short downloadCount;
    private short hwVersion;
    private byte configId;

    public SnpDownloadPeriodicMessage() {
        setPayloadType(Constants.PayloadType.DOWNLOAD_PERIODIC);
    }

    public short getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(short downloadCount) {
        this.downloadCount = downloadCount;
    }

    public short getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(short hwVersion) {
        this.hwVersion = hwVersion;
    }

    public byte getConfigId() {
        return configId;
    }

    public void setConfigId(byte configId) {
        this.configId = configId;
    }
}
