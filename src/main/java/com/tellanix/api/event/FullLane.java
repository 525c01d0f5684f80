package com.tellanix.api.event;

/**
 * Block of lane specific data.
 *
 */
public class FullLane { 
	/**
	 * No constructor is declared: length and speeds stay null until set, and the numeric fields
	 * start at zero.
	 */
	private int laneId;        //system-wide channel that the lane outputs on
	/**
	 * name starts as 32 zero bytes. setName swaps in the caller's array of any length, and getName
	 * returns the live array, so edits through either reference change this lane.
	 */
	private byte[] name = new byte[32]; 
	//A simple identifer like "northbound". Editable.
	private int numDots;       		//Number of dots in the lane
	/**
	 * Stored as given. Nothing here keeps occupancy within 0 to 100.
	 */
	private double occupancy;		//percent sensor occupancy
	/**
	 * count is a plain field; the reset "since last update" is up to whoever calls setCount.
	 */
	private int count;         		//number of up events since last update
	private int lastdown;      		//timestamp from the start of the last car seen
	private int lastup;        		//timestamp from the start of the last car seen
	/**
	 * Statistic blocks are shared by reference through getLength and getSpeeds, not copied.
	 */
	private Statistic length;         
	//statistics on the total length of the object
	//inferred from the car interrupts (inches)
	private int diag;
	private Statistic speeds;          
	//statistics on the observed speeds (RF report, mph)
	private double speedAvg;   		//running speed average (eventually switch to speeds stat block)



	/**
	 * @return the laneId
	 */
	public int getLaneId() {
		return laneId;
	}
	/**
	 * @param laneId the laneId to set
	 */
	public void setLaneId(int laneId) {
		this.laneId = laneId;
	}


	/**
	 * @return the name
	 */
	public byte[] getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(byte[] name) {
		this.name = name;
	}


	/**
	 * @return the numDots
	 */
	public int getNumDots() {
		return numDots;
	}
	/**
	 * @param numDots the numDots to set
	 */
	public void setNumDots(int numDots) {
		this.numDots = numDots;
	}


	/**
	 * @return the occupancy
	 */
	public double getOccupancy() {
		return occupancy;
	}
	/**
	 * @param occupancy the occupancy to set
	 */
	public void setOccupancy(double occupancy) {
		this.occupancy = occupancy;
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
	 * @return the lastdown
	 */
	public int getLastdown() {
		return lastdown;
	}
	/**
	 * @param lastdown the lastdown to set
	 */
	public void setLastdown(int lastdown) {
		this.lastdown = lastdown;
	}


	/**
	 * @return the lastup
	 */
	public int getLastup() {
		return lastup;
	}
	/**
	 * @param lastup the lastup to set
	 */
	public void setLastup(int lastup) {
		this.lastup = lastup;
	}


	/**
	 * @return the length
	 */
	public Statistic getLength() {
		return length;
	}
	/**
	 * @param stats the length to set
	 */
	public void setLength(Statistic stats) {
		this.length = stats;
	}


	/**
	 * @return the diag
	 */
	public int getDiag() {
		return diag;
	}
	/**
	 * @param diag the diag to set
	 */
	public void setDiag(int diag) {
		this.diag = diag;
	}


	/**
	 * @return the speeds
	 */
	public Statistic getSpeeds() {
		return speeds;
	}
	/**
	 * @param stats the speeds to set
	 */
	public void setSpeeds(Statistic stats) {
		this.speeds = stats;
	}


	/**
	 * @return the speedAvg
	 */
	public double getSpeedAvg() {
		return speedAvg;
	}
	/**
	 * @param speedAvg the speedAvg to set
	 */
	public void setSpeedAvg(double speedAvg) {
		this.speedAvg = speedAvg;
	}
}
