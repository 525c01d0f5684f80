package com.tellanix.api.transport;

import com.tellanix.api.msg.SimpleMessage;

/**
 * Interface for objects that want to register for message callbacks
 * 
 */
public interface MessageListener {
	/**
	 * Notification of onMessage message event.
	 * 
	 * @param msg the message objet of object type {@link SimpleMessage}.
	 * 
	 */
	public void onMessage(SimpleMessage msg);
	
	/**
	 * Each listener's connect and disconnect callbacks are wrapped by the connection, so an
	 * exception here is logged and the other listeners are still called.
	 */
	public void onConnect(SnpConnection connection);
	
	public void onDisconnect(SnpConnection connection);
}
