/*
 * Swing form for changing a sensor's id. It shows SetSensorIdPanel in a tab, tracks the SNP
 * connection, and creates a SetSensorIdController on each sendCommand call. The constructor makes
 * a default panel that Spring may replace through the setter, and afterPropertiesSet runs the base
 * setup before initialize builds the layout and reads the connection. SetSensorIdControllerOwner
 * is the callback object the controller casts its owner to; it forwards text to msgDialog and
 * counts successes and failures.
 */
package com.tellanix.gui.view.setsensorid;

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

import javax.swing.JTabbedPane;

import org.springframework.beans.factory.InitializingBean;

public class SetSensorIdForm extends BasicForm implements InitializingBean {

    private SetSensorIdPanel setSensorIdPanel;

    private Application app = Application.getGuiApplication();

    private SnpConnection conn;

    private MessageDialogForm msgDialog = new MessageDialogForm(frame);

    private int numFailures = 0;

    private int numSuccess = 0;
    
    private Dot dot;

    private SetSensorIdControllerOwner owner;

    public SetSensorIdForm() {
        super(Messages.getString("SetSensorIdForm.0")); //$NON-NLS-1$
        // When a panel is injected, Spring calls the setter before afterPropertiesSet, so the
        // injected panel is the one added to the tab.
        setSensorIdPanel = new SetSensorIdPanel();
    }

    public void initialize() {
        owner = new SetSensorIdControllerOwner();
        JTabbedPane tab = new JTabbedPane();

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Zero weights keep the tab at its preferred size instead of growing with the window; the
        // anchor pins it to the top left.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(15, 15, 15, 15);
        c.ipadx = 0;
        mainPanel.add(tab, c);
        tab.addTab(Messages.getString("SetSensorIdForm.1"), setSensorIdPanel); //$NON-NLS-1$
        frame.setName(Messages.getString("SetSensorIdForm.2")); //$NON-NLS-1$
        msgDialog.initialize();
        initConnection();
    }

    /**
     * SetSensorIdController casts its Owner to this type. Each method forwards to msgDialog or
     * adds one to a counter.
     */
    public class SetSensorIdControllerOwner implements com.tellanix.gui.basic.BasicController.Owner {

        public void appendMessageDialog(String msg) {

            msgDialog.appendMessage(msg);
        }

        public void showMessageDialog() {

            msgDialog.realize();

        }

        public void onFailure(BasicController runner) {
            numFailures += 1;
        }

        public void onSuccess(BasicController runner) {
            numSuccess += 1;
        }

        public void setLabelText(String msg) {
            msgDialog.setLabelText(msg);
        }
    }

    /**
     * All three values are narrowed to short, so out-of-range input wraps; for example, 70000
     * becomes 4464. A new controller per call keeps settings from carrying over.
     */
    public void sendCommand(int command, int param, int commandExtra) {
        boolean ok = checkConnection();
        if (!ok) {
            AlertDialog.showAlertDialog(Messages.getString("SetSensorIdForm.3")); //$NON-NLS-1$
            return;
        }
        SetSensorIdController setSensorIdController = new SetSensorIdController(owner, conn, this);
        setSensorIdController.setCommand((short) command);
        setSensorIdController.setParameter((short) param);
        setSensorIdController.setCommandExtra((short) commandExtra);
        if (dot != null) {
            setSensorIdController.setDot(dot);
        }
        setSensorIdController.execute();

    }

    public void realize() {
        super.realize();
        // Reloads the sensor list each time the form is shown, so the selection comes from current
        // data.
        setSensorIdPanel.refreshSensorList();
    }

    public void unrealize() {
        super.unrealize();
    }

    /**
     * Refreshes conn from the application on every call, leaving it null while disconnected.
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
     * Shows an alert and returns false when there is no connection; sendCommand checks this before
     * building a controller.
     */
    public boolean checkConnection() {
        boolean ok = false;

        initConnection();
        if (conn != null) {
            ok = true;
        }
        else {
            AlertDialog.showAlertDialog(Messages.getString("SetSensorIdForm.4")); //$NON-NLS-1$
        }
        return ok;
    }

    public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();
        initialize();
    }

    /**
     * @return Returns the setSensorIdPanel.
     */
    public SetSensorIdPanel getSetSensorIdPanel() {
        return setSensorIdPanel;
    }

    /**
     * @param setSensorIdPanel The setSensorIdPanel to set.
     */
    public void setSetSensorIdPanel(SetSensorIdPanel setSensorIdPanel) {
        this.setSensorIdPanel = setSensorIdPanel;
    }

}
