/*
 * Bridges a transport connection to the GUI: connection events update the main form and request
 * data, and each incoming message goes to the main form and then, by type, to the data or
 * card-table handlers. After a successful connect the listener keeps the connection, so unregister
 * can later detach itself from it.
 */
package com.tellanix.gui.view.connect;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snn.SnnDataREQ;
import com.tellanix.api.msg.snn.SnnTableModifiedMSG;
import com.tellanix.api.transport.SimpleMessageListener;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.card.CardTableForm;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Message listener for the client instance of a transport.  This class 
 * handles connection and disconnection of the transport interface and forwards
 * incoming messages to the GUI application.
 */

public class ConnectionListener extends SimpleMessageListener {
    private static final Log log = LogFactory.getLog(ConnectionListener.class);

    @Override
    public void onMessage(SimpleMessage msg) {
        // The application is looked up on every message and cached in the field; when none exists
        // yet, the message is dropped.
        app = Application.getGuiApplication();
        
        if (app==null) return;
        
        // Every message reaches the main form first; data and table-modified messages then also
        // get their specific handler.
        app.getMainForm().onMsg(msg);
        
        if (msg instanceof SnnDataMSG) {
            app.getMainForm().onDataMsg(((SnnDataMSG) msg));
        } else if (msg instanceof SnnTableModifiedMSG) {
            // forward to the card table form
            CardTableForm ctf = app.getCardTableForm();
            // With no card table form open, the table change is ignored.
            if (ctf == null) return;
            ctf.onTableModifiedMsg((SnnTableModifiedMSG) msg);
        }
        
    }

    @Override
    public void onConnect(SnpConnection connection) {
            log.info("connected to access point");
            super.onConnect(connection);
        	String title = connection.getName();

            Application.getGuiApplication().getMainForm().setName(title);
            Application.getGuiApplication().getMainForm().onConnect();
            SnnDataREQ req = new SnnDataREQ();
            short[] apps = req.getApps();
            apps[0] = -1;
            // Send all applications
            try {
				connection.sendMsg(req);
				// The connection is stored only after the request was sent, so if sending throws,
				// unregister later finds no connection and does nothing.
				this.connection = connection;
            } catch (IOException e) {
				e.printStackTrace();
			}
        }

    @Override
    public void onDisconnect(SnpConnection connection) {
            log.info("disconnected");
            Application app = Application.getGuiApplication();
            app.getMainForm().onDisconnect(connection);
            super.onDisconnect(connection);
        }

    public void unregister() {
    	if (connection != null) {
    		connection.unregisterMessageListener(this);
    	}
    }
        
        private SnpConnection connection;
        private Application app;

}
