/*
 * Sends the request that saves the access point's configuration to flash. The owner shows a
 * confirmation dialog on success. On failure it shows an error dialog, adding an extra message
 * when the status code means a permission error.
 */
package com.tellanix.gui.view.main;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnSaveREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.util.Messages;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveController extends BasicController {
    private static final Log log = LogFactory.getLog(SaveController.class);

    static class SaveControllerOwner implements BasicController.Owner {
	Component frame;
	
	SaveControllerOwner(Component frame) {
	    this.frame = frame;
	}

        /**
         * Unlike the run and reboot owners, this one tells the user when the operation succeeds.
         */
        public void onSuccess(BasicController controller) {
	    String msg = Messages.getString("SaveController.0"); //$NON-NLS-1$
            JOptionPane.showMessageDialog(frame, msg);
            log.debug("successfully saved configuration to flash"); //$NON-NLS-1$
        }

        public void onFailure(BasicController controller) {
	    String msg = Messages.getString("SaveController.1"); //$NON-NLS-1$
	    // The extra message is appended only for the permission status code.
	    if (controller.getErrorCode() == Constants.SNN_STATUS_CODE_PERM) {
		msg += Messages.getString("SaveController.2"); //$NON-NLS-1$
	    }
            JOptionPane.showMessageDialog(frame, msg);
            log.debug("failed to saved configuration to flash"); //$NON-NLS-1$
        }
    }

    public SaveController(Component frame, SnpConnection connection) {
        super(new SaveControllerOwner(frame), connection);
    }

    public boolean request() throws IOException {
        log.debug("processing save request"); //$NON-NLS-1$

        SnnSaveREQ req = new SnnSaveREQ();
        send(req);
        // Returns false only when waitForReply returns 1; any other result, including a timeout,
        // counts as a successful save.
        return (waitForReply(req) != 1);
    }

}
