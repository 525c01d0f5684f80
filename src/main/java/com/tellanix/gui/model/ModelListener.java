/*
 * Declares two callbacks: one takes an initialization flag, the other takes no arguments.
 */
package com.tellanix.gui.model;

public interface ModelListener {

	public void onInitialized(boolean initialized);
	public void onChanged();
	
}
