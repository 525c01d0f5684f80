package com.tellanix.api.event;

import java.util.EventListener;

/**
 * Interface to be implemented by any object which needs to receive
 * DotEvent notifications when a sensor node sends a data message.
 */
public interface DotEventListener extends EventListener {
	/**
	 * Invoked when a sensor node sends a data message.
	 * 
	 * @param dotEvent Details of the sensor node's data message as a DotEvent object.
	 */
	void dotEventOccurred(DotEvent dotEvent);
}
