/*
 * Sends the start (go) request to the access point. The owner only logs on success. On failure it
 * shows a dialog, adding an extra message when the status code means a permission error.
 */
package com.tellanix.gui.view.main;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnGoREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.util.Messages;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunController extends BasicController {
    private static final Log log = LogFactory.getLog(RunController.class);

    static class RunControllerOwner implements BasicController.Owner {
	Component frame;
	
	RunControllerOwner(Component frame) {
	    this.frame = frame;
	}

        public void onSuccess(BasicController controller) {
	    log.debug("successfully started access point"); //$NON-NLS-1$
        }

        public void onFailure(BasicController controller) {
	    String msg = Messages.getString("RunController.0"); //$NON-NLS-1$
	    // The extra message is appended only for the permission status code.
	    if (controller.getErrorCode() == Constants.SNN_STATUS_CODE_PERM) {
		msg += Messages.getString("RunController.1"); //$NON-NLS-1$
	    }
            JOptionPane.showMessageDialog(frame, msg);
            log.debug("failed to start access point"); //$NON-NLS-1$
        }
    }

    public RunController(Component frame, SnpConnection connection) {
        super(new RunControllerOwner(frame), connection);
    }

    public boolean request() throws IOException {
        log.debug("processing run request"); //$NON-NLS-1$

        SnnGoREQ req = new SnnGoREQ();
        send(req);
        // Returns false only when waitForReply returns 1; any other result counts as success, and
        // timeouts get no special handling here.
        return (waitForReply(req) != 1);
    }

}
