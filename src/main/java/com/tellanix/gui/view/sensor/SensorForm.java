/*
 * Swing form that shows the sensor panel in a tab, keeps the SNP connection and a message dialog,
 * and launches SensorCommandController runs. Spring injects configureSensorPanel, then
 * afterPropertiesSet calls initialize, which builds the layout and first reads the connection.
 * sendCommand rechecks the connection, configures a new controller with the command, the parameter
 * and any dot, and passes it to execute(). The inner SensorControllerOwner is how the controller
 * writes into msgDialog and bumps the success and failure counters.
 */
package com.tellanix.gui.view.sensor;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.MessageDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import org.springframework.beans.factory.InitializingBean;

public class SensorForm extends BasicForm implements InitializingBean {

    private SnpConnection conn;

    private SensorPanel configureSensorPanel;

    private Application app = Application.getGuiApplication();

    private MessageDialogForm msgDialog = new MessageDialogForm(frame);

    private int numFailures = 0;

    private int numSuccess = 0;

    private SensorControllerOwner owner;

    private Dot dot = null;

    public SensorForm() {
        super(Messages.getString("SensorForm.0")); //$NON-NLS-1$
    }

    /**
     * configureSensorPanel must already be injected, since it is used here without a null check.
     */
    public void initialize() {
        owner = new SensorControllerOwner();
        JTabbedPane tab = new JTabbedPane();

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Weights of 1.0 with fill BOTH let the tab take all the spare room as the window grows.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(15, 15, 15, 15);
        c.ipadx = 0;
        mainPanel.add(tab, c);
        configureSensorPanel.setVisibleRowCount(6);
        tab.addTab(Messages.getString("SensorForm.1"), configureSensorPanel); //$NON-NLS-1$

        frame.setName(Messages.getString("SensorForm.2")); //$NON-NLS-1$
        msgDialog.initialize();
        frame.setPreferredSize(new Dimension(475, 700));
        initConnection();
    }

    /**
     * SensorCommandController casts its Owner to this type, so a form must pass an instance of it.
     */
    public class SensorControllerOwner implements com.tellanix.gui.basic.BasicController.Owner {

        public void appendMessageDialog(String msg) {
            msgDialog.appendMessage(msg);
        }

        public void showMessageDialog() {
            msgDialog.realize();
        }

        public void onSuccess(BasicController runner) {
            numSuccess++;
        }

        public void onFailure(BasicController runner) {
            numFailures++;
        }

        public void setLabelText(String msg) {
            msgDialog.setLabelText(msg);
        }
    }

    /**
     * Rereads the connection on each call and leaves conn null while the application is not
     * connected.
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
     * Returns false and shows its own alert when no connection is available.
     */
    public boolean checkConnection() {
        boolean ok = false;

        initConnection();
        if (conn != null) {
            ok = true;
        }
        else {
            AlertDialog.showAlertDialog(Messages.getString("SensorForm.3")); //$NON-NLS-1$
        }
        return ok;
    }

    public void realize() {
        super.realize();
        // Reloads the sensor list each time the form is shown.
        configureSensorPanel.refreshSensorList(false);
    }

    public void unrealize() {
        super.unrealize();
    }

    /**
     * A new controller is made on each call, so the command, parameter and dot never carry over
     * between sends. Both arguments are narrowed to short.
     */
    public void sendCommand(int command, int param) {
        boolean ok = checkConnection();
        if (!ok) {
            AlertDialog.showAlertDialog(Messages.getString("SensorForm.4")); //$NON-NLS-1$
            return;
        }
        SensorCommandController sensorController = new SensorCommandController(owner, conn, this);
        sensorController.setCommand((short) command);
        sensorController.setParameter((short) param);
        if (dot != null) {
            sensorController.setDot(dot);
        }
        sensorController.execute();
    }

    public void setAdvancedMode(boolean val) {
        configureSensorPanel.setAdvancedMode(val);
    }

    public Dot getDot() {
        return dot;
    }

    /**
     * Spring calls this once all properties are set; this call is what builds the form.
     */
    public void afterPropertiesSet() throws Exception {
        initialize();
    }

    /**
     * @return Returns the configureSensorPanel.
     */
    public SensorPanel getConfigureSensorPanel() {
        return configureSensorPanel;
    }

    /**
     * @param configureSensorPanel The configureSensorPanel to set.
     */
    public void setConfigureSensorPanel(SensorPanel configureSensorPanel) {
        this.configureSensorPanel = configureSensorPanel;
    }
}
