/*
 * Accumulates sum, sum of squares, count and a 100-bucket histogram of samples; clear zeroes them
 * all.
 */
package com.tellanix.api.event;

/**
 * This class implements a statistic class to store summary values
 * @APICompatibility Internal use.
 */
public class Statistic {

	private double sum = 0.0;
	private double sumSquares = 0.0;
	private int[] hist = new int[100];
	private int count;

	public Statistic() {
	}
	
	public void add(double entry, double hist_conv_mult, double hist_conv_add) {
		// Shifts, scales and truncates toward zero: entry 4.7, add 0.3, mult 10 gives 50; indexes
		// outside 0 to 99 clamp to the end buckets.
		int index = (int)((entry + hist_conv_add)*hist_conv_mult);

		sum += entry;
		sumSquares += entry*entry;
		if (index < 0) {
			hist[0]++;
		} else if (index >= 100) {
			hist[99]++;						
		} else {
			hist[index]++;
		}
		count++;	
	}
	
	public void clear() {
		count = 0;
		sum = 0.0;
		sumSquares = 0.0;
		for(int i=0; i<100;i++) hist[i] = 0;
	}
}
