package com.tellanix.util;

/**
 * Upload reports are scaled to stay at or below 98.
 */
public interface HttpTransferClientListener {
  /**
   * transfer progress percentage
   * 
   * @param percentage
   *          0-100
   */
  public void progress(double percentage);
}
