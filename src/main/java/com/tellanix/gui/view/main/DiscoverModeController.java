/*
 * Toggles discover mode and pushes the result to the device. request flips the flag in SystemModel
 * first, then writes the model's SNP flags into the system table's SNP flags column at row 0, and
 * waits for the reply.
 */
package com.tellanix.gui.view.main;

import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.table.TableConstants;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.model.SystemModel;

import java.awt.Component;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiscoverModeController extends BasicController {
    private static final Log log = LogFactory.getLog(DiscoverModeController.class);

    SystemModel systemModel;
    
    public DiscoverModeController(Component frame, SnpConnection connection, SystemModel systemModel) {
	// Passes no owner to the base controller; the frame argument is not stored.
	super(null, connection);
        this.systemModel = systemModel;
    }

    /**
     * Toggle discover mode in the model and send the resulting SNP flags
     * to the access point.
     */
    public boolean request() throws IOException {
        log.error("processing discover mode request"); //$NON-NLS-1$
        // The model is updated before the request is sent and is left unchanged if the reply
        // reports failure.
        boolean newMode = !systemModel.isDiscoverMode();
        systemModel.setDiscoverMode(newMode);
        boolean status = true;

	SnnTableOpREQ req = new SnnTableOpREQ();
	req.setTableId(TableConstants.SystemTable.TABLE_ID);
	req.setOperation(TableConstants.Operation.SET);
	req.setRowId((byte) 0);
	req.setColumnId(TableConstants.SystemTable.COL_SNP_FLAGS);
	req.setData(systemModel.getSnpFlags());
	send(req);
	
	// Returns true only when waitForReply returns 0.
	return (waitForReply(req) == 0) ? status : false;
    }

}
