/*
 * Builds the modem and GPRS settings form and maps each field to a key in the shared Properties
 * object inherited from DetailPanel. The constructor calls initialize to lay out the rows and
 * attach listeners. After that, refresh copies property values into the widgets and update copies
 * them back, removing a key whenever getNormalizedText yields null for its field. Two sub-panels
 * start hidden and appear on demand: the custom ISP panel when the ISP text is exactly "custom",
 * and the tower number row when the second modem type is selected. update reports false when the
 * ISP is custom but the APN or user is missing.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModemPanel extends DetailPanel {
	private static final Log log = LogFactory.getLog(ModemPanel.class);

	/**
	 * Display labels that pair by index with MODEM_TYPE_VALUES; both arrays must keep the same
	 * length and order, because refresh and update convert between combo index and stored mconfig
	 * value by position alone.
	 */
	private static String MODEM_TYPES[] = { Messages.getString("ModemPanel.0"), Messages.getString("ModemPanel.1"), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("ModemPanel.2"), Messages.getString("ModemPanel.3"), Messages.getString("ModemPanel.4"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Messages.getString("ModemPanel.5"), Messages.getString("ModemPanel.29"), Messages.getString("ModemPanel.30"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Messages.getString("ModemPanel.31") }; //$NON-NLS-1$

	/**
	 * Index 0 holds the empty value, which update treats as "no mconfig key" and removes.
	 */
	private static String MODEM_TYPE_VALUES[] = { "", "c", "g", "e", "q4", "q5", "j4", "j5", "h" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private JComboBox		modemType	= new JComboBox(MODEM_TYPES);

	/**
	 * The localized starting text is overwritten by refresh with the stored gprsisp value.
	 */
	private JTextField		gprsIsp		= new JTextField(Messages.getString("ModemPanel.12")); //$NON-NLS-1$

	private JTextField		gprsPin		= new JTextField(4);

	private JTextField		gprsApn		= new JTextField(32);

	private JTextField		gprsUser	= new JTextField(32);

	private JTextField		gprsPass	= new JTextField(32);

	/**
	 * Replaced in initialize by a masked instance, as is towerno, so these references are only
	 * final once initialize has run.
	 */
	private JTextField		gprsPhoneNo	= new JFormattedTextField(32);

	/**
	 * Holds the APN, user and password rows; checkCustom alone toggles its visibility.
	 */
	private JPanel			customPanel	= new JPanel();

	private JPanel			towernoPanel	= new JPanel();

	private JTextField		towerno	= new JFormattedTextField(16);
	
	/**
	 * Kept as fields, unlike the other labels, because update recolors them red to flag missing
	 * input.
	 */
	JLabel					ispApnLabel = new JLabel(Messages.getString("ModemPanel.13")); //$NON-NLS-1$

	JLabel					ispUserLabel = new JLabel(Messages.getString("ModemPanel.14")); //$NON-NLS-1$

	public ModemPanel(Properties properties) {
		super(properties);
		// Runs once per instance; a second call would add a duplicate set of rows and listeners to
		// the same panels.
		initialize();
	}

	/**
	 * Draw the modem settings panel and add listeners
	 */
	@Override
	public void initialize() {
		// The wide right inset separates the label column from the values; labels get weightx 0
		// and values weightx 1, so the value column absorbs all extra width.
		Insets labelInset = new Insets(5, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;

		// Modem type selection
		JLabel modemTypeLabel = new JLabel(Messages.getString("ModemPanel.15")); //$NON-NLS-1$
		JComponent modemTypeComp = modemType;
		modemTypeLabel.setToolTipText(Messages.getString("ModemPanel.16")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(modemTypeLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(modemTypeComp, c);

		// ISP provider entry
		JLabel ispLabel = new JLabel(Messages.getString("ModemPanel.17")); //$NON-NLS-1$
		JComponent ispComp = gprsIsp;
		ispLabel.setToolTipText(Messages.getString("ModemPanel.18") //$NON-NLS-1$
				+ Messages.getString("ModemPanel.19")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ispLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ispComp, c);

		// Phone number we're dialing
		MaskFormatter fmtter;
		try {
			// Ten '#' placeholders accept exactly ten digit characters; if the formatter cannot be
			// built, the field keeps the instance from its declaration.
			fmtter = new MaskFormatter("##########"); //$NON-NLS-1$
			gprsPhoneNo = new JFormattedTextField(fmtter);
		} catch (ParseException e) {
		}
		JLabel phoneLabel = new JLabel(Messages.getString("ModemPanel.27")); //$NON-NLS-1$
		JComponent phoneComp = gprsPhoneNo;
		phoneLabel.setToolTipText(Messages.getString("ModemPanel.28")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(phoneLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(phoneComp, c);

		// Specify number to call to get tower list
		int gridy = ++c.gridy;
		try {
			fmtter = new MaskFormatter("##########"); //$NON-NLS-1$
			towerno = new JFormattedTextField(fmtter);
		} catch (ParseException e) {
		}
		JLabel towerLabel = new JLabel("Tower Phone #");
		JComponent towerComp = towerno;
		// The tower row gets its own GridBagLayout panel so it can be hidden as one unit spanning
		// both outer columns.
		GridBagConstraints gbc = new GridBagConstraints();
		towerLabel.setToolTipText("Phone # for downloading tower list");
		
		towernoPanel.setLayout(new GridBagLayout());
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = labelInset;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.towernoPanel.add(towerLabel, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = valueInset;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		this.towernoPanel.add(towerComp, gbc);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		c.ipadx = 0;
		c.ipady = 0;
		this.add(towernoPanel, c);
		// Stays hidden until checkModemType sees the second modem type selected.
		towernoPanel.setVisible(false);

		// PIN
		JLabel pinLabel = new JLabel(Messages.getString("ModemPanel.20")); //$NON-NLS-1$
		JComponent pinComp = gprsPin;
		pinLabel.setToolTipText(Messages.getString("ModemPanel.21") //$NON-NLS-1$
				+ Messages.getString("ModemPanel.22")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0.0;
		// The PIN row is the last outer row, so its 0.9 weighty takes most vertical slack and
		// keeps the rows packed at the top; it is reset below so the custom panel rows do not
		// inherit it.
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(pinLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(pinComp, c);

		// Flesh out custom ISP panel
		customPanel.setLayout(new GridBagLayout());
		c.weighty = 0.0;

		// Input APN
		JComponent apnComp = gprsApn;
		ispApnLabel.setToolTipText(Messages.getString("ModemPanel.23")); //$NON-NLS-1$

		// The constraints object is reused for customPanel, whose own grid restarts at row 0
		// regardless of the outer grid; gridwidth is still 1 from the PIN row.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.customPanel.add(ispApnLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.customPanel.add(apnComp, c);

		// Input username
		JComponent userComp = gprsUser;
		ispUserLabel.setToolTipText(Messages.getString("ModemPanel.24")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.customPanel.add(ispUserLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.customPanel.add(userComp, c);

		// Input password
		JLabel passLabel = new JLabel(Messages.getString("ModemPanel.25")); //$NON-NLS-1$
		JComponent passComp = gprsPass;
		passLabel.setToolTipText(Messages.getString("ModemPanel.26")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.customPanel.add(passLabel, c);

		c.gridx++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.customPanel.add(passComp, c);

		// Restores the saved outer row 3 and spans both columns for the custom panel.
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		c.ipadx = 0;
		c.ipady = 0;
		this.add(customPanel, c);
		customPanel.setVisible(false);

		// Attach custom panel listeners
		gprsIsp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustom();
			}
		});

		gprsIsp.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				checkCustom();
			}

			public void focusLost(FocusEvent e) {
				checkCustom();
			}
		});

		// Attach modem type listener
		modemType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkModemType();
			}
		});
	}

	/**
	 * Code to show/hide the custom ISP entry panel
	 */
	private void checkCustom() {
		// Exact, case-sensitive match on the raw text: "Custom" or " custom" keeps the panel
		// hidden.
		if (gprsIsp.getText().equals("custom")) //$NON-NLS-1$
			customPanel.setVisible(true);
		else
			customPanel.setVisible(false);
	}

	/**
	 * Code to handle the modem type being selected
	 */
	private void checkModemType() {
		// Index 1 pairs with the stored value "c"; every other index hides the tower row.
		towernoPanel.setVisible(modemType.getSelectedIndex() == 1);
	}
	
	/**
	 * Reload the GUI from the current properties
	 */
	@Override
	public void refresh() {
		// Find the index from the value
		String modemConfig = properties.getProperty("mconfig"); //$NON-NLS-1$
		// Example: mconfig "q4" matches index 4; null or blank becomes "" and matches index 0, and
		// an unknown value such as "x" matches nothing, so mode stays 0.
		int mode = 0;
		if (modemConfig == null || modemConfig.trim().length() == 0) {
			modemConfig = ""; //$NON-NLS-1$
		}
		for (int i = 0; i < MODEM_TYPE_VALUES.length; i++) {
			if (modemConfig.equals(MODEM_TYPE_VALUES[i])) {
				mode = i;
				break;
			}
		}
		modemType.setSelectedIndex(mode);

		String ispValue = properties.getProperty("gprsisp"); //$NON-NLS-1$
		gprsIsp.setText(ispValue);
		// setText fires no action or focus event, so the custom panel's visibility is brought in
		// line with the loaded text explicitly here.
		checkCustom();

		String pinValue = properties.getProperty("gprspin"); //$NON-NLS-1$
		gprsPin.setText(pinValue);

		String apnValue = properties.getProperty("ispapn"); //$NON-NLS-1$
		gprsApn.setText(apnValue);

		String userValue = properties.getProperty("ispuser"); //$NON-NLS-1$
		gprsUser.setText(userValue);

		String passValue = properties.getProperty("isppass"); //$NON-NLS-1$
		gprsPass.setText(passValue);

		String phoneValue = properties.getProperty("phoneno"); //$NON-NLS-1$
		gprsPhoneNo.setText(phoneValue);

		String towernoValue = properties.getProperty("towerno"); //$NON-NLS-1$
		// Unlike the other fields, a missing towerno key leaves the field's current text in place
		// instead of passing null to setText.
		if (towernoValue != null) {
		  towerno.setText( towernoValue );
		}
	}

	/**
	 * Update the properties object from the current GUI values
	 * 
	 * @return true if the settings are acceptable
	 */
	@Override
	public boolean update() {
		// ret only records validation; every field is still written to or removed from properties
		// even when the result ends up false.
		boolean ret = true;
		boolean isCustom = false;

		int idx = modemType.getSelectedIndex();
		// A selected index of -1 (no selection) matches neither branch and leaves any existing
		// mconfig untouched.
		if (idx > 0 && idx < MODEM_TYPE_VALUES.length)
			properties.put("mconfig", MODEM_TYPE_VALUES[idx]); //$NON-NLS-1$
		else if (idx == 0)
			properties.remove("mconfig"); //$NON-NLS-1$

		String ispValue = getNormalizedText(gprsIsp.getText());
		if (ispValue != null) {
			properties.put("gprsisp", ispValue); //$NON-NLS-1$
			// Tests the raw text, the same rule checkCustom uses, not the normalized value.
			if (gprsIsp.getText().equals("custom")) //$NON-NLS-1$
				isCustom = true;
		}
		if (ispValue == null)
			properties.remove("gprsisp"); //$NON-NLS-1$

		String pinValue = getNormalizedText(gprsPin.getText());
		if (pinValue != null) {
			properties.put("gprspin", pinValue); //$NON-NLS-1$
		}
		if (pinValue == null)
			properties.remove("gprspin"); //$NON-NLS-1$

		String apnValue = getNormalizedText(gprsApn.getText());
		// Reset to black on every call so a red mark from an earlier failed update clears once the
		// field is filled.
		ispApnLabel.setForeground(Color.black);
		if (apnValue != null) {
			properties.put("ispapn", apnValue); //$NON-NLS-1$
		}
		if (apnValue == null) {
			// APN is required only for a custom ISP; the user field below follows the same rule,
			// while the password has no such check.
			if (isCustom) {
				ispApnLabel.setForeground(Color.red);
				ret = false;
			}
			properties.remove("ispapn"); //$NON-NLS-1$
		}

		String userValue = getNormalizedText(gprsUser.getText());
		ispUserLabel.setForeground(Color.black);
		if (userValue != null) {
			properties.put("ispuser", userValue); //$NON-NLS-1$
		}
		if (userValue == null) {
			if (isCustom) {
				ispUserLabel.setForeground(Color.red);
				ret = false;
			}
			properties.remove("ispuser"); //$NON-NLS-1$
		}

		String passValue = getNormalizedText(gprsPass.getText());
		if (passValue != null) {
			properties.put("isppass", passValue); //$NON-NLS-1$
		}
		if (passValue == null)
			properties.remove("isppass"); //$NON-NLS-1$

		String phoneValue = getNormalizedText(gprsPhoneNo.getText());
		if (phoneValue != null) {
			properties.put("phoneno", phoneValue); //$NON-NLS-1$
		}
		if (phoneValue == null)
			properties.remove("phoneno"); //$NON-NLS-1$
		
		// Saved whenever the field yields a value, even while its row is hidden because a modem
		// type other than index 1 is selected.
		String towernoValue = getNormalizedText( towerno.getText() );
		if( towernoValue != null ) {
			properties.put("towerno", towernoValue); //$NON-NLS-1$
		} else {
			properties.remove("towerno"); //$NON-NLS-1$
		}

		return ret;
	}
}
