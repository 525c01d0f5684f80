/*
 * Lets the user set a poll port and two drop numbers, stored under appoll_* keys in the shared
 * Properties. refresh enables the panel only when hasLicense is true and loads the three values.
 * update does nothing without a license. Otherwise it accepts each value only as an integer from 1
 * to 65500, and the port must also differ from three other port keys. isActivated reports whether
 * all three fields hold text.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel that allows the specification of poll options
 * 
 * <P>
 */
public class PollPanel extends DetailPanel {
	private static final Log log = LogFactory.getLog(PollPanel.class);

	/** parent dialog */
	private static ConfigureForm configureForm;

	/**
	 * A field so update can recolor it red on an invalid port and black again on the next attempt.
	 */
	private JLabel portLabel = new JLabel(Messages.getString("PollPanel.0")); //$NON-NLS-1$

	private JLabel bufSizeLabel = new JLabel(Messages.getString("PollPanel.1")); //$NON-NLS-1$

	/**
	 * The argument is a column count that sets the field's preferred width; the three fields start
	 * empty until refresh fills them.
	 */
	private JTextField port = new JTextField(15);

	private JTextField dropnum = new JTextField(15);
	private JTextField dropnum2 = new JTextField(15);

	/**
	 * Create a new PollPanel
	 */
	public PollPanel(Properties props, ConfigureForm parentForm) {
		super(props);
		// Static assignment, so the most recently constructed PollPanel sets the parent form for
		// every instance.
		configureForm = parentForm;
		this.initialize();
	}

	/**
	 * The title and header rows span both columns with gridwidth 2. Each one resets gridwidth to 1
	 * afterwards so the label and value rows below keep one cell per column.
	 */
	public void initialize() {
		Insets labelInset = new Insets(9, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;

		JLabel label = new JLabel(Messages.getString("PollPanel.2")); //$NON-NLS-1$
		this.add(label, c);

		/* headers */
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		this.add(label, c);
		c.gridwidth = 1;

		JLabel headerLabel;

		headerLabel = new JLabel(Messages.getString("PollPanel.3")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(headerLabel, c);
		headerLabel.setBackground(Color.RED);
		c.gridwidth = 1;

		final JLabel portComponentLabel = this.portLabel;
		JComponent portComponent = this.port;
		portComponentLabel.setToolTipText(Messages.getString("PollPanel.4") //$NON-NLS-1$
				+ Messages.getString("PollPanel.5") + Messages.getString("PollPanel.6")); //$NON-NLS-1$ //$NON-NLS-2$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(portComponentLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(portComponent, c);
		// Only the value fields are registered in componentList; the labels are not.
		componentList.add(portComponent);

		final JLabel dropnumLabel = new JLabel(Messages
				.getString("PollPanel.7")); //$NON-NLS-1$
		JComponent dropnumComponent = this.dropnum;
		dropnumLabel.setToolTipText(Messages.getString("PollPanel.8")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dropnumLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dropnumComponent, c);
		componentList.add(dropnumComponent);

		final JLabel dropnum2Label = new JLabel(Messages
				.getString("PollPanel.9")); //$NON-NLS-1$
		JComponent dropnum2Component = this.dropnum2;
		dropnum2Label.setToolTipText(Messages.getString("PollPanel.10")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		// The last row takes vertical weight on both cells, so spare height collects below it and
		// the rows stay packed at the top.
		c.weighty = .9;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dropnum2Label, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = .9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dropnum2Component, c);
		componentList.add(dropnum2Component);
	}

	/**
	 * A null result from getNormalizedText is passed straight to setText; update treats that same
	 * null as a cleared value and removes the key.
	 */
	public void refresh() {

		/* enabled only when licensed */
		this.setEnabled(hasLicense());

		/************************************************************/
		/* Poll Port */
		String portText = getNormalizedText(properties
				.getProperty("appoll_port")); //$NON-NLS-1$
		port.setText(portText);

		/************************************************************/
		/* First Drop Number */
		String dropnumText = getNormalizedText(properties
				.getProperty("appoll_dropnum")); //$NON-NLS-1$
		dropnum.setText(dropnumText);

		/************************************************************/
		/* Second Drop Number */
		String dropnum2Text = getNormalizedText(properties
				.getProperty("appoll_dropnum2")); //$NON-NLS-1$
		dropnum2.setText(dropnum2Text);
	}

	/**
	 * True only when all three fields have normalized text. No numeric or range check is made
	 * here, so "abc" in every field still counts as activated.
	 */
	public boolean isActivated() {
		return (getNormalizedText(this.dropnum.getText()) != null)
				&& (getNormalizedText(this.dropnum2.getText()) != null)
				&& (getNormalizedText(this.port.getText()) != null);
	}

	/**
	 * Without a license it returns true and leaves all appoll_* keys untouched. Each field is
	 * handled in its own try block, so one failure doesn't skip the others, and a rejected field
	 * keeps its earlier stored value.
	 */
	public boolean update() {
		if (!hasLicense()) {
			return true;
		}

		boolean ret = true;

		portLabel.setForeground(Color.BLACK);
		try {
			String str = getNormalizedText(port.getText());
			if (str == null) {
				properties.remove("appoll_port"); //$NON-NLS-1$
			} else {
				// Integer.valueOf throws NumberFormatException for text such as "80a" or
				// "99999999999"; the catch below reports it like a range error.
				int val = Integer.valueOf(str).intValue();

				if ((val < 1) || (val > 65500)) {
					throw new GuiException(Messages
							.getString("PollPanel.11")); //$NON-NLS-1$
				}

				// Compares the entered text with the stored tcp, marksman and eproxy port keys,
				// and rejects the poll port if it equals any of them.
				if (str.equals(properties.getProperty("appoll_tcp_port"))) { //$NON-NLS-1$
					throw new GuiException(
							Messages.getString("PollPanel.17")); //$NON-NLS-1$
				}
				if (str.equals(properties.getProperty("marksman_port"))) { //$NON-NLS-1$
					throw new GuiException(
							Messages.getString("PollPanel.19")); //$NON-NLS-1$
				}
				if (str.equals(properties.getProperty("eproxy_port"))) { //$NON-NLS-1$
					throw new GuiException(
							Messages.getString("PollPanel.21")); //$NON-NLS-1$
				}

				// The "#####" pattern writes the integer without grouping separators or leading
				// zeros; for example 8080 is stored as "8080" rather than "8,080", and "0080" is
				// stored as "80".
				properties.put("appoll_port", MessageFormat.format("{0,number,#####}", new Object[] { Integer.valueOf(val) })); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			log.error("invalid port value", e); //$NON-NLS-1$
			portLabel.setForeground(Color.RED);
			ret = false;
		}

		// The first drop number uses the same 1 to 65500 range and the same formatting as the
		// port, with no conflict checks.
		try {
			String str = getNormalizedText(dropnum.getText());
			if (str == null) {
				properties.remove("appoll_dropnum"); //$NON-NLS-1$
			} else {
				int val = Integer.valueOf(str).intValue();

				if ((val < 1) || (val > 65500)) {
					throw new GuiException(Messages
							.getString("PollPanel.25")); //$NON-NLS-1$
				}

				properties.put("appoll_dropnum", MessageFormat.format("{0,number,#####}", new Object[] { Integer.valueOf(val) })); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			log.error("invalid 1st drop num value", e); //$NON-NLS-1$
			ret = false;
		}

		// The second drop number is checked exactly like the first and stored under its own key.
		try {
			String str = getNormalizedText(dropnum2.getText());
			if (str == null) {
				properties.remove("appoll_dropnum2"); //$NON-NLS-1$
			} else {
				int val = Integer.valueOf(str).intValue();

				if ((val < 1) || (val > 65500)) {
					throw new GuiException(Messages
							.getString("PollPanel.29")); //$NON-NLS-1$
				}

				properties.put("appoll_dropnum2", MessageFormat.format("{0,number,#####}", new Object[] { Integer.valueOf(val) })); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			log.error("invalid 2nd drop num value", e); //$NON-NLS-1$
			ret = false;
		}

		// False if any of the three fields was rejected; valid fields have already been written or
		// removed.
		return ret;
	}
}
