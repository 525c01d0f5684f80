package com.tellanix.api.event;

public class EventAPIConstants
{
	//options flags
	public static final int INDIV_SPEED_ENABLE		= 0x1;
	public static final int INDIV_SPEED_SINGLEFILE	= 0x2;
	/**
	 * 0x3 is the union of the two bits above, so a mask test for it also matches when both of them
	 * are set.
	 */
	public static final int INDIV_SPEED_MARKSMAN	= 0x3;

	public static final int UNITS_IMPERIAL	= 0;
	public static final int UNITS_METRIC	= 1;

	// summary_flags bits
	public static final int MEDIAN	= 0x1;
	/**
	 * Each summary flag is a distinct power of two, so they can be ORed together. HIST5 at 0x400
	 * is the highest bit used.
	 */
	public static final int HIST	= 0x2;
	public static final int EIGHTY	= 0x4;
	public static final int NINETY	= 0x8;
	public static final int NINETY5	= 0x10;
	public static final int AVG		= 0x20;
	public static final int STD		= 0x40;
	public static final int HIST2   = 0x80;
	public static final int HIST3   = 0x100;
	public static final int HIST4   = 0x200;
	public static final int HIST5   = 0x400;

	//This is the minimum number of sensychks needed before an RF goes to the processing queue
	public static final int DELAY_PROC = 5;

	/**
	 * EventFIFO keeps one slot empty, so a FIFO of this size holds at most 15 events.
	 */
	public static final int FIFO_SIZE = 16;
	
	//number of leading or trailing events in queue
	public static final int SPEEDPAIR_LIST_SIZE = 10;
	//individual speed feature. Events figure into new value calc in context of the life of the vehicle
	public static final int SPEEDPAIR_EVENT_LEADING = 0x1;
	public static final int SPEEDPAIR_EVENT_TRAILING = 0x2;
	/**
	 * TIMEOUT is zero, so it has to be compared with ==, as SpeedPair.newEvent does. A mask test
	 * against it is always zero.
	 */
	public static final int SPEEDPAIR_EVENT_TIMEOUT = 0x0;

	// Up time histogram size
	public static final int HIST_SIZE = 100;

	// When length > LENGTH_THRESHOLD in distance indeterminate
	public static final int LENGTH_THRESHOLD = 50;

	public static final int ADAPTIVE_HOLD 	= 10;		// minimum downhold for the cross lane dot
	public static final int SYNC_WINDOW		= 30;		// synchronization window

}
