package com.tellanix.gui.view.preference;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits the FTP user, FTP password and HTTP port held in Preference.
 */
public class AccessPointPanel extends DetailPanel {
	private JTextField user;

	private JTextField passwd;
	
	private JTextField httpPort;

	public AccessPointPanel() {
		super();
		user = new JTextField(16);
		passwd = new JPasswordField(16);
		httpPort = new JTextField(16);
		initialize();
	}

	public void initialize() {
		// top left bottom right
		Insets labelInset = new Insets(5, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1; // column
		c.gridheight = 1; // row
		JLabel label = null;
		JComponent text = null;

		label = new JLabel(Messages.getString("AccessPointPanel.0"));
		text = user;
		label.setToolTipText(Messages.getString("AccessPointPanel.1"));
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		// The first row gets extra top inset; the later rows share labelInset and valueInset.
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0; // extra added to the minimum width
		c.ipady = 0; // extra added to the minimum height
		add(label, c);
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0; // extra added to the minimum width
		c.ipady = 0; // extra added to the minimum height
		add(text, c);

		label = new JLabel(Messages.getString("AccessPointPanel.2"));
		text = passwd;
		label.setToolTipText(Messages.getString("AccessPointPanel.3"));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0; // extra added to the minimum width
		c.ipady = 0; // extra added to the minimum height
		add(label, c);
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0; // extra added to the minimum width
		c.ipady = 0; // extra added to the minimum height
		add(text, c);

		label = new JLabel(Messages.getString("AccessPointPanel.4"));
		text = httpPort;
		label.setToolTipText(Messages.getString("AccessPointPanel.5"));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		// Only the last row has vertical weight, so spare height goes below it and the rows stay
		// at the top.
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0; // extra added to the minimum width
		c.ipady = 0; // extra added to the minimum height
		add(label, c);
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0; // extra added to the minimum width
		c.ipady = 0; // extra added to the minimum height
		add(text, c);
	}

	public void refresh(Preference preference) {
		user.setText(preference.getFtpUser());
		passwd.setText(preference.getFtpPassword());
		httpPort.setText(String.valueOf(preference.getHttpPort()));
	}

	/**
	 * Blank fields leave the stored value unchanged. User and password are written before the port
	 * is parsed, so they are kept even when the port is rejected.
	 */
	public void update(Preference preference) {
		String val = user.getText();
		if (val != null && val.trim().length() > 0) {
			preference.setFtpUser(val);
		}

		val = passwd.getText();
		if (val != null && val.trim().length() > 0) {
			preference.setFtpPassword(val);
		}
		
		// Emptiness is tested on the trimmed text, but parseInt gets the untrimmed text, so
		// surrounding spaces make the parse fail.
		val = httpPort.getText();
		if (val != null && val.trim().length() > 0) {
            try {
                int port = Integer.parseInt(val);
                if (port <= 0 || port > 66000) {
                    throw new GuiException(Messages.getString("AccessPointPanel.6") + port);
                }
				preference.setHttpPort(port);
            } catch (Exception e) {
                throw new GuiException(Messages.getString("AccessPointPanel.7") + val);
            }
		}
	}
}
