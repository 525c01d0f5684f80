/*
 * Receives progress percentages from FtpClient during get and put.
 */
package com.tellanix.util;

public interface FtpClientListener {
	public void progress(double perc);
}
