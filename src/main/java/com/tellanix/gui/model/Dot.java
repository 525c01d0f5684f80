/*
 * Holds the last known state of one radio device: link figures, mode, slot, versions, battery,
 * repeater link, channel bits and a rolling count of received packets. Each setTimestamp call
 * counts one packet into the current bin of a 31-bin ring, and incrementLossWindow moves on to the
 * next bin and clears it. getLossPacketCount and getPer then read only the finished bins.
 * setPresent copies the current timestamp, so setTimestamp should come first. getBatteryStr also
 * recomputes the lowBattery flag, so isLowBattery reflects its last call.
 */
package com.tellanix.gui.model;

import com.tellanix.api.event.RF;
import com.tellanix.api.util.HexUtil;
import com.tellanix.util.Messages;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jfree.data.time.Millisecond;

public class Dot {
    private short id;
    private int count;
    private int rssi;
    private int lqi;
    private boolean present;
    private int payload;
    private int slot;
    private int accuracy;
    private Date timestamp;
    
    private Millisecond milliSecond;
    
    private int rowId;
    private short lastEvent = -2;
    
    /**
     * Holds the epoch start until the first change to present.
     */
    private Date lastUpEventTime = new Date(0);
    
    /** The version number */
    private int version;
    /** HW version */
    private int hwVersion;
    /** The Config Id */
    private int configId;
    /** The raw battery voltage reading */
    private int battery;
    /** The Repeater Id for a Sensor.  0xFFFF means no connection */
    private short repeaterId = -1;
    private RF rf;
    /**
     * -1 means no channel has been set; getChannelStr, isSlotConfigurationRequired and getRfConfig
     * test for it.
     */
    private int rfChannel = -1;
    /**
     * Ring of per-window packet counts; lossWindow modulo the array length selects the bin now
     * being filled.
     */
    private int[] lossBin = new int[31];
    private int lossWindow = 0;
    /** Has more than one dot been assigned the same time slot */
    private boolean duplicatedTimeSlot = false;
    
    /** Download count of packets received */
    private int downloadCount = 0;
    /** State of the download */
    private short state = 0;
    /** Factory Id, unique to dot */
    private byte[] factoryId = new byte[4];
    /** Is battery voltage low */
    private boolean lowBattery = false;
    /** Mode C error flag, shown as "C!" */
    private boolean modeCerror = false;
    /** Color code */
    private byte colorCode = 0; 
    private boolean colorCodeEnabled = false; 
    /** Date of last discovery process */
    private Date discoverTimestamp = new Date(0);
	private String instrument;
    
    public int getAccuracy() {
        return accuracy;
    }
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public short getId() {
        return id;
    }
    public void setId(short id) {
        this.id = id;
    }
    /**
     * Sums every bin except the one still filling. Example: with lossWindow 33 the current bin is
     * 33 % 31 = 2, so bins 0, 1 and 3 to 30 are added.
     */
    public int getLossPacketCount() {
    	int ret = 0;
    	int current = lossWindow % lossBin.length;
        for(int i=0; i < lossBin.length; i++) {
        	if(current != i) {
        		ret += lossBin[i];
        	}
        }
    	return ret;
    }
    public int getLqi() {
        return lqi;
    }
    public void setLqi(int lqi) {
        this.lqi = lqi;
    }
    public int getPayload() {
        return payload;
    }
    /**
     * Keeps only the low 16 bits, so 0x10067 becomes 103. A value of 2 is ignored and the previous
     * payload stays.
     */
    public void setPayload(int mode) {
    	
    	mode &= 0xffff;
    	
    	if(mode != 2) {
    		this.payload = mode;
    	}
    }
    public boolean isPresent() {
        return present;
    }
    public void setPresent(boolean present) {
    	// Only a change from not present to present raises count and records the time; repeated
    	// true calls do nothing. If setTimestamp was never called, the recorded time is null.
    	if(this.present != present && present) {
    		count++;
    		lastUpEventTime = timestamp;
    	}
        this.present = present;
    }
    public int getRssi() {
        return rssi;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    public int getSlot() {
        return slot;
    }
    /**
     * Repeater status comes from the payload at call time, so setPayload must run first for the
     * wrap to apply; a repeater given slot 70 stores 6.
     */
    public void setSlot(int slot) {

    	this.slot = slot;
    	if (isRepeater())
    		this.slot = slot % 64;
    }
    public Date getTimestamp() {
        return timestamp;
    }
    /**
     * Every call counts as one received packet in the current loss window.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        
        // adds to loss bin for packet loss ratio computation
        lossBin[lossWindow % lossBin.length]++;
    }

    public Date getLastDiscoverTimestamp() {
    	return discoverTimestamp;
    }
    public void setLastDiscoverTimestamp(Date timestamp) {
    	this.discoverTimestamp = timestamp;
    }
    /**
     * Moves to the next bin and zeroes it before it starts collecting, so a bin left from a full
     * ring ago is not counted twice.
     */
    public void incrementLossWindow() {
    	lossBin[++lossWindow % lossBin.length] = 0;
    }
    
    public int getRowId() {
        return rowId;
    }
    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
    
    /**
     * The cells are in the order id, count, rssi, lqi, an empty fifth cell, present, payload, slot
     * and accuracy.
     */
    public ArrayList<Object> getTableRow() {
        ArrayList<Object> row = new ArrayList<Object>();
        row.add(new Long(id));
        row.add(new Long(count));
        row.add(new Integer(rssi));
        row.add(new Integer(lqi));
        row.add(null);
        row.add(new Boolean(present));
        row.add(new Integer(payload));
        row.add(new Integer(slot));
        row.add(new Integer(accuracy));
        
        return row;
    }
    
    /**
     * Big-endian bytes of id, so id 0x1234 gives {0x12, 0x34}.
     */
    public byte[] getHexId() {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(this.id);
        bb.rewind();
        byte[] ret = bb.array();
        return ret;
    }

    /**
     * Get the full string version of mode with information about 
     * mode name and slot number.
     */
    public String getMode() {
    	
    	// Each known payload code maps to its own message key; anything else falls through to a
    	// generic label followed by the number.
    	if(payload == 100) {
    		return Messages.getString("Dot.0"); //$NON-NLS-1$
    	} else if(payload == 101) {
    		return Messages.getString("Dot.1"); //$NON-NLS-1$
    	} else if(payload == 102) {
    		return modeCerror ? "C!" : "C"; //$NON-NLS-1$ //$NON-NLS-2$
    	} else if(payload == 103) {
    		return Messages.getString("Dot.3"); //$NON-NLS-1$
    	} else if(payload == 104) {
    		return Messages.getString("Dot.4"); //$NON-NLS-1$
    	} else if(payload == 105) {
    		return Messages.getString("Dot.5"); //$NON-NLS-1$
    	} else if(payload == 106) {
    		return Messages.getString("Dot.6"); //$NON-NLS-1$
    	} else if((payload >= 112) && (payload <= 127)) {
    		// Codes 112 to 127 share one label, followed by the offset from 112; for example 115
    		// shows suffix 3.
    		return Messages.getString("Dot.7") + (payload - 112); //$NON-NLS-1$
    	}else if(payload == 200) {
    		return Messages.getString("Dot.8"); //$NON-NLS-1$
    	}  else if (payload == 211) {
    		// The download mode text includes the current downloadCount.
    		return Messages.getString("Dot.9")+ downloadCount +Messages.getString("Dot.10"); //$NON-NLS-1$ //$NON-NLS-2$
    	} else {
    		return Messages.getString("Dot.11") + payload; //$NON-NLS-1$
    	}
    }
    
    public short getLastEvent() {
        return lastEvent;
    }
    
    public void setLastEvent(short lastEvent) {
        this.lastEvent = lastEvent;
    }
    
    public boolean isRepeater(){
        return payload == 200;
    }

    public int getBattery() {
        return battery;
    }
    
    public void setBattery(int battery) {
        // Only the low byte is kept, so the reading ranges from 0 to 255.
        this.battery = (battery & 0xff);
    }
    
    public int getConfigId() {
        return configId;
    }
    
    public void setConfigId(int configId) {
        this.configId = (configId & 0xff);
    }
    
    public int getHwVersion() {
        return hwVersion;
    }
    
    public void setHwVersion(int hwVersion) {
        this.hwVersion = (hwVersion & 0xffff);
    }
    
    public int getVersion() {
        return version;
    }
    
    public void setVersion(int version) {
        this.version = (version & 0xffff);
    }

    /**
     * Scales the 8-bit reading to volts as battery*5/256: 164 gives 3.203125, shown as "3.20V",
     * which is not low for a non-repeater since its limit is 3.2. A reading of 0 returns an empty
     * string and leaves lowBattery unchanged. Repeaters use a limit of 3.0 when id is below 1049,
     * and 2.7 otherwise.
     */
    public String getBatteryStr(){
    	String ret = "";
    	// check for uninitialized value
    	double volt = (battery*5)/256.0;
    	
    	if (battery > 0)
    	{
 			ret = MessageFormat.format("{0,number,#0.00}V", volt);
 			lowBattery = false;
 			if (isRepeater()) {
 				if (id < 1049) {
 					if (volt < 3.0)
 						lowBattery = true;
 				} else {
 					if (volt < 2.7)
 						lowBattery = true;
 				} 					
 			} else {
 				if (volt < 3.2)
 					lowBattery = true;
 			}
    	}
    	return ret;
    }
    
    // in 3 digits format X.Y.Z
    public String getVersionStr(){
    	// Parts are version, the low byte of hwVersion, and configId; version 2, hwVersion 0x0103
    	// and configId 5 give "2.3.5". A version of 0 gives an empty string.
    	String fmt = "{0,number}.{1,number}.{2,number}";
    	
        String ret = "";
        // check for uninitialized value
        if (version != 0) {
	        Object[] args = {new Integer(version), new Integer(hwVersion&0xff), new Integer(configId)};
	        ret = MessageFormat.format(fmt, args);
    	}
    	return ret;
    }

	public Millisecond getMilliSecond() {
		return milliSecond;
	}
	

	public void setMilliSecond(Millisecond milliSecond) {
		this.milliSecond = milliSecond;
	}

	/**
	 * Splits id into its high and low bytes, passes them through HexUtil.toHex and upper-cases the
	 * result.
	 */
	public String getDotIdStr() {
		short id = getId();
		byte[] idb = new byte[2];
		idb[0] = (byte) ((id >> 8) & 0xff);
		idb[1] = (byte) (id & 0xff);
		String dotIdStr = new String(HexUtil.toHex(idb)).toUpperCase();
		return dotIdStr;
	}
	
	public String getColorCodeString() {
		byte cc = getColorCode();
		byte[] ccBytes = new byte[1];
		ccBytes[0] = cc;
		
		String colorCodeString = new String(HexUtil.toHex(ccBytes)).toUpperCase();
		return colorCodeString;
	}

	public Date getLastUpEventTime() {
		return lastUpEventTime;
	}

	public void setLastUpEventTime(Date lastUpEventTime) {
		this.lastUpEventTime = lastUpEventTime;
	}

	public RF getRf() {
		return rf;
	}

	public int getRepeaterId() {
		return repeaterId;
	}
	
	public void setRepeaterId(short repeaterId){
		this.repeaterId = repeaterId;
	}

	public void setRf(RF rf) {
		this.rf = rf;
	}
	
	/**
	 * Folds codes 112 to 127 into 101 so they compare equal to that mode; other codes pass through
	 * unchanged.
	 */
	public int getCompatibleMode(){
		if(this.payload >= 112 && this.payload <= 127){
			return 101;
		}
		else{
			return this.payload;
		}
	}
	
	public boolean isCompatibleMode(int mode) {
		return (mode == getCompatibleMode());
	}
	
	public int getRfChannel() {
		return rfChannel;
	}
	
	/**
	 * The short is sign-extended, so a short -1 still reads as unset.
	 */
	public void setRfChannel(short rfChannel) {
		this.rfChannel = rfChannel;
	}
	
	public byte[] getRepeaterHexId() {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(this.repeaterId);
        bb.rewind();
        byte[] ret = bb.array();
        return ret;
	}

	/**
	 * -1 and 0 each get a fixed message; any other id is shown as upper-cased hex of its two
	 * bytes.
	 */
	public String getRepeaterIdStr() {	    
		if (getRepeaterId() == -1) 
			return Messages.getString("Dot.16");
		if (getRepeaterId() == 0) 
			return Messages.getString("Dot.17");
		
		short id = (short) getRepeaterId();
		byte[] idb = new byte[2];
		idb[0] = (byte) ((id >> 8) & 0xff);
		idb[1] = (byte) (id & 0xff);
		String dotIdStr = new String(HexUtil.toHex(idb)).toUpperCase();
		return dotIdStr;
	}
	
	public boolean isDuplicatedTimeSlot() {
		return duplicatedTimeSlot;
	}
	
	public void setDuplicatedTimeSlot(boolean duplicatedTimeSlot) {	    
		this.duplicatedTimeSlot = duplicatedTimeSlot;
	}
	
	private int note = -1;
	
	public int getNote() {
	    return this.note;
	}
	
	public void setNote(int note){
		this.note = note;
	}
	
	/**
	 * @return the lossBin
	 */
	public int[] getLossBin() {
		// Returns the live array; setLossBin replaces it, and the ring size then follows the new
		// array's length.
		return lossBin;
	}

	/**
	 * @param lossBin the lossBin to set
	 */
	public void setLossBin(int[] lossBin) {
		this.lossBin = lossBin;
	}

	/**
	 * @return the lossWindow
	 */
	public int getLossWindow() {
		return lossWindow;
	}

	/**
	 * @param lossWindow the lossWindow to set
	 */
	public void setLossWindow(int lossWindow) {
		this.lossWindow = lossWindow;
	}
	
	public String getInstrument(){
		return this.instrument;
	}

	public void setRfChannel(int rfChannel) {
		this.rfChannel = rfChannel;
	}

	public void setInstrument(String selectedInstrument) {
		this.instrument = selectedInstrument;		
	}
	
	/**
	 * Expected packets are 15360 / transmitInterval with integer division, so transmitInterval
	 * must be nonzero. With an interval of 512, 30 packets are expected; 27 counted gives 1 - 0.9
	 * = 0.1. The result is clamped at 0 when more packets than expected arrive.
	 */
	public double getPer(int transmitInterval) {
		int count = getLossPacketCount();
		int expected = 15360 / transmitInterval;
		
		double per = 1-(count*1.0/expected);
		if(per < 0){
			per = 0;
		}
		return per;
	}
	
	/**
	 * @return the downloadCount
	 */
	public int getDownloadCount() {
		return downloadCount;
	}

	/**
	 * @param downloadCount the downloadCount to set
	 */
	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}
	
	public String getChannelStr() {
		if (rfChannel == -1) {
			return Messages.getString("Dot.18");
		}

		if (isRepeater()) {
			// A repeater shows two channels: the low nibble, a separator, then the next nibble, so
			// 0x35 shows 5 and then 3.
			return ("" + (rfChannel & 0x0F) + Messages.getString("Dot.20") + ((rfChannel >> 4) & 0x0F));
		} else {
			return String.valueOf(rfChannel & 0x0F);
		}
	}

	public boolean isSlotConfigurationRequired() {
		boolean ret = false;
		if (rfChannel != -1) {
			// Tests bit 16 of rfChannel.
			ret = (rfChannel & 0x10000) != 0;
		}
		return ret;
	}

	public int getRfConfig() {
		int ret = 0;
		if (rfChannel != -1) {
			// Returns bit 9 of rfChannel as 0 or 1, or 0 when the channel is unset.
			ret = (rfChannel >> 9) & 0x0001;
		}
		return ret;
	}

	/**
	 * @return the state
	 */
	public short getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(short state) {
		this.state = state;
	}
	
	/**
	 * Returns the unique factory id for the dot in byte format.
	 * 
	 * @return the factoryId
	 */
	public byte[] getFactoryId() {
		return factoryId;
	}

	/**
	 * Set the unique factory id for the dot.
	 * @param factoryId the factoryId to set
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
	
	public boolean isLowBattery() {
		return lowBattery;
	}

	public boolean isModeCerror() {
		return modeCerror;
	}

	public void setModeCerror(boolean modeCerror) {
		this.modeCerror = modeCerror;
	}
}
