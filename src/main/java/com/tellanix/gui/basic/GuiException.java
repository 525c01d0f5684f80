/*
 * Unchecked exception that carries only a message string.
 */
package com.tellanix.gui.basic;

public class GuiException extends RuntimeException {

	private static final long serialVersionUID = -6063511355175979202L;

	public GuiException(String msg) {
		super(msg);
	}
	
}
