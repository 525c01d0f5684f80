/*
 * Sends a dot command to one or more sensors over the SNP connection and reports each reply to the
 * owning form. request() uses the single Dot when one was set; otherwise sendAndReceive() walks
 * the sensors selected in the SensorPanel and calls doit() for each, repeating a dot while the
 * user asks to retry. doit() builds the request, derives a one-byte reference from the dot id,
 * waits for the reply and raises maxSyncRef to the longest wait seen. After an OK run, a Timer
 * counts maxSyncRef down once a second into the message dialog's label.
 */
package com.tellanix.gui.view.sensor;

import com.tellanix.api.msg.snn.SnnDotCommandReq;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;
import com.tellanix.util.PortalSync;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SensorCommandController extends BasicController {
    private static final Log log = LogFactory.getLog(SensorCommandController.class);
    private SensorForm ownerForm;

    private SensorPanel sensorPanel;

    private SensorForm.SensorControllerOwner myOwner;

    /**
     * Indexed by command - 1 in doit, so valid commands run from 1 to 10.
     */
    public String commandNames[] = { Messages.getString("SensorCommandController.0"), Messages.getString("SensorCommandController.1"), //$NON-NLS-1$ //$NON-NLS-2$
            Messages.getString("SensorCommandController.2"), Messages.getString("SensorCommandController.3"), Messages.getString("SensorCommandController.4"), Messages.getString("SensorCommandController.5"), Messages.getString("SensorCommandController.6"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            Messages.getString("SensorCommandController.7"), Messages.getString("SensorCommandController.25"), Messages.getString("SensorCommandController.26") };                 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private Dot dot;

    private short command;

    private short parameter;

    public SensorCommandController(Owner owner, SnpConnection conn, SensorForm form) {
        super(owner, conn);
        this.ownerForm = form;
        // The constructor throws ClassCastException for any Owner that is not a
        // SensorControllerOwner.
        this.myOwner = (SensorForm.SensorControllerOwner) owner;
        this.sensorPanel = ownerForm.getConfigureSensorPanel();
    }

    public static enum Status {
        RETRY, FAILED, OK,
    };

    /**
     * Largest wait, in reference steps, among the dots of one run, plus one per success. doit
     * writes it and PortalSyncTask decrements it on the Timer's background thread.
     */
    private int maxSyncRef = 0;

    private Timer timer;

    /**
     * Sends one command to one dot and blocks for the reply. The owner hears of OK and FAILED but
     * not RETRY.
     */
    private Status doit(Integer dotId, String dotIdStr) throws Exception {
        SnnDotCommandReq req = new SnnDotCommandReq();
        // command in the low nibble, parameter shifted above it
        req.setCommand((short) (command | (parameter << 4)));
        short sid = dotId.shortValue();
        req.setDotId(sid);

        int ref = 411;
        int startRef = ref;

        // reference is derived from both bytes of the dot id
        int portalSync = PortalSync.getPortalSyncRef(sid, ref);
        // For id 0x1234: 411 + 0x34 (52) + 0x12 (18) = 481, and 481 % 30 gives reference 1. The
        // result is always 0 to 29.
        ref += (sid & 0xff);
        ref += (sid >> 8) & 0xff;
        ref = ref & 0xffff;

        ref = (ref) % 30;
        if (ref > 0x00FF) {
            throw new Exception(Messages.getString("SensorCommandController.8") + ref + Messages.getString("SensorCommandController.9")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        req.setReference((byte) ref);
        send(req);
        int retVal = waitForReply(req);

        // A command of 0 or above 10 throws ArrayIndexOutOfBoundsException here, after the request
        // was already sent.
        String msg = new String(commandNames[command - 1] + Messages.getString("SensorCommandController.10") + retVal + Messages.getString("SensorCommandController.11") + dotIdStr //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + Messages.getString("SensorCommandController.12") + ref + Messages.getString("SensorCommandController.13") + startRef + Messages.getString("SensorCommandController.14") + command + Messages.getString("SensorCommandController.15") + parameter //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                + Messages.getString("SensorCommandController.16") + sid + Messages.getString("SensorCommandController.17") + Messages.getString("SensorCommandController.18") + portalSync + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        MainForm mainForm = Application.getGuiApplication().getMainForm();
        // Wraps the wait into 0 to 29: portalSync 5 with a current reference of 20 gives -15, then
        // 15.
        int toWait = portalSync - mainForm.getSyncReference();
        if (toWait < 0) {
            toWait += 30;
        }
        if (maxSyncRef < toWait) {
            maxSyncRef = toWait;
        }
        if (retVal != 0) {
            log.debug("error " + msg); //$NON-NLS-1$
            int answer = AlertDialog.yesOrNoDialog(Messages.getString("SensorCommandController.20") + retVal + Messages.getString("SensorCommandController.21")); //$NON-NLS-1$ //$NON-NLS-2$

            // An answer of 0 yields RETRY; any other answer counts a failure.
            if (answer == 0) {
                return Status.RETRY;
            }
            owner.onFailure(this);
            return Status.FAILED;
        }
        owner.onSuccess(this);
        myOwner.appendMessageDialog(Messages.getString("SensorCommandController.22") + msg); //$NON-NLS-1$

        // Three dots that each need 10 end with 13: 10 then 11, 11 then 12, 12 then 13.
        maxSyncRef++;
        return Status.OK;

    }

    /**
     * Stops at the first FAILED, leaving later sensors unsent. It never returns RETRY, because
     * retries happen in the inner loop.
     */
    public Status sendAndReceive() throws Exception {
        if (ownerForm.getConfigureSensorPanel().getSensorDualList() == null) {
            log.error(" sensor dual list is null "); //$NON-NLS-1$
            return Status.FAILED;
        }

        int numSensors = ownerForm.getConfigureSensorPanel().getSensorDualList().getDestinationSize();
        if (numSensors < 1) {
            AlertDialog.showAlertDialog(Messages.getString("SensorCommandController.23")); //$NON-NLS-1$
            return Status.FAILED;
        }
        maxSyncRef = 0;

        // count spans all sensors. Every tenth attempt adds 120 ms while the pause is under 1250,
        // so it goes 400, 520 and so on up to 1360.
        int count = 0;
        int msec = 400;
        for (Iterator i = sensorPanel.selectedSensorListIterator(); i.hasNext();) {
            Object o = i.next();
            String dotIdStr = (String) o;
            // Entries must be hex strings; anything else throws NumberFormatException and ends the
            // run.
            Integer dotId = Integer.parseInt(dotIdStr, 16) & 0xFFFF;
            Status retVal;
            do {
                retVal = doit(dotId, dotIdStr);
                count++;
                if ((count % 10) == 0) {
                    if (msec < 1250) {
                        msec += 120;
                    }
                }
                // The pause follows every attempt, including the last successful one.
                Thread.sleep(msec);
            } while (retVal == Status.RETRY);

            if (retVal != Status.OK) {
                return retVal;
            }

        }
        return Status.OK;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public void setParameter(short parameter) {
        this.parameter = parameter;
    }

    /**
     * Shows the remaining count, or a fixed message below 3. At 0 it clears the label and cancels
     * its own Timer.
     */
    class PortalSyncTask extends TimerTask {

        public void run() {
            if (maxSyncRef > 0) {
                Integer ix = new Integer(maxSyncRef);
                String msg = ix.toString();
                if (maxSyncRef < 3) {
                    msg = Messages.getString("SensorCommandController.24"); //$NON-NLS-1$
                }
                myOwner.setLabelText(msg);
                maxSyncRef--;
            }
            else {
                myOwner.setLabelText(""); //$NON-NLS-1$
                timer.cancel();
            }
        }
    }

    /**
     * Only the single-dot path can loop here on RETRY. The message dialog appears after OK but not
     * after FAILED.
     */
    public boolean request() throws Exception {

        SensorCommandController.Status status = SensorCommandController.Status.FAILED;
        do {
            if (dot != null) {
                status = doit(new Integer(dot.getId()), dot.getDotIdStr());
            }
            else {
                status = sendAndReceive();
            }
            log.debug("status " + status); //$NON-NLS-1$
        } while (status == SensorCommandController.Status.RETRY);
        if ((maxSyncRef > 0) && (status == SensorCommandController.Status.OK)) {
            timer = new Timer();
            timer.schedule(new SensorCommandController.PortalSyncTask(), 0, 1000);
        }
        if (status != SensorCommandController.Status.FAILED) {
            myOwner.showMessageDialog();
        }
        return (status == SensorCommandController.Status.OK);
    }

    public Dot getDot() {
        return dot;
    }

    public void setDot(Dot dot) {
        this.dot = dot;
    }
}
