package com.tellanix.api.event;

public class RF {
    /**
     * Nothing here copies: every FIFO and Statistic getter returns the live object, and every
     * setter replaces the reference.
     */
    private int sensorId;
    private int lastEvent;					//The last time the counter was updated by processing
    private int dotPairStatId;				//ID of the DotPairStat
    private int printOffset;                //Offset from last event time
    private int out;                        //Single bit state of the ALU/ADC out
    private int leading;                    //Flag to tell if this is the leading dot.
    /**
     * Each of the four FIFOs has FIFO_SIZE slots and holds at most 15 times before push starts
     * dropping the oldest one.
     */
    private EventFIFO up;

    // up is the FIFO queue that stores up times
    //
    private EventFIFO down;
    // down is the FIFO queue that store down times
    //
    private EventFIFO up_p;
    // up_p is a second FIFO queue for up times.  Event processing
    // processes from up, while event detection writes to up_p.
    //
    private EventFIFO down_p;
    // down_p is a second FIFO queue for down times
    private int count;                  //Number of presses since last update sent
    private int reboots;                //Number of recieved RESET commands (including creation)
    private int lastAlive ;             //Last time that alive was detected
    private Statistic rssi;			//from rf packet
    private Statistic lqi;				//from rf packet
    private Statistic latency;
    /**
     * Only the value passed to the constructor affects dotCount. setRepeatedEntry later leaves
     * dotCount unchanged.
     */
    private int repeatedEntry;			//Number of times RF repeated between dots

    /**
     * Held by reference, so every RF given the same DotPairStat updates one shared block.
     */
    private DotPairStat dotPairStat;			//Pointer to dotPairStat statistics structure
    /**
     * Not set by the constructor, so it is null until setSuperLane is called.
     */
    private FullLane superLane;			//Pointer to lane statistics structure
    private int occStartTime;			//Start of this dot start detected car 
    private int occTotalOnTime;
    private int downTime;
    //FILTERING ADDITION
    private int stuckHighOccur;
    /**
     * Null until setLastCount is called.
     */
    private CountInfo lastCount; 			//ordered list of recent counts

    private int filteredPulses;			//number of filtered transitions during last transaction

    private int lastPktSeqNum;				//Packet sequence number from the last head cmd reply
    /**
     * The field initializer runs before the constructor body, so the increment there leaves
     * dotCount at 1.
     */
    private int dotCount = 0;			//first dot==0 second==1 repeated entry is ignored for first/second determination

    public RF(int sensor, int type, DotPairStat DotPairStat, int repeated) {
        sensorId = sensor;
        out = type;
        repeatedEntry = repeated;
        dotPairStat = DotPairStat;								//this is a pointer.
        if (repeated == 0) {
            // A repeated entry keeps dotCount at 0; any other RF gets 1.
            dotCount++;
        }

        // Each RF gets its own statistics, so rssi, lqi and latency are never shared between
        // sensors unless a setter replaces them.
        rssi = new Statistic();
        lqi = new Statistic();
        latency = new Statistic();

        // up and up_p, and down and down_p, are separate buffers. Moving times from the _p buffers
        // to the processing ones is left to the caller.
        up = new EventFIFO(EventAPIConstants.FIFO_SIZE);
        down = new EventFIFO(EventAPIConstants.FIFO_SIZE);
        up_p = new EventFIFO(EventAPIConstants.FIFO_SIZE);
        down_p = new EventFIFO(EventAPIConstants.FIFO_SIZE);
    }

    /**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}



	/**
	 * @return the dotPairStat
	 */
	public DotPairStat getDotPairStat() {
		return dotPairStat;
	}

	/**
	 * @param dotPairStat the dotPairStat to set
	 */
	public void setDotPairStat(DotPairStat dotPairStat) {
		this.dotPairStat = dotPairStat;
	}



	/**
	 * @return the down
	 */
	public EventFIFO getDown() {
		return down;
	}

	/**
	 * @param down the down to set
	 */
	public void setDown(EventFIFO down) {
		this.down = down;
	}


	/**
	 * @return the down_p
	 */
	public EventFIFO getDown_p() {
		return down_p;
	}

	/**
	 * @param down_p the down_p to set
	 */
	public void setDown_p(EventFIFO down_p) {
		this.down_p = down_p;
	}


	/**
	 * @return the downTime
	 */
	public int getDownTime() {
		return downTime;
	}

	/**
	 * @param downTime the downTime to set
	 */
	public void setDownTime(int downTime) {
		this.downTime = downTime;
	}


	/**
	 * @return the filteredPulses
	 */
	public int getFilteredPulses() {
		return filteredPulses;
	}

	/**
	 * @param filteredPulses the filteredPulses to set
	 */
	public void setFilteredPulses(int filteredPulses) {
		this.filteredPulses = filteredPulses;
	}



	/**
	 * @return the dotPairStatId
	 */
	public int getDotPairStatId() {
		return dotPairStatId;
	}

	/**
	 * @param lane the dotPairStatId to set
	 */
	public void setDotPairStatId(int lane) {
		this.dotPairStatId = lane;
	}


	/**
	 * @return the lastAlive
	 */
	public int getLastAlive() {
		return lastAlive;
	}

	/**
	 * @param lastAlive the lastAlive to set
	 */
	public void setLastAlive(int lastAlive) {
		this.lastAlive = lastAlive;
	}


	/**
	 * @return the lastCount
	 */
	public CountInfo getLastCount() {
		return lastCount;
	}

	/**
	 * @param lastCount the lastCount to set
	 */
	public void setLastCount(CountInfo lastCount) {
		this.lastCount = lastCount;
	}


	/**
	 * @return the lastEvent
	 */
	public int getLastEvent() {
		return lastEvent;
	}

	/**
	 * @param lastEvent the lastEvent to set
	 */
	public void setLastEvent(int lastEvent) {
		this.lastEvent = lastEvent;
	}


	/**
	 * @return the lastPktSeqNum
	 */
	public int getLastPktSeqNum() {
		return lastPktSeqNum;
	}

	/**
	 * @param lastPktSeqNum the lastPktSeqNum to set
	 */
	public void setLastPktSeqNum(int lastPktSeqNum) {
		this.lastPktSeqNum = lastPktSeqNum;
	}


	/**
	 * @return the latency
	 */
	public Statistic getLatency() {
		return latency;
	}

	/**
	 * @param stats the latency to set
	 */
	public void setLatency(Statistic stats) {
		this.latency = stats;
	}


	/**
	 * @return the lqi
	 */
	public Statistic getLqi() {
		return lqi;
	}

	/**
	 * @param stats the lqi to set
	 */
	public void setLqi(Statistic stats) {
		this.lqi = stats;
	}


	/**
	 * @return the occStartTime
	 */
	public int getOccStartTime() {
		return occStartTime;
	}

	/**
	 * @param occStartTime the occStartTime to set
	 */
	public void setOccStartTime(int occStartTime) {
		this.occStartTime = occStartTime;
	}


	/**
	 * @return the occTotalOnTime
	 */
	public int getOccTotalOnTime() {
		return occTotalOnTime;
	}

	/**
	 * @param occTotalOnTime the occTotalOnTime to set
	 */
	public void setOccTotalOnTime(int occTotalOnTime) {
		this.occTotalOnTime = occTotalOnTime;
	}


	/**
	 * @return the out
	 */
	public int getOut() {
		return out;
	}

	/**
	 * @param out the out to set
	 */
	public void setOut(int out) {
		this.out = out;
	}
	
	/**
	 * @return the reboots
	 */
	public int getReboots() {
		return reboots;
	}

	/**
	 * @param reboots the reboots to set
	 */
	public void setReboots(int reboots) {
		this.reboots = reboots;
	}


	/**
	 * @return the repeatedEntry
	 */
	public int getRepeatedEntry() {
		return repeatedEntry;
	}

	/**
	 * @param repeatedEntry the repeatedEntry to set
	 */
	public void setRepeatedEntry(int repeatedEntry) {
		this.repeatedEntry = repeatedEntry;
	}


	/**
	 * @return the rssi
	 */
	public Statistic getRssi() {
		return rssi;
	}

	/**
	 * @param stats the rssi to set
	 */
	public void setRssi(Statistic stats) {
		this.rssi = stats;
	}


	/**
	 * @return the sensorId
	 */
	public int getSensorId() {
		return sensorId;
	}

	/**
	 * @param sensorId the sensorId to set
	 */
	public void setSensorId(int sensorId) {
		this.sensorId = sensorId;
	}


	/**
	 * @return the stuckHighOccur
	 */
	public int getStuckHighOccur() {
		return stuckHighOccur;
	}

	/**
	 * @param stuckHighOccur the stuckHighOccur to set
	 */
	public void setStuckHighOccur(int stuckHighOccur) {
		this.stuckHighOccur = stuckHighOccur;
	}


	/**
	 * @return the superLane
	 */
	public FullLane getSuperLane() {
		return superLane;
	}

	/**
	 * @param superlane the superLane to set
	 */
	public void setSuperLane(FullLane superlane) {
		this.superLane = superlane;
	}


	/**
	 * @return the up
	 */
	public EventFIFO getUp() {
		return up;
	}

	/**
	 * @param up the up to set
	 */
	public void setUp(EventFIFO up) {
		// Replacing a FIFO discards any times still queued in the old one.
		this.up = up;
	}


	/**
	 * @return the up_p
	 */
	public EventFIFO getUp_p() {
		return up_p;
	}

	/**
	 * @param up_p the up_p to set
	 */
	public void setUp_p(EventFIFO up_p) {
		this.up_p = up_p;
	}


	public int getDotCount() {
        return dotCount;
    }

    public void setDotCount(int dotCount1) {
        dotCount = dotCount1;
    }

    public int getLeading() {
        return leading;
    }

    /**
     * This flag is per RF and separate from DotPairStat.leading; setting one does not update the
     * other.
     */
    public void setLeading(int s) {
        leading = s;
    }

    public int getPrintOffset() {
        return printOffset;
    }

    public void setPrintOffset(int offset) {
        printOffset = offset;
    }
}
