/*
 * Button whose label and visibility follow a three-state log mode. True shows it with one message
 * text, false hides it with another, and null clears the label but leaves visibility unchanged.
 */
package com.tellanix.gui.view.snclog;

import com.tellanix.util.Messages;

import java.awt.Color;

import javax.swing.JButton;

public class SncLogButton extends JButton {
    private Boolean logMode = null;

    public SncLogButton() {
    }

    public void setLogMode(Boolean val) {
        if (val == null) {
            logMode = null;
            this.setText("");
            return;
        }
        // The label and visibility are reset only when the mode actually changes or was previously
        // unset.
        if (logMode == null || logMode != val) {
            if (val) {
                this.setForeground(Color.BLACK);
                this.setText(Messages.getString("SncLogButton.1")); //$NON-NLS-1$
                this.setVisible(true);
            } else {
                this.setForeground(Color.BLACK);
                this.setText(Messages.getString("SncLogButton.2")); //$NON-NLS-1$
                this.setVisible(false);
            }
            logMode = val;

        }

    }

    public boolean getLogMode() {
        return Boolean.TRUE.equals(logMode);
    }

}
