package com.tellanix.gui.model;

/**
 * This object contains all the properties and parameters of a system.
 */
public class SystemModel extends ModelBase {

  // System constru properties
  private byte[] id;

  private byte[] hardwareVersion;

  private byte[] version;

  private int rfChannel;

  private boolean masterMode = true;

  private boolean expectAck = true;

  // System requ configuration
  private int transmitInterval;

  private int maxReportingLatency;

  private boolean synchronizedReporting;

  private int watchdogTimeout;

  private int nevent;

  private boolean reportOnlyOnEvent;

  private int onsetFilter;

  private int zDetectThreshold;

  private int zUndetectThreshold;

  private int xUndetectThreshold;

  private int holdover;

  private boolean swapXY;

  private boolean highSensitivity;

  private int recalibrateTimeout;

  private int extraLatency;

  private int stopBarRecalibrateTimeout;

  private boolean ccReversePolarity;

  private short ccFixedLatency;

  private boolean internationalMode;

  private byte[] colorCode;

  // System test
  private boolean retransmitRssi;

  private boolean packetRewrite;
  
  // System snp
  private boolean discoverMode;
  private int radioPower;
  private int radioGain;
  private int radioPeak;
  private byte[] radioId;
  
  public SystemModel() {
    super();
  }

  /**
   * Reads only vals[0]: bit 0 is retransmitRssi and bit 1 is packetRewrite. An empty array throws
   * ArrayIndexOutOfBoundsException.
   */
  public void setTestFlags(byte[] vals) {
    byte val = vals[0];
    retransmitRssi = (val & 1) != 0;
    packetRewrite = (val & 2) != 0;
  }

  /**
   * Inverse of setTestFlags. It always returns one byte, and all bits other than 0 and 1 stay
   * clear.
   */
  public byte[] getTestFlags() {
    byte[] ret = new byte[]{ 0 };

    if (retransmitRssi) {
      ret[0] |= 1;
    }

    if (packetRewrite) {
      ret[0] |= 2;
    }

    return ret;
  }

  /**
   * Bits 0 and 1, which getSnpFlags always sets, are ignored here. Only bit 2 (4) and bit 6 (64)
   * are decoded.
   */
  public void setSnpFlags(byte[] vals) {
    // we encode ack_config and discover mode
    byte val = vals[0];

    expectAck = (val & 4) != 0;
    discoverMode = (val & 64) != 0;
  }

  public byte[] getSnpFlags() {
    byte[] ret = new byte[]{ 0 };
    // encode active and disable stopbar recal
    ret[0] = 3;

    if (isExpectAck()) {
      ret[0] |= 4;
    }

    if (isDiscoverMode()) {
      ret[0] |= 64;
    }

    return ret;
  }

  /**
   * Needs at least 6 bytes. Any masked field wider than its mask is silently truncated on the way
   * back out. Byte 0 holds, from the top bit down: reportOnlyOnEvent in bit 7, the interval code
   * in bits 4-6, synchronizedReporting in bit 3 and recalibrateTimeout in bits 0-2.
   */
  public void setSnpParameters(byte[] vals) {
    byte[] ret = vals;
    // Bit 4 of byte 5 selects which of two meanings the 3-bit interval code has.
    boolean lowLatency = (ret[5] & 16) != 0;

    transmitInterval = ((ret[0] >> 4) & 7);

    // Without low latency, codes 0..7 map to intervals 2..9. For example, raw 2 gives 4.
    if (!lowLatency) {
      transmitInterval += 2;
    } else if (transmitInterval == 0) {
      transmitInterval = 2;
    } else {
      transmitInterval = (2 - transmitInterval) & 1;
    }

    reportOnlyOnEvent = ((ret[0] & 128) != 0);
    synchronizedReporting = ((ret[0] & 8) != 0);
    // Right shifts on a byte sign-extend, so the mask after each shift is what keeps the result
    // non-negative.
    watchdogTimeout = ((ret[3] >> 4) & 7);
    nevent = ((ret[4] >> 4) & 15);
    maxReportingLatency = ((ret[3] >> 0) & 7);
    onsetFilter = ((ret[4] >> 0) & 7);
    zDetectThreshold = ((ret[1] >> 0) & 15);
    zUndetectThreshold = ((ret[1] >> 4) & 15);
    xUndetectThreshold = ((ret[2] >> 4) & 15);
    holdover = ((ret[2] >> 0) & 15);
    swapXY = ((ret[3] & 128) != 0);
    highSensitivity = (ret[3] & 8) != 0;
    recalibrateTimeout = ((ret[0] >> 0) & 7);
    stopBarRecalibrateTimeout = ((ret[5] >> 0) & 3);
    internationalMode = (ret[5] & 32) != 0;
  }

  /**
   * Builds a fresh 6-byte array, so every field is OR-ed into zero bits. The bit layout must match
   * setSnpParameters exactly, or a read/write round trip changes settings.
   */
  public byte[] getSnpParameters() {
    byte[] ret = new byte[6];

    int ti = getTransmitInterval();
    // Intervals 0 and 1 are sent as low-latency codes 2 and 1. Intervals 2 and above are sent as
    // code ti - 2, so interval 4 puts 0x20 in byte 0 with bit 4 of byte 5 clear.
    if (ti < 2) {
      ret[5] |= (1 << 4);
      ti = 2 - ti;
    } else {
      ret[5] &= ~(1 << 4);
      ti = ti - 2;
    }

    // Only 3 bits fit here. An interval above 9 would wrap.
    ret[0] |= ((ti & 7) << 4);

    if (isReportOnlyOnEvent()) {
      ret[0] |= 128;
    }
    if (isSynchronizedReporting()) {
      ret[0] |= 8;
    }
    ret[3] |= ((getWatchdogTimeout() & 7) << 4);
    ret[4] |= ((getNevent() & 15) << 4);
    ret[3] |= ((getMaxReportingLatency() & 15) << 0);
    ret[4] |= ((getOnsetFilter() & 7) << 0);
    ret[1] |= ((getZDetectThreshold() & 15) << 0);
    ret[1] |= ((getZUndetectThreshold() & 15) << 4);
    ret[2] |= ((getXUndetectThreshold() & 15) << 4);
    ret[2] |= ((getHoldover() & 15) << 0);
    if (isSwapXY()) {
      ret[3] |= 128;
    }
    if (isHighSensitivity()) {
      ret[3] |= 8;
    }
    ret[0] |= ((getRecalibrateTimeout() & 7) << 0);
    ret[5] |= ((getStopBarRecalibrateTimeout() & 3) << 0);
    if (isInternationalMode()) {
      ret[5] |= (1 << 5);
    }
    return ret;
  }

  /**
   * @return Returns the expectAck.
   */
  public boolean isExpectAck() {
    return expectAck;
  }

  /**
   * @param expectAck The expectAck to set.
   */
  public void setExpectAck(boolean expectAck) {
    this.expectAck = expectAck;
  }

  /**
   * @return Returns the hardwareVersion.
   */
  public byte[] getHardwareVersion() {
    return hardwareVersion;
  }

  /**
   * @param hardwareVersion The hardwareVersion to set.
   */
  public void setHardwareVersion(byte[] hardwareVersion) {
    this.hardwareVersion = hardwareVersion;
  }

  /**
   * @return Returns the highSensitivity.
   */
  public boolean isHighSensitivity() {
    return highSensitivity;
  }

  /**
   * @param highSensitivity The highSensitivity to set.
   */
  public void setHighSensitivity(boolean highSensitivity) {
    this.highSensitivity = highSensitivity;
  }

  /**
   * @return Returns the holdover.
   */
  public int getHoldover() {
    return holdover;
  }

  /**
   * @param holdover The holdover to set.
   */
  public void setHoldover(int holdover) {
    this.holdover = holdover;
  }

  /**
   * @return Returns the id.
   */
  public byte[] getId() {
    return id;
  }

  /**
   * @param id The id to set.
   */
  public void setId(byte[] id) {
    this.id = id;
  }

  /**
   * @return Returns the masterMode.
   */
  public boolean isMasterMode() {
    return masterMode;
  }

  /**
   * @param masterMode The masterMode to set.
   */
  public void setMasterMode(boolean masterMode) {
    this.masterMode = masterMode;
  }

  /**
   * @return Returns the maxReportingLatency.
   */
  public int getMaxReportingLatency() {
    return maxReportingLatency;
  }

  /**
   * @param maxReportingLatency The maxReportingLatency to set.
   */
  public void setMaxReportingLatency(int maxReportingLatency) {
    this.maxReportingLatency = maxReportingLatency;
  }

  /**
   * @return Returns the nevent.
   */
  public int getNevent() {
    return nevent;
  }

  /**
   * @param nevent The nevent to set.
   */
  public void setNevent(int nevent) {
    this.nevent = nevent;
  }

  /**
   * @return Returns the onsetFilter.
   */
  public int getOnsetFilter() {
    return onsetFilter;
  }

  /**
   * @param onsetFilter The onsetFilter to set.
   */
  public void setOnsetFilter(int onsetFilter) {
    this.onsetFilter = onsetFilter;
  }

  /**
   * @return Returns the recalibrateTimeout.
   */
  public int getRecalibrateTimeout() {
    return recalibrateTimeout;
  }

  /**
   * @param recalibrateTimeout The recalibrateTimeout to set.
   */
  public void setRecalibrateTimeout(int recalibrateTimeout) {
    this.recalibrateTimeout = recalibrateTimeout;
  }

  /**
   * @return Returns the reportOnlyOnEvent.
   */
  public boolean isReportOnlyOnEvent() {
    return reportOnlyOnEvent;
  }

  /**
   * @param reportOnlyOnEvent The reportOnlyOnEvent to set.
   */
  public void setReportOnlyOnEvent(boolean reportOnlyOnEvent) {
    this.reportOnlyOnEvent = reportOnlyOnEvent;
  }

  /**
   * @return Returns the rfChannel.
   */
  public int getRfChannel() {
    return rfChannel;
  }

  /**
   * @param rfChannel The rfChannel to set.
   */
  public void setRfChannel(int rfChannel) {
    this.rfChannel = rfChannel;
  }

  /**
   * @return Returns the swapXY.
   */
  public boolean isSwapXY() {
    return swapXY;
  }

  /**
   * @param swapXY The swapXY to set.
   */
  public void setSwapXY(boolean swapXY) {
    this.swapXY = swapXY;
  }

  /**
   * @return Returns the synchronizedReporting.
   */
  public boolean isSynchronizedReporting() {
    return synchronizedReporting;
  }

  /**
   * @param synchronizedReporting The synchronizedReporting to set.
   */
  public void setSynchronizedReporting(boolean synchronizedReporting) {
    this.synchronizedReporting = synchronizedReporting;
  }

  /**
   * @return Returns the transmitInterval.
   */
  public int getTransmitInterval() {
    return transmitInterval;
  }

  /**
   * @param transmitInterval The transmitInterval to set.
   */
  public void setTransmitInterval(int transmitInterval) {
    this.transmitInterval = transmitInterval;
  }

  /**
   * @return Returns the version.
   */
  public byte[] getVersion() {
    return version;
  }

  /**
   * @param version The version to set.
   */
  public void setVersion(byte[] version) {
    this.version = version;
  }

  /**
   * @return Returns the watchdogTimeout.
   */
  public int getWatchdogTimeout() {
    return watchdogTimeout;
  }

  /**
   * @param watchdogTimeout The watchdogTimeout to set.
   */
  public void setWatchdogTimeout(int watchdogTimeout) {
    this.watchdogTimeout = watchdogTimeout;
  }

  /**
   * @return Returns the xUndetectThreshold.
   */
  public int getXUndetectThreshold() {
    return xUndetectThreshold;
  }

  /**
   * @param undetectThreshold The xUndetectThreshold to set.
   */
  public void setXUndetectThreshold(int undetectThreshold) {
    xUndetectThreshold = undetectThreshold;
  }

  /**
   * @return Returns the zDetectThreshold.
   */
  public int getZDetectThreshold() {
    return zDetectThreshold;
  }

  /**
   * @param detectThreshold The zDetectThreshold to set.
   */
  public void setZDetectThreshold(int detectThreshold) {
    zDetectThreshold = detectThreshold;
  }

  /**
   * @return Returns the zUndetectThreshold.
   */
  public int getZUndetectThreshold() {
    return zUndetectThreshold;
  }

  /**
   * @param undetectThreshold The zUndetectThreshold to set.
   */
  public void setZUndetectThreshold(int undetectThreshold) {
    zUndetectThreshold = undetectThreshold;
  }

  /**
   * @return Returns the packetRewrite.
   */
  public boolean isPacketRewrite() {
    return packetRewrite;
  }

  /**
   * @param packetRewrite The packetRewrite to set.
   */
  public void setPacketRewrite(boolean packetRewrite) {
    this.packetRewrite = packetRewrite;
  }

  /**
   * @return Returns the retransmitRssi.
   */
  public boolean isRetransmitRssi() {
    return retransmitRssi;
  }

  /**
   * @param retransmitRssi The retransmitRssi to set.
   */
  public void setRetransmitRssi(boolean retransmitRssi) {
    this.retransmitRssi = retransmitRssi;
  }

  /**
   * @return Returns the extraLatency.
   */
  public int getExtraLatency() {
    return extraLatency;
  }

  /**
   * @param extraLatency The extraLatency to set.
   */
  public void setExtraLatency(int extraLatency) {
    this.extraLatency = extraLatency;
  }

  /**
   * @return Returns the radioGain.
   */
  public int getRadioGain() {
    return radioGain;
  }

  /**
   * @param radioGain The radioGain to set.
   */
  public void setRadioGain(int radioGain) {
    this.radioGain = radioGain;
  }

  /**
   * @return Returns the radioId.
   */
  public byte[] getRadioId() {
    return radioId;
  }

  /**
   * @param radioId The radioId to set.
   */
  public void setRadioId(byte[] radioId) {
    this.radioId = radioId;
  }

  /**
   * @return Returns the radioPeak.
   */
  public int getRadioPeak() {
    return radioPeak;
  }

  /**
   * @param radioPeak The radioPeak to set.
   */
  public void setRadioPeak(int radioPeak) {
    this.radioPeak = radioPeak;
  }

  /**
   * @return Returns the radioPower.
   */
  public int getRadioPower() {
    return radioPower;
  }

  /**
   * @param radioPower The radioPower to set.
   */
  public void setRadioPower(int radioPower) {
    this.radioPower = radioPower;
  }

  /**
   * @return Returns the stopBarRecalibrateTimeout.
   */
  public int getStopBarRecalibrateTimeout() {
    return stopBarRecalibrateTimeout;
  }

  /**
   * @param val The stopBarRecalibrateTimeout to set.
   */
  public void setStopBarRecalibrateTimeout(int val) {
    stopBarRecalibrateTimeout = val;
  }

  /**
   * @return Returns the internationalMode.
   */
  public boolean isInternationalMode() {
    return internationalMode;
  }

  /**
   * @param internationalMode The internationalMode to set.
   */
  public void setInternationalMode(boolean internationalMode) {
    this.internationalMode = internationalMode;
  }

  /**
   * @return Returns the colorCode.
   */
  public byte[] getColorCode() {
    return colorCode;
  }

  /**
   * @param colorCode The colorCode to set.
   */
  public void setColorCode(byte[] colorCode) {
    this.colorCode = colorCode;
  }

  /**
   * @return Returns the discoverMode.
   */
  public boolean isDiscoverMode() {
    return discoverMode;
  }

  /**
   * @param discoverMode The discoverMode to set.
   */
  public void setDiscoverMode(boolean discoverMode) {
    this.discoverMode = discoverMode;
  }
  public void setCcFlags(byte[] vals) {
    // we decode reverse polarity
    byte val = vals[0];

    ccReversePolarity = (val & 1) != 0;
  }

  /**
   * Only bit 0 (reverse polarity) is encoded. The value comes back boxed as a Short.
   */
  public Short getCcFlags() {
    short ret = 0;
    if (ccReversePolarity) {
      ret |= 1;
    }
    return ret;
  }
  /**
   * @return Returns the ccReversePolarity.
   */
  public boolean getCcReversePolarity() {
    return ccReversePolarity;
  }

  /**
   * @param reversePolarity The ccReversePolarity to set.
   */
  public void setCcReversePolarity(boolean reversePolarity) {
    ccReversePolarity = reversePolarity;
  }

  /**
   * @return Returns the ccFixedLatency.
   */
  public short getCcFixedLatency() {
    return ccFixedLatency;
  }

  /**
   * @param ccFixedLatency The ccFixedLatency to set.
   */
  public void setCcFixedLatency(short ccFixedLatency) {
    this.ccFixedLatency = ccFixedLatency;
  }

  /**
   * Indexed by transmitInterval, so valid intervals are 0..9. The decoder yields exactly 0..9
   * because 7 + 2 is the largest value.
   */
  private static final int[] TRANSMIT_INTERVALS_TIMESLOTS = {
    1, 2, 4, 8, 16, 32, 64, 96, 160, 192
  };
  /**
   * Multiplies the slot count for the current interval by 16. For example, interval 4 gives 16 *
   * 16 = 256. An interval outside 0..9, which the setter allows, throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getTotalTimeslot() {
    return (TRANSMIT_INTERVALS_TIMESLOTS[transmitInterval]*16);
  }

  /**
   * When the model is marked uninitialized, expectAck and masterMode return to their field
   * defaults of true. Every other field keeps its last value.
   */
  public void setInitialized(boolean initialized) {
    super.setInitialized(initialized);
    if (!initialized) {
      expectAck = true;
      masterMode = true;
    }
  }
}
