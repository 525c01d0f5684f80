package com.tellanix.api.transport;

import com.tellanix.api.msg.SimpleMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for connections to the sy2 firmware. Subclasses will be
 * specialized in transport (i.e. tcp/ip, rs232, etc).
 * 
 */

public abstract class SnpConnection {
	// general common log
	private static final Log log = LogFactory
			.getLog(SnpConnection.class);

	// used for command logging
	public static final Log COMMAND_LOG = LogFactory.getLog("CommandLog");

	/** is the connection running? */
	protected boolean running = false;

	/** list of registered listeners */
	private List<MessageListener> listeners;

	/**
	 * Creates a new SnpConnection instance. Sets up the common infrastructure
	 * (i.e. listeners) for all snp connections
	 * 
	 */
	public SnpConnection() {
		listeners = new ArrayList<MessageListener>();
	}

	/**
	 * gets the connection name for id purposes
	 * 
	 * @return the connection name. The exact format of name is subclass
	 *         specific.
	 */
	public abstract String getName();

	/**
	 * Registers for message notifications of type {@link SimpleMessage}.
	 * 
	 * @param listener
	 *            the listener that wants notification
	 * 
	 * 
	 */
	public void registerMessageListener(MessageListener listener) {
		// A null listener is logged and dropped instead of being stored.
		if (listener == null) {
			log.error("invalid listener registered");
		} else {
			// Duplicates are not filtered, so a listener added twice is called twice for each
			// message.
			listeners.add(listener);
		}
	}

	/**
	 * unregisters listeners from message notifications.
	 * 
	 * @param listener
	 *            the listener that wants notification
	 * 
	 * 
	 */
	public void unregisterMessageListener(MessageListener listener) {
		// Removes only the first occurrence. An unknown or null listener leaves the list
		// unchanged.
		listeners.remove(listener);
	}

	/**
	 * Unregisters all listeners from this connection
	 */
	public void unregisterMessageListeners() {
		// Replaces the list instead of clearing it. A dispatch already running finishes over its
		// own snapshot.
		listeners = new ArrayList<MessageListener>();
	}

	/**
	 * sends incoming SimpleMessage msg to all interested listeners
	 * 
	 * @param msg
	 *            the msg to send
	 */
	public void dispatch(SimpleMessage msg) {
		// Iterates over a copy, so a listener may register or unregister from inside a callback
		// without disturbing this loop.
		MessageListener[] list = listeners.toArray(new MessageListener[0]);

		int count = 0;
		// A failing listener is logged and the rest still get the message. The count excludes null
		// listeners and listeners that threw.
		for (MessageListener listener : list) {
			try {
				if (listener != null) {
					listener.onMessage(msg);
					count++;
				}
			} catch (Exception e) {
				log.error("dispatch encounter an exception", e);
			}
		}
		
		log.debug("dispatched msg to " + count + " listeners");
	}

	/**
	 * Same snapshot-and-continue rule as dispatch: one listener throwing does not stop the others.
	 */
	public void onConnect(SnpConnection connection) {
		MessageListener[] list = listeners.toArray(new MessageListener[0]);
		
		for (MessageListener listener : list) {
			try {
				listener.onConnect(connection);
			} catch (Exception e) {
				log.error("on connect encountered an exception", e);
			}
		}		
	}
	
	public void onDisconnect(SnpConnection connection) {
		MessageListener[] list = listeners.toArray(new MessageListener[0]);
		
		for (MessageListener listener : list) {
			try {
				listener.onDisconnect(connection);
			} catch (Exception e) {
				log.error("on disconnect encountered an exception", e);
			}
		}		
	}

	/**
	 * connects to remote endpoint. This method should be called before any data
	 * is to be exchanged.
	 * 
	 * @throws IOException
	 *             if any error with communications happened.
	 */
	public abstract void connect() throws IOException;

	/**
	 * disconnect the socket
	 */
	public abstract void disconnect();

	/**
	 * sends simpleMessage msg to server.
	 * 
	 * @param msg
	 *            the msg to send. look at {@SimpleMessage}
	 * 
	 * @throws IOException
	 *             if any error with communications happened.
	 */
	public abstract void sendMsg(SimpleMessage msg) throws IOException;

	/**
	 * Returns the running flag. The IP subclass sets it only when listening starts, not when the
	 * socket connects.
	 */
	public boolean isConnected() {
		return running;
	}
}
