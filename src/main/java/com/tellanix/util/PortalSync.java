package com.tellanix.util;

public class PortalSync {

	/**
	 * Calculate the sensor ref.
	 * @param sensorID sensor id
	 * @param timestamp value added to the sensor id bytes
	 * @return sensor ref, 0-29
	 */
	public static int getPortalSyncRef(int sensorID, int timestamp) {
		int byte0 = sensorID & 0x000000FF;
		int byte1 = (sensorID >> 8) & 0x000000FF;
		int byte2 = timestamp;
		// + binds tighter than &, so the mask covers the whole sum. Sensor 0x1234 with timestamp
		// 10 gives 52+18+10=80, so ref 20.
		int sum = byte0 + byte1 + byte2 & 0x0000FFFF;
		int ret = sum % 30;
		return ret;
	}

}//end PortalSync
