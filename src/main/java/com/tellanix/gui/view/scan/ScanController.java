/*
 * Runs a timed sweep over the RF channels chosen in setChannels, lists the Dot reports it receives
 * in a separate text window, and can start repeater scans on repeater dots. realize saves the
 * discover-mode setting, opens the window and schedules a ChannelSwitcher. Each switcher retunes
 * through a system-table update, then schedules a successor for the next selected channel until
 * the sweep wraps back to the starting channel. The scan and rpScan counters and the per-repeater
 * counts in rpCount are shared by add, resume and the switchers, and a switcher holds its channel
 * while rpScan is non-zero. stop retunes to the starting channel, stops every repeater scanner,
 * restores discover mode and clears all state.
 */
package com.tellanix.gui.view.scan;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableOwnerImpl;
import com.tellanix.api.table.TableRequester;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.model.SystemModel;
import com.tellanix.gui.view.system.SystemTableUpdater;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Controller object for performing Repeater Scan on all discovered Repeaters
 * from RfScan.
 * 
 * This is the class responsible for allowing the scanning of multiple channels,
 * and scanning the repeaters on each of those channels.
 *
 */

public class ScanController extends BasicForm {

  /**
   * Output area of the results window built in initialize; add rewrites its whole text each time a
   * row is added.
   */
  private JTextPane tp = new JTextPane();
  private JScrollPane sp = new JScrollPane(tp);

  /**
   * Dots already handled in this scan, keyed by id, so add processes each id once; stop clears it.
   */
  private HashMap<Short, Dot> dotTable = new HashMap<Short, Dot>();
  private ArrayList<RepeaterScanController> rpTable = new ArrayList<RepeaterScanController>();
  /**
   * Accumulated results text; initialize resets it to a header and add appends one tab-separated
   * row per listed dot.
   */
  private String printout = Messages.getString("ScanController.0"); //$NON-NLS-1$

  private Application app = Application.getGuiApplication();

  /**
   * Last table request started by a switcher; setRequester cancels it before a newer one replaces
   * it.
   */
  private TableRequester requester;
  private ChannelSwitcher channelSwitcher;
  /**
   * Selected channel numbers from setChannels. It is public and returned live by getChannelList,
   * so callers see later changes, including the clear in stop.
   */
  public ArrayList<Integer> channelList = new ArrayList<Integer>();
  /**
   * Upper-cased sensor ids to look for; when non-empty, add lists only matching dots and calls
   * stop once every entry has been found.
   */
  private ArrayList<String> dotSearchList = new ArrayList<String>();
  /**
   * Channel in use when realize ran; the sweep ends when a switcher lands back on it, and stop
   * retunes to it.
   */
  private int myChannel;
  /**
   * Delay in milliseconds between channel switches; setInterval replaces it using minutes.
   */
  private int timeout = 20000; // 20 seconds
  private int nextChannel;
  /**
   * Count of active scans; add acts only when it is exactly 1, and the completion branch of a
   * switcher runs only while it is positive.
   */
  private int scan = 0;
  /**
   * Running repeater scans for dots whose repeater id is 0; while non-zero, a switcher does not
   * retune but reschedules itself on the same channel.
   */
  private int rpScan = 0;
  private HashMap<Short, Short> rpCount = new HashMap<Short, Short>();
  /**
   * Discover-mode setting saved by realize so the end of the sweep or stop can restore it.
   */
  private boolean discoverMode;

  private JFrame f;

  /**
   * Set by setDoRp: start a RepeaterScanController for each new repeater dot. doRp2 also allows
   * that for repeaters reporting a non-zero repeater id.
   */
  boolean doRp;
  boolean doRp2;

  public ScanController() {
    super(Messages.getString("ScanController.1")); //$NON-NLS-1$
    dotTable.clear();
    rpCount.clear();
    channelList.clear();
    dotSearchList.clear();
    rpCount.clear();
  }

  @Override
  public void initialize() {
    printout = Messages.getString("ScanController.2"); //$NON-NLS-1$
    tp.setText(""); //$NON-NLS-1$
    f = new JFrame(Messages.getString("ScanController.4")); //$NON-NLS-1$
    Container contentPane = f.getContentPane();
    int y = 0;

    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = y;
    c.weightx = 1;
    c.weighty = 1;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(15, 15, 15, 15);
    c.ipadx = 0;
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    contentPane.add(p, BorderLayout.CENTER);

    tp.setPreferredSize(new Dimension(400, 400));
    p.add(sp, c);

    URL url = BasicForm.class.getResource("icon.gif"); //$NON-NLS-1$
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      f.setIconImage(icon.getImage());
    }
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(true);
    f.addWindowListener(new WindowListener() {
      public void windowClosing(WindowEvent e) {
        System.out.println("WindowListener method called: windowClosing."); //$NON-NLS-1$
        tp.setText(""); //$NON-NLS-1$
        f.dispose();
      }

      public void windowActivated(WindowEvent e) {
      }

      public void windowClosed(WindowEvent e) {
      }

      public void windowDeactivated(WindowEvent e) {
      }

      public void windowDeiconified(WindowEvent e) {
      }

      public void windowIconified(WindowEvent e) {
      }

      public void windowOpened(WindowEvent e) {
      }

    });
  }

  /**
   * Timer task that retunes to one channel and chains the next step. It schedules any successor on
   * a new Timer and stores it in channelSwitcher, which is how the finally block tells whether the
   * sweep moved on.
   */
  public class ChannelSwitcher extends TimerTask {
    private int channel;
    public Timer timer;

    public ChannelSwitcher(int channel) {
      this.channel = channel;
    }

    public void run() {
      try {
        if (app.isConnected()) {
          if (rpScan == 0) {
            app.getMainForm().getSystemModel().setRfChannel(channel);
            app.getMainForm().setApRfChannel(channel);

            final SystemModel systemModel = app.getMainForm()
                .getSystemModel();

            // Supplies one system-table row built from the current model, with the new channel
            // first; the null entries fill columns this row leaves unset.
            TableOwner owner = new TableOwnerImpl() {
              ArrayList<ArrayList> store;

              @Override
              public ArrayList<ArrayList> getStore() {
                store = new ArrayList<ArrayList>();
                ArrayList<Object> row = new ArrayList<Object>();
                store.add(row);
                row.add((long) systemModel.getRfChannel());
                row.add(systemModel.isMasterMode());
                row.add(systemModel.getSnpFlags());
                row.add(systemModel.getSnpParameters());
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(systemModel.getTestFlags());
                row.add(systemModel.getExtraLatency());
                row.add(systemModel.getRadioPower());
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(systemModel.getCcFixedLatency());
                row.add(systemModel.getCcFlags());
                row.add(systemModel.getColorCode());
                return store;
              }

              @Override
              public void setStore(ArrayList<ArrayList> store) {
                this.store = store;
              }

              @Override
              public void onSuccess(TableRequester runner) {
              }

              @Override
              public void onProgress(TableRequester runner,
                  int counter) {
              }

              // Shows the requester's error text in the status line; success and progress need no
              // action.
              @Override
              public void onFailure(TableRequester runner) {
                String msg = Messages.getString("ScanController.10") //$NON-NLS-1$
                    + runner.getErrorString()
                    + Messages.getString("ScanController.11"); //$NON-NLS-1$
                setStatusErrorText(msg);
              }

            };

            SnpConnection connection = app.getSnpConnection();
            SystemTableUpdater updater = new SystemTableUpdater(
                owner, connection, TableConstants.SystemTable.TABLE_ID);
            setRequester(updater);
            updater.execute(app.getConnectionTimeout());
            // Away from the home channel the sweep continues; landing back on it ends the sweep.
            if (channel != myChannel) {
              app
                  .getMainForm()
                  .getScanForm()
                  .setSensorListText(
                      Messages
                          .getString("ScanController.13") + channel + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
              boolean validChannel = false;

              // Advance to the next selected channel, wrapping from 15 to 0, and accept the home
              // channel so the loop ends even with nothing selected. Example: home 3 and list [5,
              // 1] give 4, skipped, then 5.
              while (validChannel == false) {
                if (nextChannel >= 15) {
                  nextChannel = 0;
                } else
                  nextChannel++;

                for (int i = 0; i < channelList.size(); i++) {
                  if (nextChannel == channelList.get(i))
                    validChannel = true;
                }

                if (nextChannel == myChannel)
                  validChannel = true;
              }
              timer = new Timer();
              timer.schedule(channelSwitcher = new ChannelSwitcher(
                  nextChannel), timeout);
            } else if (scan > 0) {
              // Back on the home channel: report completion, restore the saved discover mode and
              // lower scan, which makes add ignore further dots.
              app
                  .getMainForm()
                  .getScanForm()
                  .setSensorListText(
                      Messages.getString("ScanController.15")); //$NON-NLS-1$
              app
                  .getMainForm()
                  .getScanForm()
                  .setStatusText(
                      Messages.getString("ScanController.16")); //$NON-NLS-1$
              if (discoverMode != app.getMainForm().getSystemModel()
                  .isDiscoverMode()) {
                System.out.println(discoverMode);
                app.getMainForm().setDiscoverMode(discoverMode);
              }
              setScan(false);
            }
          } else {
            // Repeater scans are still running, so retry this same channel after another timeout.
            timer = new Timer();
            timer.schedule(channelSwitcher = new ChannelSwitcher(
                channel), timeout);
          }
        } else {
          setStatusErrorText(Messages.getString("ScanController.17")); //$NON-NLS-1$
        }
      } finally {
        // Callback to finish the scan, making panel objects usable again
        if (channelSwitcher == this || scan == 0) {
          // Reached when this run scheduled no successor, because channelSwitcher is still this,
          // or when no scan is active.
          app.getMainForm().getScanForm().setScanPanelFinished();
        }
      }
    }
  }

  private void setRequester(TableRequester req) {
    if (requester != null) {
      requester.cancel();
    }
    requester = req;
  }

  // Setup scanRf.
  public void realize(JList sensorList) {

    // Discover mode is forced on for the sweep, and the old value is kept for restoring later.
    discoverMode = app.getMainForm().getSystemModel().isDiscoverMode();
    System.out.println(discoverMode);
    if (!discoverMode)
      app.getMainForm().setDiscoverMode(true);

    initialize();

    // Search ids are upper-cased to match the %04X ids formed in add.
    for (int i = 0; i < sensorList.getModel().getSize(); i++) {
      dotSearchList.add(sensorList.getModel().getElementAt(i)
          .toString().toUpperCase());
    }

    myChannel = app.getMainForm().getSystemForm().getSystemModel()
        .getRfChannel();
    nextChannel = myChannel;

    boolean validChannel = false;

    // find the next selected channel after the current one
    do {
      // Same wrap-around search as in ChannelSwitcher.run. The channel found is the first one
      // switched to; with no channel selected it comes back to myChannel, and the sweep ends on
      // its first run.
      validChannel = false;
      if (nextChannel >= 15) {
        nextChannel = 0;
      } else
        nextChannel++;

      for (int i = 0; i < channelList.size(); i++) {
        if (nextChannel == channelList.get(i))
          validChannel = true;
      }

      if (nextChannel == myChannel)
        validChannel = true;
    } while (validChannel == false);

    app
        .getMainForm()
        .getScanForm()
        .setSensorListText(
            "Scanning channel: " + myChannel + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    Timer timer = new Timer();
    System.out.println("myChannel: " + myChannel + "nextChannel: " //$NON-NLS-1$ //$NON-NLS-2$
        + nextChannel);

    // The first switch comes after one full timeout, so the home channel is scanned first; setScan
    // then raises scan to 1, which enables add.
    timer.schedule(channelSwitcher = new ChannelSwitcher(nextChannel),
        timeout);
    setScan(true);

  }

  // Add a Dot which we might want to scan. We only add a Dot if it is unique
  // and we haven't previously added it to our local list.

  public void add(Dot dot) {
    // Dots are ignored unless exactly one scan is active.
    if (scan == 1) {
      short id = dot.getId();
      short rpScan2 = 0;
      // Four-digit upper-case hex of the id's low 16 bits, e.g. id 26 gives 001A and id -1 gives
      // FFFF.
      String idStr = String.format("%04X", 0xffff & dot.getId()); //$NON-NLS-1$

      // If we have not seen it, add the Dot; if it is a Repeater and
      // repeater scan is requested, create and run a new
      // RepeaterScanController on it

      if (!dotTable.containsKey(id)) {
        dotTable.put(id, dot);

        // Without a search list every new dot is listed. With one, only a dot whose id matches an
        // entry is listed, that entry is removed, and the scan stops once the list is empty.
        if (dotSearchList.size() == 0 && scan > 0) {
          printout += idStr
              + "\t" + dot.getChannelStr() + "\t" + dot.getRepeaterIdStr() + "\t\t" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
              + Boolean.toString(dot.isRepeater()).toUpperCase() + "\n"; //$NON-NLS-1$
          tp.setText(printout);
        } else {
          tp.setText(printout);
          for (int i = 0; i < dotSearchList.size(); i++) {
            if (dotSearchList.get(i).compareTo(idStr) == 0) {
              printout += idStr
                  + "\t" + dot.getChannelStr() + "\t" + dot.getRepeaterIdStr() + "\t\t" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                  + Boolean.toString(dot.isRepeater()).toUpperCase()
                  + "\n"; //$NON-NLS-1$
              tp.setText(printout);
              dotSearchList.remove(i);

              if (dotSearchList.size() == 0) {
                stop();
              }
            }
          }
        }

        // A repeater whose repeater id is 0 is counted in rpScan and so pauses channel switching;
        // with doRp2, a repeater with a non-zero repeater id is counted per repeater id in rpCount
        // instead.
        if (doRp && dot.isRepeater()) {
          RepeaterScanController rpScanner = new RepeaterScanController(
              this, dot);

          // We want to scan the repeaters associated with the dot
          if (doRp2 && dot.getRepeaterId() != 0) {
            setRpScan2((short) dot.getRepeaterId(), true);
            if (!rpCount.containsKey(id))
              rpCount.put(id, rpScan2);
            rpScanner.initialize();
          } else if (dot.getRepeaterId() == 0) {
            setRpScan(true);
            if (!rpCount.containsKey(id))
              rpCount.put(id, rpScan2);
            rpScanner.initialize();
          }

          rpTable.add(rpScanner);
        }
      }
    }
  }

  /**
   * Undoes a count taken in add: a non-zero id decrements that repeater's count, and 0 decrements
   * rpScan, which can let a waiting switcher retune.
   */
  public void resume(int id) {
    if (id != 0)
      setRpScan2((short) id, false);
    else
      setRpScan(false);
  }

  /**
   * Both repeater counters stop at zero, so extra decrements are ignored.
   */
  public void setRpScan(boolean status) {
    if (status == true) {
      rpScan++;
    } else if (rpScan > 0)
      rpScan--;
  }

  public int getTotalRepeaters() {
    return rpTable.size();
  }

  /**
   * A missing key counts as 0; e.g. two true calls then one false leave 1 stored.
   */
  public void setRpScan2(short repeater, boolean status) {
    short value = 0;
    if (rpCount.containsKey(repeater))
      value = rpCount.get(repeater);

    if (status == true) {
      value++;
    } else if (value > 0)
      value--;

    rpCount.put(repeater, value);

    System.out.println("set rpCount success: " + repeater + "-" //$NON-NLS-1$ //$NON-NLS-2$
        + getRpScan2(repeater));
  }

  public short getRpScan2(short repeater) {
    return rpCount.get(repeater);
  }

  /**
   * Raised by realize and lowered at the end of the sweep or by stop; it never goes below zero.
   */
  public void setScan(boolean status) {
    if (status == true) {
      scan++;
    } else if (scan > 0)
      scan--;
  }

  public void stop() {
    int retry = 1;
    System.out.println("stopping scan"); //$NON-NLS-1$
    // Once the list is cleared, any later switcher step can only find the home channel.
    channelList.clear();

    if (scan > 0) {
      setScan(false);
      // Cancel the pending switch, then retune to the home channel synchronously on this thread.
      // scan was lowered first, so that run skips the completion steps once scan is 0. If repeater
      // scans are holding the sweep, that run schedules a successor, and the following cancel
      // stops it.
      channelSwitcher.cancel();
      channelSwitcher = new ChannelSwitcher(myChannel);
      channelSwitcher.run();
      channelSwitcher.cancel();

      // Keep calling stop on the repeater scanners until every one returns 0; each finished
      // scanner is removed, and i steps back so the next one is not skipped.
      while (retry > 0) {
        retry = 0;

        for (int i = 0; i < rpTable.size(); i++) {
          if (rpTable.get(i).stop() > 0) {
            retry++;
            System.out.println(retry);
          } else {
            rpTable.remove(i);
            i--;
          }
        }
      }

      if (discoverMode != app.getMainForm().getSystemModel().isDiscoverMode()) {
        System.out.println(discoverMode);
        app.getMainForm().setDiscoverMode(discoverMode);
      }

      app.getMainForm().getScanForm().setStatusText(""); //$NON-NLS-1$
      dotTable.clear();
      rpTable.clear();
      channelList.clear();
      dotSearchList.clear();
      rpCount.clear();

      app.getMainForm().getScanForm().setSensorListText(
          Messages.getString("ScanController.15")); //$NON-NLS-1$
      app.getMainForm().getScanForm().setStatusText(
          Messages.getString("ScanController.16")); //$NON-NLS-1$
    }
  }

  // Closes ScanController's window.
  public void closeWindow() {
    Application.getGuiApplication().getMainForm().getScanForm().setStatusText(""); //$NON-NLS-1$
    f.dispose();
    f.setVisible(false);
  }

  public void setDoRp(boolean value) {
    this.doRp = value;
  }

  public void setDoRp2(boolean value) {
    this.doRp2 = value;
  }

  public void setChannels(JList channels) {
    // Appends the selected values, so repeated calls accumulate; each must parse as an int, or
    // Integer.parseInt throws NumberFormatException.
    Object[] obj = channels.getSelectedValues();
    for (int i = 0; i < obj.length; i++) {
      channelList.add(Integer.parseInt(obj[i].toString()));
    }
  }

  /**
   * Example: 2 minutes gives 120000 ms.
   */
  public void setInterval(int minutes) {
    timeout = minutes * 60 * 1000;
  }

  /**
   * Returns milliseconds, not the minutes that setInterval takes.
   */
  public int getInterval() {
    return timeout;
  }

  public ArrayList<Integer> getChannelList() {
    return channelList;
  }

}
