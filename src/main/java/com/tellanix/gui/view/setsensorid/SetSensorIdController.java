/*
 * Sends a set-id command that gives one sensor a new id over the SNP connection, and reports the
 * reply through the SetSensorIdForm owner. request() uses the set Dot if there is one; otherwise
 * sendAndReceive() reads the selected sensor and the new id from the panel. Both paths call
 * doit(), which derives the one-byte reference from the current id while the request carries the
 * new one. Errors ask the user whether to retry, and after an OK with a wait left, a Timer counts
 * maxSyncRef down once a second into the dialog label.
 */
package com.tellanix.gui.view.setsensorid;

import com.tellanix.api.msg.snn.SnnDotSetIdCommandREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;
import com.tellanix.util.PortalSync;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetSensorIdController extends BasicController {
    private static final Log log = LogFactory.getLog(SetSensorIdController.class);
    
   
    private SetSensorIdForm ownerForm;
    private SetSensorIdPanel setSensorIdPanel;
    private SetSensorIdForm.SetSensorIdControllerOwner controllerOwner;
    private short command;
    private short parameter;
    private short commandExtra;
    private short dotId;
    private Timer timer;
    private Dot dot;
    public static enum Status {
        RETRY, FAILED, OK,
    };
    
    /**
     * Steps still to wait. doit raises it and PortalSyncTask decrements it on the Timer thread.
     */
    private int maxSyncRef = 0;

    /**
     * Each second it shows the count, or a fixed message below 3. At 0 it clears the label and
     * cancels its Timer.
     */
    private class PortalSyncTask extends TimerTask {
        public void run() {
            Application.getGuiApplication().getMainForm();
            if (maxSyncRef > 0) {
                Integer ix = new Integer(maxSyncRef);
                String msg = ix.toString();
                if (maxSyncRef < 3) {
                    msg = Messages.getString("SetSensorIdController.0"); //$NON-NLS-1$
                }
                controllerOwner.setLabelText(msg);
                maxSyncRef--;
            }
            else {
                controllerOwner.setLabelText(""); //$NON-NLS-1$
                timer.cancel();
            }
        }
    }

    public SetSensorIdController(Owner owner, SnpConnection conn, SetSensorIdForm form) {
        super(owner, conn);
        this.ownerForm = form;
        this.controllerOwner = (SetSensorIdForm.SetSensorIdControllerOwner) owner;
        this.setSensorIdPanel = ownerForm.getSetSensorIdPanel();
    }

    /**
     * dotId is the new id placed in the request, and dotIdStr is the hex text of the current id.
     */
    private Status doit(Integer dotId, String dotIdStr) throws Exception {
        SnnDotSetIdCommandREQ req = new SnnDotSetIdCommandREQ();
        // command in the low nibble, parameter shifted above it
        req.setCommand((short) (command | (parameter << 4)));
        req.setCommandExtra(commandExtra);

        // the reference is computed from the current id, the request carries the new id
        Integer oldId = Integer.parseInt(dotIdStr, 16) & 0xFFFF;
        short sid = oldId.shortValue();
        req.setDotId(dotId.shortValue());

        int ref = 411;
        int startRef = ref;

        int portalSync = PortalSync.getPortalSyncRef(sid, ref);
        // For current id 0x0102: 411 + 2 + 1 = 414, and 414 % 30 gives reference 24.
        ref += (sid & 0xff);
        ref += (sid >> 8) & 0xff;
        ref = ref & 0xffff;

        ref = (ref) % 30;
        if (ref > 0x00FF) {
            throw new Exception(Messages.getString("SetSensorIdController.2") + ref + Messages.getString("SetSensorIdController.3")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        req.setReference((byte) ref);
        send(req);
        int retVal = waitForReply(req);

        String msg = new String(Messages.getString("SetSensorIdController.4") + retVal + Messages.getString("SetSensorIdController.5") + dotIdStr + Messages.getString("SetSensorIdController.6") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ref + Messages.getString("SetSensorIdController.7") + startRef + Messages.getString("SetSensorIdController.8") + command + Messages.getString("SetSensorIdController.9") + parameter //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                + Messages.getString("SetSensorIdController.10") + sid + Messages.getString("SetSensorIdController.11") + Messages.getString("SetSensorIdController.12") + portalSync + "\n");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        MainForm mainForm = Application.getGuiApplication().getMainForm();
        // Wraps the wait into 0 to 29: portalSync 3 with a current reference of 25 gives -22, then
        // 8.
        int toWait = portalSync - mainForm.getSyncReference();
        if (toWait < 0) {
            toWait += 30;
        }
        if (maxSyncRef < toWait) {
            maxSyncRef = toWait;
        }
        // Any nonzero reply is an error. A dialog answer of 0 retries; any other answer counts one
        // failure with the owner.
        if (retVal != 0) {
            log.debug("error " + msg); //$NON-NLS-1$
            int answer = AlertDialog.yesOrNoDialog(Messages.getString("SetSensorIdController.14") + retVal + Messages.getString("SetSensorIdController.15")); //$NON-NLS-1$ //$NON-NLS-2$

            if (answer == 0) {
                return Status.RETRY;
            }
            owner.onFailure(this);
            return Status.FAILED;
        }
        owner.onSuccess(this);
        controllerOwner.appendMessageDialog(Messages.getString("SetSensorIdController.16") + msg); //$NON-NLS-1$

        // Adds one step beyond the largest wait before the countdown starts.
        maxSyncRef++;
        return Status.OK;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public void setDotId(short dotId) {
        this.dotId = dotId;
    }

    public void setParameter(short parameter) {
        this.parameter = parameter;
    }

    public void setCommandExtra(short commandExtra) {
        this.commandExtra = commandExtra;
    }

    public void setDot(Dot dot) {
        this.dot = dot;
    }

    /**
     * Handles only the single selected sensor and retries while doit returns RETRY, so it returns
     * only OK or FAILED.
     */
    public Status sendAndReceive() throws Exception {
        if (ownerForm.getSetSensorIdPanel().getSensorList() == null) {
            log.error("Sensor list is empty"); //$NON-NLS-1$
            return Status.FAILED;
        }
        String newIdStr = ownerForm.getSetSensorIdPanel().getNewSensorId();
        Object sensor = ownerForm.getSetSensorIdPanel().getSensorList().getSelectedValue();
        // Only a null new id is rejected here; non-hex text makes parseInt throw
        // NumberFormatException.
        if (newIdStr == null) {
            AlertDialog.showAlertDialog(Messages.getString("SetSensorIdController.17")); //$NON-NLS-1$

            return Status.FAILED;
        }
        maxSyncRef = 0;
        int count = 0;
        int msec = 400;

        // The selected entry must be a String whose first four characters are the current hex id.
        String dotIdStr = ((String) sensor).substring(0, 4);
        Integer newId = Integer.parseInt(newIdStr, 16) & 0xFFFF;
        Status retVal;
        do {
            retVal = doit(newId, dotIdStr);
            count++;
            // The pause grows by 120 ms every tenth attempt while it is under 1250: 400, 520 and
            // so on up to 1360.
            if ((count % 10) == 0) {
                if (msec < 1250) {
                    msec += 120;
                }
            }
            Thread.sleep(msec);
        } while (retVal == Status.RETRY);
        return retVal;
    }

    /**
     * Repeats while the result is RETRY, and starts the countdown only after an OK with a wait.
     * The message dialog is shown whatever the result.
     */
    public boolean request() throws Exception {

        Status status = Status.FAILED;
        do {
            if (dot != null) {
                // The Dot supplies both the id sent in the request and the id string the reference
                // is computed from.
                status = doit(new Integer(dot.getId()), dot.getDotIdStr());
            }
            else {
                status = sendAndReceive();
            }
            log.debug("status " + status); //$NON-NLS-1$

        } while (status == Status.RETRY);
        if ((maxSyncRef > 0) && (status == Status.OK)) {
            timer = new Timer();
            timer.schedule(new PortalSyncTask(), 0, 1000);
        }
        controllerOwner.showMessageDialog();
        return (status == Status.OK);
    }
}
