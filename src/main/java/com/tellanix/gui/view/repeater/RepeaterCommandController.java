/*
 * Sends one command to a repeater and reports the reply to the RepeaterForm that owns it. The
 * caller sets the command, parameter and repeater id with setters before request runs. request
 * calls doit until the result is no longer RETRY. doit packs the command and parameter, works out
 * a reference slot from the dot id, sends, waits for the reply, and then decides whether to retry,
 * fail or succeed. After a success, a timer counts down the seconds to the portal sync slot in the
 * owner's dialog label. It uses the toWait field, which doit sets.
 */
package com.tellanix.gui.view.repeater;

import com.tellanix.api.msg.snn.SnnDotCommandReq;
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

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RepeaterCommandController extends BasicController {
    private static final Log log = LogFactory.getLog(RepeaterCommandController.class);
    /**
     * Holds the same owner as the base class, cast to the form's own type, so it can reach the
     * message dialog; any other owner type fails the cast in the constructor.
     */
    private RepeaterForm.RepeaterControllerOwner myOwner;
    private boolean repeaterIsSensor;
    private Dot dot;
    private int toWait;
    private short command;
    private short parameter;

    public RepeaterCommandController(Owner owner, SnpConnection conn, RepeaterForm form, boolean repeaterIsSensor) {
        super(owner, conn);
        this.myOwner = (RepeaterForm.RepeaterControllerOwner)owner;
        this.repeaterIsSensor = repeaterIsSensor;
    }
    
    /**
     * A value of 1 means a scan is running: failures retry without asking the user and are not
     * reported to the owner.
     */
    private int scanRetryFlag = 0;
    /**
     * Never reset, so it counts every scan failure made by this instance across all its requests.
     */
    private int retryCount = 0;
    private int nextSensorChannel;
    private Integer repeaterId;
    private String repeaterIdStr;
    public enum Status { RETRY, FAILED, OK};
    private int portalSync = 0;

    private Timer timer;
    
    private Status doit(Integer dotId, String dotIdStr) throws Exception {
    	SnnDotCommandReq req = new SnnDotCommandReq();
        // The shift is applied before the OR, so the parameter sits in bits 4 and up. For example,
        // command 3 with parameter 2 gives 3 | 32 = 35.
        req.setCommand((short)(command | parameter << 4));
        short sid = dotId.shortValue();
        req.setDotId(sid);
        int startRef;
        if(repeaterIsSensor) {
        	startRef = 411;
        } else {
        	startRef = 409;
        }
        
        // The sync reference is taken from the same dot id and start reference that are used for
        // the slot below.
        portalSync = PortalSync.getPortalSyncRef(sid, startRef);

        // reference slot derived from the start reference and both bytes of the dot id
        int ref = startRef;
        // Example: with start 409 and sid 0x0102, the low byte 2 and high byte 1 give 412, and 412
        // % 30 = 22.
        ref += sid  & 0x00ff;
        // The 0xff mask drops the sign bits that >> brings in for a negative short, so each byte
        // adds 0 to 255.
        ref += (sid >> 8) & 0x00ff;
        ref &= 0x0000ffff;
        ref %= 30;
          
        if (ref > 255) {
            throw new Exception(
                    Messages.getString("RepeaterCommandController.0") + ref //$NON-NLS-1$
                            + Messages.getString("RepeaterCommandController.1")); //$NON-NLS-1$
        }
        req.setReference((byte)ref);
        send(req);
        int retVal = waitForReply(req);
        String msg = new String(Messages.getString("RepeaterCommandController.2") + retVal + Messages.getString("RepeaterCommandController.3") + dotIdStr + Messages.getString("RepeaterCommandController.4") + ref + Messages.getString("RepeaterCommandController.5") + startRef + Messages.getString("RepeaterCommandController.6") + command //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
                + Messages.getString("RepeaterCommandController.7") + parameter + Messages.getString("RepeaterCommandController.8") + sid + Messages.getString("RepeaterCommandController.9") + Messages.getString("RepeaterCommandController.10") + portalSync + "\n"); //$NON-NLS-9$ //$NON-NLS-2$ //$NON-NLS-3$
        MainForm mainForm = Application.getGuiApplication().getMainForm();
        // A negative difference wraps by one 30-slot cycle. For example, portalSync 5 against sync
        // reference 20 gives -15 + 30 = 15 seconds.
        toWait = portalSync - mainForm.getSyncReference();
        if (toWait < 0)
            toWait += 30;
        
        if (retVal != 0) {
            log.debug("error "+msg);
            if (scanRetryFlag == 1) {
                retryCount ++;
                // The 11th failure in scan mode shows the alert with the next sensor channel and
                // stops the retries.
                if(retryCount > 10) { // warn after repeated failures while scanning
                    AlertDialog.showAlertDialog(Messages.getString("RepeaterCommandController.15") + nextSensorChannel //$NON-NLS-1$ 
                                                + Messages.getString("RepeaterCommandController.16")); //$NON-NLS-1$
                    return Status.FAILED;
                }
                return Status.RETRY;
            }
            // Outside a scan, the user chooses: yes retries the same request, and any other answer
            // counts as a failure with the owner.
            int answer = AlertDialog.yesOrNoDialog(Messages.getString("RepeaterCommandController.12") + retVal + Messages.getString("RepeaterCommandController.13"));  //$NON-NLS-1$ //$NON-NLS-2$
            if (answer == JOptionPane.YES_OPTION) return Status.RETRY; 
            else {
                owner.onFailure(this);
                return Status.FAILED;
            }
        } else { // success
            // Only a successful reply is added to the message dialog; the failure paths add
            // nothing to it.
            owner.onSuccess(this);
            myOwner.appendMessageDialog(Messages.getString("RepeaterCommandController.14") + msg); //$NON-NLS-1$
            return Status.OK;
        }
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public void setParameter(short parameter) {
        this.parameter = parameter;
    }
    
    /**
     * Runs once a second on the Timer's own thread. It shares toWait with doit and cancels its
     * timer when the count reaches zero.
     */
    class PortalSyncTask extends TimerTask {
        
        public PortalSyncTask() {
            super();
        }
        
        public void run() {
        	// Shows the current count and then decrements it, so a wait of 3 shows 3, 2, 1 and
        	// then clears the label.
        	if(toWait > 0) {
        		Integer ix = toWait;
                String msg = ix.toString();
                myOwner.setLabelText(msg);
        		toWait--;
        	}
        	else {                       
             	myOwner.setLabelText(""); //$NON-NLS-1$
             	timer.cancel();
        	}
        }
    }

    /**
     * Loops with no limit while doit returns RETRY. It can end only with OK or FAILED, or with an
     * exception from doit.
     */
    public boolean request() throws Exception {
        Status status = Status.FAILED;
        do {
            status = doit(repeaterId, repeaterIdStr);
        }while(status == Status.RETRY);  
        // The countdown starts only after a success with a positive sync reference, and each
        // success makes a new Timer.
        if(status == Status.OK && portalSync > 0) {
            timer = new Timer();
            timer.schedule(new PortalSyncTask(), 0, 1000);
        }
        // The dialog is shown whatever the outcome.
        myOwner.showMessageDialog();
        return status == Status.OK;
    }

	public void setRepeaterCommand(boolean b) {
	}

	public void setRepeaterId(Integer repeaterId) {
		this.repeaterId = repeaterId;
		
	}

	public void setRepeaterIdStr(String repeaterIdStr) {
		this.repeaterIdStr = repeaterIdStr;
		
	}

	public Dot getDot() {
		return dot;
	}

	public void setDot(Dot dot) {
		this.dot = dot;
	}

	public void setScanRetryFlag(int flag) {
	
		this.scanRetryFlag = flag;
	}

	public void setNextSensorChannel(int channel) {
	
		this.nextSensorChannel = channel;
	}

}
