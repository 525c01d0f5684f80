/*
 * Hosts a ScanPanel and forwards dot reports, sensor-list text and the scan-finished callback to
 * it, and checks for an SNP connection. Spring calls afterPropertiesSet, which builds the window.
 * Closing that window clears the panel, stops any scan and closes the scanner's results window.
 */
package com.tellanix.gui.view.scan;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.MessageDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JTabbedPane;

import org.springframework.beans.factory.InitializingBean;

public class ScanForm extends BasicForm implements InitializingBean {

  private SnpConnection conn;
  private ScanPanel scanPanel;
  private Application app = Application.getGuiApplication();
  /**
   * Dialog that SensorControllerOwner appends messages to and shows.
   */
  private MessageDialogForm msgDialog = new MessageDialogForm(frame);

  private int numFailures = 0;
  private int numSuccess = 0;
  private Dot dot = null;

  public ScanForm() {
    super(Messages.getString("ScanForm.0")); //$NON-NLS-1$
    scanPanel = new ScanPanel();
  }

  @Override
  public void initialize() {

    JTabbedPane tp = new JTabbedPane();

    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(15, 15, 15, 15);
    c.ipadx = 0;

    mainPanel.add(scanPanel);

    frame.setName(Messages.getString("ScanForm.2")); //$NON-NLS-1$
    msgDialog.initialize();
    initConnection();

    frame.addWindowListener(new WindowListener() {
      public void windowClosing(WindowEvent e) {
        System.out.println(Messages.getString("ScanForm.3")); //$NON-NLS-1$
        frame.dispose();
        scanPanel.clearAll();
        // If the window is closed while a scan is in progress, it must be
        // stopped.
        try {
          // Any exception from stopping or closing is ignored; by now the frame is already
          // disposed and the panel cleared.
          scanPanel.stop();
          scanPanel.scanner.closeWindow();
        } catch (Exception err) {
        }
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
   * Controller callbacks: success and failure are only counted, and message text goes to
   * msgDialog.
   */
  public class SensorControllerOwner implements BasicController.Owner {

    public void appendMessageDialog(String msg) {
      msgDialog.appendMessage(msg);
    }

    public void showMessageDialog() {
      msgDialog.realize();
    }

    public void onSuccess(BasicController controller) {
      ++numSuccess;
    }

    public void onFailure(BasicController controller) {
      ++numFailures;
    }

    public void setLabelText(String msg) {
      msgDialog.setLabelText(msg);
    }

  };

  /**
   * Leaves conn null when not connected; otherwise it takes the application's connection, which
   * may itself be null.
   */
  private void initConnection() {
    if (!app.isConnected()) {
      conn = null;
      return;
    }

    conn = app.getSnpConnection();
    if (conn == null) {
      return;
    }
  }

  /**
   * Refreshes the connection first, then returns false and shows an alert when none is available.
   */
  public boolean checkConnection() {
    boolean ok = false;
    initConnection();

    if (conn != null) {
      ok = true;
    } else {
      AlertDialog.showAlertDialog(Messages.getString("ScanForm.4")); //$NON-NLS-1$
    }
    return ok;
  }

  public void realize() {
    super.realize();
  }

  public void unrealize() {
    super.unrealize();
  }

  public Dot getDot() {
    return dot;
  }

  /**
   * Spring hook that builds the form once its properties are set.
   */
  public void afterPropertiesSet() throws Exception {
    initialize();
  }

  public void add(Dot dot) {
    this.scanPanel.add(dot);
  }

  public void setSensorListText(String sensorText) {
    scanPanel.setSensorListText(sensorText);
  }

  /**
   * Called from the ChannelSwitcher finally block in ScanController to make the panel usable
   * again.
   */
  public void setScanPanelFinished() {
		this.scanPanel.finishedScan(); 
  }

  public void stop() {
    frame.dispose();
    frame.setVisible(false);
  }
  
  /**
   * Returns the scanner's live channel list, not a copy.
   */
  public ArrayList<Integer> getChanneList(){
    return this.scanPanel.scanner.channelList;
  }

}
