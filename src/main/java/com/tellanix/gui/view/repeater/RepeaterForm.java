package com.tellanix.gui.view.repeater;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.MessageDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTabbedPane;

/**
 * A window with one tab, which holds the repeater panel supplied through
 * setConfigureRepeaterPanel. That panel must be set before afterPropertiesSet calls initialize.
 * sendRepeaterCommand re-checks the connection and then hands each command to a new
 * RepeaterCommandController. That controller reports back through the inner
 * RepeaterControllerOwner, which adds its output to this form's message dialog and counts
 * successes and failures.
 */
public class RepeaterForm extends BasicForm {
 
	private SnpConnection conn;    
	
	private RepeaterPanel configureRepeaterPanel;
	
	/**
	 * Read once when the form is constructed; the connection itself is looked up again on each
	 * check.
	 */
	private Application app = Application.getGuiApplication();

	/**
	 * Field initializers run after BasicForm's constructor, so the dialog gets whatever frame that
	 * constructor set.
	 */
	private MessageDialogForm msgDialog = new MessageDialogForm(frame);

    private int numFailures = 0;
    private int numSuccess = 0;
    private RepeaterControllerOwner owner;
    
	public RepeaterForm() {
		// create a frame window
		super(Messages.getString("RepeaterForm.0")); //$NON-NLS-1$
	}

	public void initialize() {
        owner = new RepeaterControllerOwner();
        JTabbedPane tab = new JTabbedPane();
		GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;		
		c.weightx = 1.0;
		c.weighty = 1.0;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(15, 15, 15, 15);
		c.ipadx = 0;
		mainPanel.add(tab, c);
		
		// Adds the injected panel reference as it stands when initialize runs, so setting the
		// panel later does not change the tab.
		tab.addTab(Messages.getString("RepeaterForm.1"), configureRepeaterPanel); //$NON-NLS-1$
		
		frame.setName(Messages.getString("RepeaterForm.2")); //$NON-NLS-1$	
		msgDialog.initialize();		
		frame.setPreferredSize(new Dimension(375,650));
		
        // Takes the connection once at start-up; checkConnection refreshes it before each command.
        initConnection();
	}

    /**
     * Each controller receives the single instance made in initialize, so all commands share one
     * dialog and one pair of counters.
     */
    public class RepeaterControllerOwner implements BasicController.Owner {
        public void appendMessageDialog(String msg) {
            msgDialog.appendMessage(msg);
        }

        public void showMessageDialog() {
            msgDialog.realize();

        }

        public void onSuccess(BasicController controller) {
            numSuccess ++;
        }

        public void onFailure(BasicController controller) {
            numFailures ++;
        }

        public void setLabelText(String msg) {
            msgDialog.setLabelText(msg);
        }

    }

	
	public void sendRepeaterCommand(Integer repeaterId, String repeaterIdStr, int command, int param, boolean isRepeaterSensor) {
		// A failed check shows its own alert first, so the user then sees two alerts.
		boolean ok = checkConnection();
		if (!ok) {
			AlertDialog.showAlertDialog(Messages.getString("RepeaterForm.3")); //$NON-NLS-1$
			return;
		}
		
        // Each command gets a new controller, so its scan retry count and countdown timer are not
        // shared with earlier commands.
        RepeaterCommandController repeaterController = new RepeaterCommandController(owner, conn, this, isRepeaterSensor);
        // Values outside the short range wrap when cast.
        repeaterController.setCommand((short)command);
        repeaterController.setParameter((short)param);
        repeaterController.setRepeaterCommand(true);
        repeaterController.setRepeaterId(repeaterId);
        repeaterController.setRepeaterIdStr(repeaterIdStr);
        repeaterController.execute();
    }
	
	private void initConnection() {
		// Without a connection, conn is set to null, so it does not keep a connection object from
		// an earlier check.
		if (!app.isConnected()) {
			conn = null;
			return;
		}

		conn = app.getSnpConnection();
		if (conn == null) 
			return;
	}
	
	/**
	 * Returns true only when the application reports a connection and also returns a non-null one.
	 */
	public boolean checkConnection() {
		boolean ok = false;
				
		initConnection();
		
		if (conn != null)
			ok = true;
		else
			AlertDialog.showAlertDialog(Messages.getString("RepeaterForm.4")); //$NON-NLS-1$

		return ok;
	}
	
	public void realize() {
		super.realize();
		// The repeater list is reloaded each time the window is shown, after the base class has
		// displayed it.
		configureRepeaterPanel.refreshRepeaterList(false);
	}
	
	public void unrealize() {
		super.unrealize();
	}
	
	/**
	 * PreferenceForm.update passes the saved advanced-mode flag through this method to each form
	 * in its list.
	 */
	public void setAdvancedMode(boolean val) {
		configureRepeaterPanel.setAdvancedMode(val);
	}
	
	public RepeaterPanel getRepeaterPanel() {
		return configureRepeaterPanel;
	}

	/**
	 * This is the only place shown that calls initialize, so the panel setter must run before it.
	 */
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	public RepeaterPanel getConfigureRepeaterPanel() {
		return configureRepeaterPanel;
	}

	public void setConfigureRepeaterPanel(RepeaterPanel configureRepeaterPanel) {
		this.configureRepeaterPanel = configureRepeaterPanel;
	}	
}
