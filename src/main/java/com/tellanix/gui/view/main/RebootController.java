/*
 * Sends a reboot request to the access point. When the request succeeds, the owner disconnects the
 * application. When it fails, the owner shows a dialog whose text is extended for a permission
 * error.
 */
package com.tellanix.gui.view.main;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnRebootREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RebootController extends BasicController {
    private static final Log log = LogFactory.getLog(RebootController.class);

    static class RebootControllerOwner implements BasicController.Owner {
	Component frame;
	
	RebootControllerOwner(Component frame) {
	    this.frame = frame;
	}

        /**
         * Disconnects right away, since the existing comment expects the device to restart.
         */
        public void onSuccess(BasicController controller) {
	    // disconnect as we are likely to be rebooted now
	    Application.getGuiApplication().disconnect();
        }

        public void onFailure(BasicController controller) {
	    String msg = Messages.getString("RebootController.0"); //$NON-NLS-1$
	    // The extra message is appended only for the permission status code.
	    if (controller.getErrorCode() == Constants.SNN_STATUS_CODE_PERM) {
		msg += Messages.getString("RebootController.1"); //$NON-NLS-1$
	    }
            JOptionPane.showMessageDialog(frame, msg);
            log.debug("failed to reboot access point"); //$NON-NLS-1$
        }
    }

    public RebootController(Component frame, SnpConnection connection) {
        super(new RebootControllerOwner(frame), connection);
    }

    public boolean request() throws IOException {
        log.debug("processing reboot request"); //$NON-NLS-1$

        SnnRebootREQ req = new SnnRebootREQ();
        send(req);
        // Any reply result except 1 counts as success.
        boolean ret = (waitForReply(req) != 1);
	// A timeout error also yields true, even when waitForReply returned 1.
	if (!ret && errorCode == Constants.SNN_STATUS_CODE_TIMEOUT) {
	    ret = true;
	}
	return ret;
    }

}
