/*
 * Steps one repeater through the sensor channels picked on the scan form, ending on its own
 * channel. initialize splits the repeater's RF channel into sensor and AP channels, works out the
 * first channel to visit and schedules the first RpChannelSwitcher after a delay. Each run either
 * reschedules itself while the scanner reports the repeater busy, or sends command 6 with the next
 * channel. When that channel is the home one the scanner is resumed; otherwise another run is
 * scheduled and nextSensorChannel advances. stop forces an immediate switch back home unless the
 * repeater is busy.
 */
package com.tellanix.gui.view.scan;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.repeater.RepeaterCommandController;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** Performs the actual scanning of an individual Repeater
 * by sending it commands via a Timer.
 */
 class RepeaterScanController {
  ScanController scanner;
  private Application app = Application.getGuiApplication();
  private int mySensorChannel;
  private int myApChannel;
  private int myRpId;
  private Dot rp;
  /**
   * Delay in milliseconds between switch runs, taken from the scanner interval.
   */
  private int timeout;
  /**
   * Channel the next RpChannelSwitcher run will send.
   */
  private int nextSensorChannel;
  private RpChannelSwitcher rpChannelSwitcher;
  private ArrayList<Integer> channelList;   

  /** Class constructor. */
  RepeaterScanController(ScanController scanner, Dot rp) {
    this.scanner = scanner;
    this.rp = rp;
    this.timeout = scanner.getInterval();
  }

  /** Advances to the next selected sensor channel, wrapping after 15,
   * or back to the repeater's own sensor channel. */
  public void getNextChannel(){
    boolean validChannel = false;
    while (validChannel == false) {
      // The loop always ends because the home channel, a 4-bit value, is accepted on every pass.
      // Example: home 3, list [5, 9], current 5 gives 6, 7, 8 and stops at 9.
      if (nextSensorChannel == 15) {
        nextSensorChannel = 0;
      } else {
        nextSensorChannel++;
      }
      for (int i=0;i < channelList.size(); i++) {
        if (nextSensorChannel == channelList.get(i)) {
          validChannel = true;
        }
      }
      if (nextSensorChannel == mySensorChannel) validChannel = true;
    }
  }

  /** Cancels the pending channel switch; returns 0 on success, -1 otherwise */
  public int cancelTimer(){
    // TimerTask.cancel returns false when the task has already run or was never scheduled.
    if (rpChannelSwitcher.cancel()) {
      return 0;
    } else {
      return -1;
    }
  }

  public int stop() {
    // A nonzero busy value is passed back to the caller and nothing is sent.
    if (scanner.getRpScan2((short)myRpId) > 0){
      return scanner.getRpScan2((short)myRpId);
    } else {
      System.out.println("Stopping repeater");
      nextSensorChannel = mySensorChannel;
      rpChannelSwitcher.cancel();
      // The new task is run straight away on the caller's thread and sends the home channel; if
      // the scanner reports the repeater busy at that moment, it reschedules itself instead.
      rpChannelSwitcher = new RpChannelSwitcher();
      rpChannelSwitcher.run();

      return 0;
    }
  }

  /** Put this repeater GUI dot on scan command */
  public void initialize() {
    System.out.println("Initialzing rpScanner..."); //$NON-NLS-1$
    int rfChannel = rp.getRfChannel();
    // The high nibble is the sensor channel and the low nibble the AP channel, so 0x37 gives
    // sensor 3 and AP 7.
    mySensorChannel = (rfChannel >> 4) & 0xf;
    myApChannel = rfChannel & 0xf;
    myRpId = rp.getId();
    String repeaterIdStr = String.format("%04X", myRpId); //$NON-NLS-1$
    nextSensorChannel = mySensorChannel;
    System.out.println("Printing...");
    app.getMainForm().getScanForm().setSensorListText(Messages.getString("ScanController.33") //$NON-NLS-1$
						      + repeaterIdStr
						      + Messages.getString("ScanController.34") //$NON-NLS-1$
						      + myApChannel
						      + Messages.getString("ScanController.35") //$NON-NLS-1$
						      + mySensorChannel + "\n"); //$NON-NLS-1$

    // Must be loaded before getNextChannel, which reads it.
    channelList = app.getMainForm().getScanForm().getChanneList();
    getNextChannel();
    System.out.println("Scan repeater channel set");

    Timer timer = new Timer();
    // The first switch waits 30 seconds per repeater beyond the interval: an interval of 5000 with
    // 2 repeaters gives 65000 ms.
    timer.schedule(rpChannelSwitcher = new RpChannelSwitcher(), timeout + ((1000*30)*scanner.getTotalRepeaters()));
    System.out.println("Timer set");
  }

  /** Timer task that steps the repeater through its sensor channels */
  public class RpChannelSwitcher extends TimerTask {
    /** Sends the next sensor channel to the repeater, or reschedules
	  * itself while the repeater is still busy. */
    public void run() {
      System.out.println("getRpScan2: " + (short)myRpId  + "-" + scanner.getRpScan2((short)myRpId) + " NextSensorChannel:" + nextSensorChannel);
      if(scanner.getRpScan2((short)myRpId) == 0){
        app.getMainForm().getRepeaterForm();

        // Assume that the ping is off
        int config = 0;

        int apChannel = myApChannel;
        // Bits 0 to 3 carry the AP channel, 4 to 7 the sensor channel and 8 up the config, so AP 7
        // with sensor 9 gives 0x97.
        int repeaterParams = (config << 8) | (nextSensorChannel << 4) | apChannel;
        int command = 6;
        String repeaterIdStr = String.format("%04X", myRpId); //$NON-NLS-1$
        // Set parameters
        if (nextSensorChannel != mySensorChannel) {
          app.getMainForm().getScanForm().setSensorListText(Messages.getString("ScanController.38") //$NON-NLS-1$
              + repeaterIdStr
              + ":" + apChannel //$NON-NLS-1$
              + "->" + nextSensorChannel + "\n"); //$NON-NLS-1$
        }
        SnpConnection conn = app.getSnpConnection();
        RepeaterCommandController repeaterController = new RepeaterCommandController(null, conn, null, false);
        repeaterController.setNextSensorChannel(nextSensorChannel);
        repeaterController.setScanRetryFlag(1);
        repeaterController.setCommand((short)(command)); 
        repeaterController.setParameter((short)(repeaterParams));
        repeaterController.setRepeaterCommand(true);
        repeaterController.setRepeaterId(myRpId); 
        repeaterController.setRepeaterIdStr(repeaterIdStr);
        repeaterController.execute();

        // Sending the home channel ends the cycle and hands control back to the scanner.
        if (nextSensorChannel == mySensorChannel) {
          scanner.resume(rp.getRepeaterId());
        } else {
          Timer timer = new Timer();
          // The task is scheduled before the channel advances; when it runs, it sends the channel
          // chosen next.
          timer.schedule(rpChannelSwitcher = new RpChannelSwitcher(), timeout);
          getNextChannel();
        }
      } else {
        Timer timer = new Timer();
        // While the repeater is busy the same channel is retried after another interval.
        timer.schedule(rpChannelSwitcher = new RpChannelSwitcher(), timeout);
      }
    }
  }
}
