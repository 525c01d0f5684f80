package com.tellanix.gui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the GUI models: keeps an "initialized" flag and tells the
 * registered {@link ModelListener}s when it changes.
 */
public abstract class ModelBase {

	private boolean initialized = false;

	private final List<ModelListener> listeners = new ArrayList<ModelListener>();

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
		ModelListener[] copy;
		synchronized (listeners) {
			copy = listeners.toArray(new ModelListener[listeners.size()]);
		}
		for (ModelListener l : copy) {
			l.onInitialized(initialized);
		}
	}

	public void add(ModelListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
}
