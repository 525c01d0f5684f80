package com.tellanix.gui.view.main;

import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.SystemModel;
import com.tellanix.util.Messages;

import java.awt.Color;

import javax.swing.JButton;

public class DiscoverModeButton extends JButton {
    /**
     * A null value means unknown. The button then shows no text, and the next non-null value
     * always updates the label and the model.
     */
    private Boolean discoverMode = null;

    /**
     * Update the on/off status of this button.
     * @param val - false: Discover mode is off.  true: Discover mode is on.
     */
    public void setDiscoverMode(Boolean val) {
	if (val == null) {
	    discoverMode = null;
	    setText(""); //$NON-NLS-1$
	    return;
	}
	SystemModel systemModel = Application.getGuiApplication().getMainForm().getSystemModel(); 
	// The label and the system model change only when the value differs from the last one.
	// Repeating the same value does nothing.
	if (discoverMode == null || discoverMode.booleanValue() != val.booleanValue()) {
	    if (val) {
		setForeground(Color.RED);
		setText(Messages.getString("DiscoverModeButton.1")); //$NON-NLS-1$
		systemModel.setDiscoverMode(true);
	    } else {
		setForeground(Color.BLACK);
		setText(Messages.getString("DiscoverModeButton.2")); //$NON-NLS-1$
		systemModel.setDiscoverMode(false);
	    }
	    discoverMode = val;
	}
    }
}
