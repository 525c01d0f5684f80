package com.tellanix.api.transport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supplies connect and disconnect handlers that only log, so a subclass has to implement only
 * onMessage.
 */
public abstract class SimpleMessageListener implements MessageListener {

	private static final Log log = LogFactory.getLog(SimpleMessageListener.class);
	
	/**
	 * Notification of onConnect message event.
	 * 
	 * @param connection the connection that just connected.
	 * 
	 */
	public void onConnect(SnpConnection connection) {
		log.debug("connected");
	}
	
	/**
	 * Notification of onDisconnect message event.
	 * 
	 * @param connection the connection that just disconnected.
	 * 
	 */
	public void onDisconnect(SnpConnection connection) {
		log.debug("disconnected");
	}	
}
