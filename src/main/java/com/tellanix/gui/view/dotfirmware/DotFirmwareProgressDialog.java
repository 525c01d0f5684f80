/*
 * Progress panel for a firmware download, with a label, a progress bar and a stop button. Whatever
 * sends the data calls incrementProgress, which shows the panel and restarts an idle count. A
 * background Timer thread, started in the constructor and ticking once a second, hides the panel
 * after more than ten idle seconds. The stop button ends the registered controller and kills the
 * download process on the access point, then waits for progress to stop.
 */
package com.tellanix.gui.view.dotfirmware;

import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.view.commandline.APCommandRunner;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DotFirmwareProgressDialog extends JPanel {
    private BasicController controller;
    
    private int count = 0;

    /**
     * Ten seconds without a call to incrementProgress hides the panel; the stop message needs more
     * than fifteen.
     */
    private Timer timer = new Timer(10);

    private JLabel text = new JLabel(Messages.getString("DotFirmwareProgressDialog.0"));
    private JButton button = new JButton(Messages.getString("DotFirmwareProgressDialog.1"));
    private JProgressBar progress = new JProgressBar(0, 100);

    /**
     * Set by the stop button; while it is true, the Timer also counts visible seconds toward the
     * stop message.
     */
    private boolean waitingToStop = false;

    public DotFirmwareProgressDialog() {
        initialize();
        timer.start();
    }

    public void initialize() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        c.ipadx = 0;
        c.ipady = 0;
        this.add(text, c);

        c.gridx = 0;
        c.gridy = 1;
        this.add(progress, c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 2;
        

        this.add(button, c);


        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                text.setText(Messages.getString("DotFirmwareProgressDialog.2"));
		
		if (controller != null) {
		  controller.setRunning(false);
		  // Clearing the running flag ends the controller's loops, and the interrupt wakes it if
		  // it is sleeping, as download does for 100 ms between records.
		  controller.getControllerThread().interrupt();
		}

		// Stop the download process on the access point
		APCommandRunner cmdRunner = new APCommandRunner();
		cmdRunner.setCommand("killall apdownload");
		cmdRunner.setTP(null);
		Thread th = new Thread(cmdRunner);
		th.setName("killall apdownload command runner");
		th.start();

		// Once the reference is dropped, a second press no longer reaches the old controller.
		controller = null;
                waitingToStop = true;
                timer.resetStopTime();
            }
        });
    }


    public void setController(BasicController controller) {
        this.controller = controller;
    }

    public void incrementProgress() {
        // The bar cycles: after 100 the count wraps to 0, so it shows activity rather than a share
        // of the file.
        if (++count > 100) {
            count = 0;
        }

        if (!isVisible()) {
            // need to set visible 
            // after calling repaint()
            // this is so progress gets
            // reset on display
            repaint();
            setVisible(true);
        }
        progress.setValue(count);
        timer.reset();
    }


    class Timer extends Thread {

        private int timeout_period;    
        private int time_elapsed;
	private int stop_time_elapsed;

	// The length parameter is in seconds
	public Timer(int length) {
	    timeout_period = length;       
	    time_elapsed = 0;
	    stop_time_elapsed = 0;
	}

	public synchronized void reset() {
	    time_elapsed = 0;
        }

        public synchronized void resetStopTime() {
            stop_time_elapsed = 0;
        }

	public void run() {
	    while (true) {
	        try {
	            Thread.sleep(1000);
	            // Increment time_elapsed every second	
	        } catch (InterruptedException e) { }

	        if (isVisible()) {
	            time_elapsed += 1;  // While progress is displayed.
                    if (waitingToStop) {
                        stop_time_elapsed += 1;
                    }
 	        }

	        // time_elapsed is not cleared on timeout, so timeout runs again every second until
	        // incrementProgress calls reset.
	        if (time_elapsed > timeout_period)
	            timeout();

                // With the period of 10, this fires on the sixteenth counted second after the stop
                // press; it replaces the label text and ends the wait.
                if (stop_time_elapsed > timeout_period + 5) {
                    text.setText(Messages.getString("DotFirmwareProgressDialog.5"));
                    waitingToStop = false;
                    stop_time_elapsed = 0;
                }
	   // end of while(true) loop    
  	    }           
	}

	public void timeout() {     
	    // Hide the window
	    setVisible(false);
	    text.setText(Messages.getString("DotFirmwareProgressDialog.6"));
	    
	    count = 0;
            stop_time_elapsed = 0;
 	}

    }
}
