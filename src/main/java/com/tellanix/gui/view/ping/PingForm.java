/*
 * Dialog that collects a host, interval, per-attempt timeout and attempt count, and pings the host
 * from a background thread. Ping checks that every field is non-empty, parses the three numbers
 * and starts a new PingRunner. The runner opens its own small progress window and resolves the
 * host once. It then probes the host with InetAddress.isReachable until the host answers or the
 * attempts run out, and reports the result in an alert. Stop sets the current runner's stop flag
 * and closes the dialog.
 */
package com.tellanix.gui.view.ping;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.InputDialogForm;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class PingForm extends InputDialogForm {
  private MainForm mf;

  private JTextField hostTF;
  private JTextField intervalTF;
  private JTextField repeatTF;
  private JTextField durationTF;

  private JButton pingButton;
  private JButton stopButton;

  /**
   * Holds the runner started by the most recent Ping click; each click replaces it, so Stop
   * reaches only that latest runner.
   */
  private PingRunner pingRunner;

  public PingForm(MainForm owner, String msg) {
    super(new JFrame(), msg);
    this.mf = owner;
    initialize();
  }

  @Override
  public void initialize() {
    super.initialize();
    setTitle(Messages.getString("PingForm.0"));
    
    JPanel shell = new JPanel(new GridBagLayout());
    Border border = BorderFactory.createEtchedBorder();
    shell.setBorder(border);

    GridBagConstraints c = new GridBagConstraints();

    int y = 0;
    c.gridx = 0;
    c.gridy = y++;
    c.weightx = 0.999;
    c.weighty = 0.999;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(3,3,3,3); // top left bottom right
    c.ipadx = 0; // extra added to the minimum width
    c.ipady = 0; // extra added to the minimum height

    JPanel p = null;
    JLabel l = null;

    p = new JPanel();
    l = new JLabel(Messages.getString("PingForm.1"));
    p.add(l);

    // Fields start with defaults of interval 1000, timeout 3000 and 10 attempts; with these a
    // silent host takes up to about 10 × (1 s + 3 s) = 40 s.
    hostTF = new JTextField(20);
    hostTF.setText("ping.example");
    p.add(hostTF);
    shell.add(p, c);

    // Every row reuses c and changes only gridy; GridBagLayout copies the constraints on each add,
    // so later changes don't affect earlier components.
    c.gridy = y++;
    p = new JPanel();
    l = new JLabel(Messages.getString("PingForm.3"));
    p.add(l);

    intervalTF = new JTextField(10);
    intervalTF.setText("1000");
    p.add(intervalTF);
    shell.add(p, c);
        

    c.gridy = y++;
    p = new JPanel();
    l = new JLabel(Messages.getString("PingForm.5"));
    p.add(l);

    durationTF = new JTextField(10);
    durationTF.setText("3000");
    p.add(durationTF);
    shell.add(p, c);

    c.gridy = y++;
    p = new JPanel();
    l = new JLabel(Messages.getString("PingForm.7"));
    p.add(l);

    repeatTF = new JTextField(10);
    repeatTF.setText("10");
    p.add(repeatTF);
    shell.add(p, c);

    c.gridy = y++;
    p = new JPanel();
    pingButton = new JButton(Messages.getString("PingForm.9"));
    pingButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent arg0) {
        pingHost();
      }      
    });
    p.add(pingButton);

    stopButton = new JButton(Messages.getString("PingForm.10"));
    stopButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent arg0) {
        // Does nothing before the first Ping click; otherwise asks the runner to leave its loop
        // and closes this dialog, while the runner hides its own progress window when it ends.
        if(pingRunner != null) {
          pingRunner.setStop(true);
          dispose();
        }
      }      
    });
    p.add(stopButton);
    shell.add(p, c);

    panel.add(shell, c);

    content.add(panel);

    this.setContentPane(content);

    // The icon is looked up next to BasicForm; when it is absent the frame keeps its default icon.
    URL url = BasicForm.class.getResource("icon.gif");
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      this.setIconImage(icon.getImage());
    }
  }

  /**
   * True for any non-null string with at least one character, so a field holding only spaces
   * passes.
   */
  private boolean stringOK(String s) {
    if (s != null && s.length() > 0) {
      return true;
    }
    return false;
  }
  

  protected void pingHost() {
    String host = hostTF.getText();
    if (!stringOK(host)) {
      AlertDialog.showAlertDialog(Messages.getString("PingForm.12"));
      return;
    }

    String interval = intervalTF.getText();
    if (!stringOK(interval)) {
      AlertDialog.showAlertDialog(Messages.getString("PingForm.13"));
      return;
    }
      
    String repeatCount = repeatTF.getText();
    if (!stringOK(repeatCount)) {
      AlertDialog.showAlertDialog(Messages.getString("PingForm.14"));
      return;
    }

    String duration = durationTF.getText();
    if (!stringOK(duration)) {
      AlertDialog.showAlertDialog(Messages.getString("PingForm.15"));
      return;
    }

    // Integer.parseInt throws NumberFormatException on non-numeric text, which leaves this method
    // before any runner is created.
    int intervalVal = Integer.parseInt(interval);
    int repeatVal = Integer.parseInt(repeatCount);
    int durationVal = Integer.parseInt(duration);

    pingRunner = new PingRunner();
    pingRunner.setHost(host);
    pingRunner.setInterval(intervalVal);
    pingRunner.setRepeat(repeatVal);
    pingRunner.setDuration(durationVal);

    Thread runner = new Thread(pingRunner);
    runner.setName(Messages.getString("PingForm.16"));
    runner.start();
  }

  /**
   * Set all four values through the setters, then run it once on its own thread; run reads them
   * only after it starts.
   */
  public class PingRunner implements Runnable {

    private String host;
    private int interval;
    private int repeatCount;
    private int duration;

    /**
     * @param host The host to set.
     */
    public void setHost(String host) {
      this.host = host;
    }

    /**
     * @param interval The interval to set.
     */
    public void setInterval(int interval) {
      this.interval = interval;
    }

    /**
     * @param repeatVal The repeatCount to set.
     */
    public void setRepeat(int repeatVal) {
      this.repeatCount = repeatVal;
    }

    /**
     * @param duration The duration to set.
     */
    public void setDuration(int duration) {
      this.duration = duration;
    }

    /**
     * Checked before each attempt; set by Stop and also by run itself on the first successful
     * reply.
     */
    private boolean stop = false;

    public void setStop(boolean val) {
      this.stop = val;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
      if (host == null) return;

      if (host.length() <= 0) return;

      // A zero interval, count or timeout falls back to 1000 ms, one attempt and 1000 ms; negative
      // values are kept as entered.
      if (interval == 0) {
        interval = 1000;
      }
      if (repeatCount == 0) {
        repeatCount = 1;
      }
      if (duration == 0) {
        duration = 1000;
      }

      JFrame frame = new JFrame(Messages.getString("PingForm.17"));
      
      URL url = BasicForm.class.getResource("icon.gif"); //$NON-NLS-1$
      if (url != null) {
        ImageIcon icon = new ImageIcon(url);
        frame.setIconImage(icon.getImage());
      }

      JPanel p = new JPanel();

      JLabel label = new JLabel(Messages.getString("PingForm.19") + host);
      p.add(label);
      JLabel label2 = new JLabel();
      p.add(label2);

      frame.getContentPane().add(p, BorderLayout.CENTER);
      frame.setSize(500, 100);
      frame.setVisible(true);
      
      boolean status = false;
      int iter = 0;

      InetAddress address;
      try {
        // Resolved once before the loop; an unresolvable name shows an alert and returns before
        // any attempt.
        address = InetAddress.getByName(host);
      } catch (UnknownHostException e1) {
        e1.printStackTrace();
        AlertDialog.showAlertDialog(Messages.getString("PingForm.20") + host);
        return;
      }

      String hostAddr = address.getHostAddress();
      
      while (!stop) {
        // Each pass waits interval ms, then up to duration ms for a reply; iter counts only passes
        // that finish without an exception, since an exception skips the increment.
        if (iter >= this.repeatCount) { break; }
        
        try {
          Thread.sleep(interval);

          status = address.isReachable(duration);
          if (status) {
            // A reply ends the loop once the labels are updated, leaving status true for the
            // success alert.
            stop = true;
          }
          
          label.setText(Messages.getString("PingForm.21") + host + " (" + hostAddr + ")");
          // Shows iter before it is incremented, so the first attempt displays 0.
          label2.setText(Messages.getString("PingForm.24") + interval + Messages.getString("PingForm.25") + duration + Messages.getString("PingForm.26") + iter);
          iter++;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      // status is true only if some attempt answered, because an answer ends the loop.
      if (status) {
        AlertDialog.showAlertDialog(Messages.getString("PingForm.27") + host + Messages.getString("PingForm.28"));
      }
      else {
        AlertDialog.showAlertDialog(Messages.getString("PingForm.29") + host + Messages.getString("PingForm.30"));
      }

      frame.setVisible(false);
    }

  }

}
