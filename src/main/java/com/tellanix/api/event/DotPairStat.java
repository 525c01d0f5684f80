package com.tellanix.api.event;

/**
 * Block of lane specific data.
 *
 */
public class DotPairStat {
	
	/**
	 * No constructor is declared, so every FIFO, Statistic and SpeedPair field starts null and the
	 * numbers start at zero until the owner fills them in through the setters.
	 */
	private int leading;
	private double spacing;
	
	/**
	 * The getters hand out the live buffers and statistics, so whatever a caller pushes or pops
	 * changes this block.
	 */
	private EventFIFO carRef;
	private Statistic speeds;
	private Statistic speeddif;
	private Statistic length;
	private EventFIFO speedBuf;
	private EventFIFO speedRunningAvg;
	private EventFIFO lengthBuf;
	/**
	 * Only this side of the link is stored. A pairing stays one-sided unless setOtherDotPairStat
	 * is also called on the other instance.
	 */
	private DotPairStat otherDotPairStat;
	/**
	 * speedPair and speedPairAdaptiveDownhold are independent SpeedPair objects, each with its own
	 * event lists, timeout and previousDelta.
	 */
	private SpeedPair speedPair;
	/**
	 * EventAPIConstants.ADAPTIVE_HOLD is described as the minimum downhold for the cross lane dot.
	 * setDownhold stores the value as given, without that floor.
	 */
	private int downhold;
	private SpeedPair speedPairAdaptiveDownhold;
	

	
	/**
	 * @return the carRef
	 */
	public EventFIFO getCarRef() {
		return carRef;
	}

	/**
	 * @param carRef the carRef to set
	 */
	public void setCarRef(EventFIFO carRef) {
		this.carRef = carRef;
	}

	/**
	 * @return the downhold
	 */
	public int getDownhold() {
		return downhold;
	}

	/**
	 * @param downhold the downhold to set
	 */
	public void setDownhold(int downhold) {
		this.downhold = downhold;
	}

	/**
	 * @return the leading
	 */
	public int getLeading() {
		return leading;
	}

	/**
	 * @param leading the leading to set
	 */
	public void setLeading(int leading) {
		this.leading = leading;
	}

	/**
	 * @return the length
	 */
	public Statistic getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(Statistic length) {
		this.length = length;
	}

	/**
	 * @return the lengthBuf
	 */
	public EventFIFO getLengthBuf() {
		return lengthBuf;
	}

	/**
	 * @param lengthbuf the lengthBuf to set
	 */
	public void setLengthBuf(EventFIFO lengthbuf) {
		this.lengthBuf = lengthbuf;
	}

	/**
	 * @return the otherDotPairStat
	 */
	public DotPairStat getOtherDotPairStat() {
		return otherDotPairStat;
	}

	/**
	 * @param otherDotStat the otherDotPairStat to set
	 */
	public void setOtherDotPairStat(DotPairStat otherDotStat) {
		this.otherDotPairStat = otherDotStat;
	}

	/**
	 * @return the spacing
	 */
	public double getSpacing() {
		return spacing;
	}

	/**
	 * @param spacing the spacing to set
	 */
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	/**
	 * @return the speedBuf
	 */
	public EventFIFO getSpeedBuf() {
		return speedBuf;
	}

	/**
	 * @param speedBuf the speedBuf to set
	 */
	public void setSpeedBuf(EventFIFO speedBuf) {
		this.speedBuf = speedBuf;
	}

	/**
	 * @return the speeddif
	 */
	public Statistic getSpeeddif() {
		return speeddif;
	}

	/**
	 * @param speeddif the speeddif to set
	 */
	public void setSpeeddif(Statistic speeddif) {
		this.speeddif = speeddif;
	}

	/**
	 * @return the speedPair
	 */
	public SpeedPair getSpeedPair() {
		return speedPair;
	}

	/**
	 * @param speedPair the speedPair to set
	 */
	public void setSpeedPair(SpeedPair speedPair) {
		this.speedPair = speedPair;
	}

	/**
	 * @return the speedPairAdaptiveDownhold
	 */
	public SpeedPair getSpeedPairAdaptiveDownhold() {
		return speedPairAdaptiveDownhold;
	}

	/**
	 * @param speedpairAdaptiveDownhold the speedPairAdaptiveDownhold to set
	 */
	public void setSpeedPairAdaptiveDownhold(SpeedPair speedpairAdaptiveDownhold) {
		this.speedPairAdaptiveDownhold = speedpairAdaptiveDownhold;
	}

	/**
	 * @return the speedRunningAvg
	 */
	public EventFIFO getSpeedRunningAvg() {
		return speedRunningAvg;
	}

	/**
	 * @param speedRunningAvg the speedRunningAvg to set
	 */
	public void setSpeedRunningAvg(EventFIFO speedRunningAvg) {
		this.speedRunningAvg = speedRunningAvg;
	}

	/**
	 * @return the speeds
	 */
	public Statistic getSpeeds() {
		return speeds;
	}

	/**
	 * @param speeds the speeds to set
	 */
	public void setSpeeds(Statistic speeds) {
		this.speeds = speeds;
	}
}
