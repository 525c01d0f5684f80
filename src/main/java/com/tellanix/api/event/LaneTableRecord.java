package com.tellanix.api.event;

import com.tellanix.util.Messages;

//config blob format.
//examples:
//we have a triangular sensor configuration "1,2,3". The spacing is 10 inches and 30 inches.
//Non-triangular sensor configurations would just have a sensor ID set to 0.
public class LaneTableRecord {
	/**
	 * name stays null until setName is called, unlike sensorIds and spacing, which the constructor
	 * allocates.
	 */
	private byte[] name;
	private int numDots;
	private int[] sensorIds;		
	//Identifiers of the dots configured in this lane 
	private int[] spacing;		
	//spacing.  spacing[0,1] will hold the spacing between the dots

	public static final int NUM_SENSOR_IDS = 3;
	public static final int NUM_SPACING = 2;


	/**
	 * The arrays are fixed at 3 ids and 2 spacings. numDots is set separately and is never checked
	 * against them.
	 */
	public LaneTableRecord()
	{
		sensorIds = new int[NUM_SENSOR_IDS];
		spacing = new int[NUM_SPACING];
	}

	/**
	 * @return the lane name
	 */
	public byte[] getName()
	{
		return name;
	}

	/**
	 * @param lane_name the lane name to set
	 */
	public void setName(byte[] lane_name) {
		this.name = lane_name;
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
	 * Get sensorId at position[index]
	 * @param position
	 * @return
	 * @throws Exception
	 */
	public int getSensorId(int position) throws Exception
	{
		// Only positions 0 to 2 are valid. Anything else throws a checked Exception whose message
		// includes the bad position, so every caller must handle it.
		if(position >= 0 && position < NUM_SENSOR_IDS)
			return sensorIds[position];
		throw new Exception( Messages.getString("LaneTableRecord.0") + position + Messages.getString("LaneTableRecord.1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * set sensorId at position[index]
	 * @param position
	 * @param sensorId
	 * @throws Exception
	 */
	public void setSensorId(int position, int sensorId) throws Exception
	{
		if(position >= 0 && position < NUM_SENSOR_IDS)
			sensorIds[position] = sensorId;
		else
			throw new Exception( Messages.getString("LaneTableRecord.2") + position + Messages.getString("LaneTableRecord.3")); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Get spacing at position[index]
	 * @param position
	 * @return
	 * @throws Exception
	 */
	public int getSpacing(int position) throws Exception
	{
		// Only positions 0 and 1 are valid, with the same checked Exception as for sensor ids.
		if (position >= 0 && position < NUM_SPACING)
			return spacing[position];
		throw new Exception( Messages.getString("LaneTableRecord.4") + position + Messages.getString("LaneTableRecord.5")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * set spacing at position[index]
	 * @param position
	 * @param spacing
	 * @throws Exception
	 */
	public void setSpacing(int position, int spacing) throws Exception
	{
		if(position >= 0 && position < NUM_SPACING)
			this.spacing[position] = spacing;
		else
			throw new Exception( Messages.getString("LaneTableRecord.6") + position + Messages.getString("LaneTableRecord.7")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
