/*
 * Builds a configuration form for push settings and moves its values to and from the inherited
 * properties object under keys that start with "appush_". initialize lays out a heading, two
 * groups of connection fields (server, port, buffer, stay connected, ack mode, ack timeout) and an
 * individual speed mode choice, then passes the next grid row to the inherited
 * initializeApstatOptions. refresh copies stored values into the widgets and fills in defaults for
 * absent or unparseable values. update copies the widgets back and removes a key whenever its
 * widget holds the default or is empty. update returns false and turns a caption red when a
 * numeric entry fails, but it still saves every other field. Without a license, refresh disables
 * the panel and update returns true without writing anything.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushPanel extends DetailPanel {

	private static final Log log = LogFactory.getLog(PushPanel.class);

	/**
	 * Because this field is static, all PushPanel instances share one reference, and each
	 * constructor call replaces it with its own parent form.
	 */
	private static ConfigureForm configureForm;

	/**
	 * The port and ack timeout captions are fields, unlike the other captions made inside
	 * initialize, because update turns them red on bad input and back to black on the next
	 * attempt.
	 */
	private JLabel port1Label = new JLabel(Messages.getString("PushPanel.0")); //$NON-NLS-1$

	private JLabel port2Label = new JLabel(Messages.getString("PushPanel.1")); //$NON-NLS-1$

	private JLabel ackTimeout1Label = new JLabel(Messages.getString("PushPanel.2")); //$NON-NLS-1$

	private JLabel ackTimeout2Label = new JLabel(Messages.getString("PushPanel.3")); //$NON-NLS-1$

	private JTextField server1 = new JTextField(15);

	private JTextField port1 = new JTextField(15);

	/**
	 * Checked means the stored "nobuf" flag is absent; the stored flag has the opposite sense to
	 * the box, as refresh and update show.
	 */
	private JCheckBox buffer1 = new JCheckBox();

	private JCheckBox stayConnected1 = new JCheckBox();

	private JCheckBox ackMode1 = new JCheckBox();

	private JTextField ackTimeout1 = new JTextField(15);

	private JTextField server2 = new JTextField(15);

	private JTextField port2 = new JTextField(15);

	private JCheckBox buffer2 = new JCheckBox();

	private JCheckBox stayConnected2 = new JCheckBox();

	private JCheckBox ackMode2 = new JCheckBox();

	private JTextField ackTimeout2 = new JTextField(15);

	/**
	 * These are the entries of indivSpeedMode; refresh and update exchange the selected index,
	 * clamped to 0 or 1, with the key, never the entry text.
	 */
	private static final String[] INDIV_SPEED_MODES = { Messages.getString("PushPanel.33"), //$NON-NLS-1$
			Messages.getString("PushPanel.34") };//$NON-NLS-1$

	private JLabel indivSpeedModeLabel = new JLabel(Messages.getString("PushPanel.35")); //$NON-NLS-1$

	private JComboBox indivSpeedMode = new JComboBox(INDIV_SPEED_MODES);

	/**
	 * The parent form is stored and the widgets are laid out here, but no property values are
	 * loaded; that happens in refresh.
	 */
	public PushPanel(Properties props, ConfigureForm parentForm) {
		super(props);
		configureForm = parentForm;
		initialize();
	}

	@Override
	public void initialize() {
		// Captions get a larger top inset than inputs (9 against 5) and a 30 pixel right gap,
		// which sets each caption a little lower and leaves space before the input column.
		Insets labelInset = new Insets(9, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();

		c.gridwidth = 1;
		c.gridheight = 1;
		JLabel label = new JLabel(Messages.getString("PushPanel.4")); //$NON-NLS-1$
		add(label, c);

		// The heading spans both columns of row 0. Every later row increments gridy once, so
		// server1 lands on row 1 and indivSpeedMode, the last field placed here, lands on row 13.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);

		// Each row below follows one pattern: the caption goes in column 0 with no weight and no
		// fill, then the input goes in column 1 with weightx 1 and horizontal fill, so only the
		// input column widens. Every constraint is set again for each cell because c is reused and
		// would otherwise carry the previous cell's values.
		c.gridwidth = 1;
		JLabel server1Label = new JLabel(Messages.getString("PushPanel.5"));//$NON-NLS-1$
		JComponent server1Input = server1;
		server1Label.setToolTipText(Messages.getString("PushPanel.6") + Messages.getString("PushPanel.7"));//$NON-NLS-1$ //$NON-NLS-2$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(server1Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(server1Input, c);
		// Inputs are appended to the inherited componentList in the same order they appear on
		// screen.
		componentList.add(server1Input);

		JLabel port1Caption = port1Label;
		JComponent port1Input = port1;
		port1Caption.setToolTipText(Messages.getString("PushPanel.8"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(port1Caption, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(port1Input, c);
		componentList.add(port1Input);

		JLabel buffer1Label = new JLabel(Messages.getString("PushPanel.9"));//$NON-NLS-1$
		JComponent buffer1Input = buffer1;
		buffer1Label.setToolTipText(Messages.getString("PushPanel.10"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(buffer1Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(buffer1Input, c);
		componentList.add(buffer1Input);

		JLabel stayConnected1Label = new JLabel(Messages.getString("PushPanel.11"));//$NON-NLS-1$
		JComponent stayConnected1Input = stayConnected1;
		stayConnected1Label.setToolTipText(Messages.getString("PushPanel.12") //$NON-NLS-1$
				+ Messages.getString("PushPanel.13"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(stayConnected1Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(stayConnected1Input, c);
		componentList.add(stayConnected1Input);

		JLabel ackMode1Label = new JLabel(Messages.getString("PushPanel.14"));//$NON-NLS-1$
		JComponent ackMode1Input = ackMode1;
		ackMode1Label.setToolTipText(Messages.getString("PushPanel.15") + Messages //$NON-NLS-1$
				.getString("PushPanel.16"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackMode1Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackMode1Input, c);
		componentList.add(ackMode1Input);

		JLabel ackTimeout1Caption = ackTimeout1Label;
		JComponent ackTimeout1Input = ackTimeout1;
		ackTimeout1Caption.setToolTipText(Messages.getString("PushPanel.17") + Messages.getString("PushPanel.18"));//$NON-NLS-1$ //$NON-NLS-2$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackTimeout1Caption, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackTimeout1Input, c);
		componentList.add(ackTimeout1Input);

		// The second destination repeats the first group's six rows; its values use the keys
		// ending in 2.
		JLabel server2Label = new JLabel(Messages.getString("PushPanel.19"));//$NON-NLS-1$
		JComponent server2Input = server2;
		server2Label.setToolTipText(Messages.getString("PushPanel.20") + Messages.getString("PushPanel.21"));//$NON-NLS-1$ //$NON-NLS-2$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(server2Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(server2Input, c);
		componentList.add(server2Input);

		JLabel port2Caption = port2Label;
		JComponent port2Input = port2;
		port2Caption.setToolTipText(Messages.getString("PushPanel.22"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(port2Caption, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(port2Input, c);
		componentList.add(port2Input);

		JLabel buffer2Label = new JLabel(Messages.getString("PushPanel.23"));//$NON-NLS-1$
		JComponent buffer2Input = buffer2;
		buffer2Label.setToolTipText(Messages.getString("PushPanel.24"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(buffer2Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(buffer2Input, c);
		componentList.add(buffer2Input);

		JLabel stayConnected2Label = new JLabel(Messages.getString("PushPanel.25"));//$NON-NLS-1$
		JComponent stayConnected2Input = stayConnected2;
		stayConnected2Label.setToolTipText(Messages.getString("PushPanel.26") //$NON-NLS-1$
				+ Messages.getString("PushPanel.27"));//$NON-NLS-1$
		// Unlike the other rows set up in this method, this row gets weighty 0.9 and a NORTHWEST
		// caption anchor. It therefore takes extra vertical space handed out by the layout, with
		// both cells pinned to the top.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(stayConnected2Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(stayConnected2Input, c);
		componentList.add(stayConnected2Input);

		JLabel ackMode2Label = new JLabel(Messages.getString("PushPanel.28"));//$NON-NLS-1$
		JComponent ackMode2Input = ackMode2;
		ackMode2Label.setToolTipText(Messages.getString("PushPanel.29") + Messages //$NON-NLS-1$
				.getString("PushPanel.30"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackMode2Label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackMode2Input, c);
		componentList.add(ackMode2Input);

		JLabel ackTimeout2Caption = ackTimeout2Label;
		JComponent ackTimeout2Input = ackTimeout2;
		ackTimeout2Caption.setToolTipText(Messages.getString("PushPanel.31") + Messages.getString("PushPanel.32"));//$NON-NLS-1$ //$NON-NLS-2$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackTimeout2Caption, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ackTimeout2Input, c);
		componentList.add(ackTimeout2Input);
		JLabel indivSpeedCaption = indivSpeedModeLabel;
		JComponent indivSpeedModeInput = indivSpeedMode;
		indivSpeedCaption.setToolTipText(Messages.getString("PushPanel.36"));//$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(indivSpeedCaption, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(indivSpeedModeInput, c);
		componentList.add(indivSpeedModeInput);
		// The row after indivSpeedMode (row 14) is passed on, so initializeApstatOptions continues
		// the same grid below these fields with the same insets and constraints object.
		c.gridy++;
		initializeApstatOptions(labelInset, valueInset, c, c.gridy);
	}

	/**
	 * Returns true only when getNormalizedText reduces neither server1 nor port1 to null; the
	 * second destination and all other fields play no part.
	 */
	public boolean isActivated() {
		return (getNormalizedText(server1.getText()) != null) && (getNormalizedText(port1.getText()) != null);
	}

	@Override
	public void refresh() {
		// The panel is disabled without a license, but the values are still loaded below, so it
		// shows the stored settings.
		setEnabled(hasLicense());
		String server1Value = properties.getProperty("appush_server1");//$NON-NLS-1$
		// A missing key gives null, which setText treats as clearing the field; server2 and port2
		// below reach the same result through an explicit empty default.
		server1.setText(server1Value);
		String port1Value = properties.getProperty("appush_port1");//$NON-NLS-1$
		port1.setText(port1Value);
		// The stored flag is inverted: an absent key or "0" checks the box, and any other value
		// clears it. update writes "1" when the box is unchecked and removes the key when it is
		// checked, so a stored "0" disappears on the next save.
		String nobuf1Value = properties.getProperty("appush_nobuf1");//$NON-NLS-1$
		boolean buffer1Selected = true;
		if (nobuf1Value != null) {
			buffer1Selected = nobuf1Value.equals("0");//$NON-NLS-1$
		}
		buffer1.setSelected(buffer1Selected);
		// The connect option uses the same inverted scheme as the buffer flag.
		String connectOpt1Value = properties.getProperty("appush_connectopt1");//$NON-NLS-1$
		boolean stayConnected1Selected = true;
		if (connectOpt1Value != null) {
			stayConnected1Selected = connectOpt1Value.equals("0");//$NON-NLS-1$
		}
		stayConnected1.setSelected(stayConnected1Selected);
		// Ack mode uses the opposite polarity: an absent key or "1" checks the box, and any other
		// value clears it. update stores "0" only when the box is unchecked.
		String ackMode1Value = properties.getProperty("appush_ackMode1");//$NON-NLS-1$
		boolean ackMode1Selected = true;
		if (ackMode1Value != null) {
			ackMode1Selected = ackMode1Value.equals("1");//$NON-NLS-1$
		}
		ackMode1.setSelected(ackMode1Selected);
		// An absent timeout leaves the field empty, and update turns an empty field back into a
		// removed key.
		String ackTimeout1Value = properties.getProperty("appush_ackTimeout1");//$NON-NLS-1$
		String defaultAckTimeout1 = "";//$NON-NLS-1$
		if (ackTimeout1Value == null) {
			ackTimeout1Value = defaultAckTimeout1;
		}
		ackTimeout1.setText(ackTimeout1Value);
		String server2Value = properties.getProperty("appush_server2");//$NON-NLS-1$
		String defaultServer2 = "";//$NON-NLS-1$
		if (server2Value == null) {
			server2Value = defaultServer2;
		}
		server2.setText(server2Value);
		String port2Value = properties.getProperty("appush_port2");//$NON-NLS-1$
		String defaultPort2 = "";//$NON-NLS-1$
		if (port2Value == null) {
			port2Value = defaultPort2;
		}
		port2.setText(port2Value);
		String nobuf2Value = properties.getProperty("appush_nobuf2");//$NON-NLS-1$
		boolean buffer2Selected = true;
		if (nobuf2Value != null) {
			buffer2Selected = nobuf2Value.equals("0");//$NON-NLS-1$
		}
		buffer2.setSelected(buffer2Selected);
		String connectOpt2Value = properties.getProperty("appush_connectopt2");//$NON-NLS-1$
		boolean stayConnected2Selected = true;
		if (connectOpt2Value != null) {
			stayConnected2Selected = connectOpt2Value.equals("0");//$NON-NLS-1$
		}
		stayConnected2.setSelected(stayConnected2Selected);
		String ackMode2Value = properties.getProperty("appush_ackMode2");//$NON-NLS-1$
		boolean ackMode2Selected = true;
		if (ackMode2Value != null) {
			ackMode2Selected = ackMode2Value.equals("1");//$NON-NLS-1$
		}

		ackMode2.setSelected(ackMode2Selected);
		String ackTimeout2Value = properties.getProperty("appush_ackTimeout2");//$NON-NLS-1$
		String defaultAckTimeout2 = "";//$NON-NLS-1$
		if (ackTimeout2Value == null) {
			ackTimeout2Value = defaultAckTimeout2;
		}
		ackTimeout2.setText(ackTimeout2Value);
		// The stored code becomes a combo index: 3 gives index 2 and 1 gives index 1. Anything
		// else gives index 0, whether it is 0, 2, another number, a missing key or non-numeric
		// text, because Integer.valueOf throws on null and bad text. update reverses this, so "3"
		// becomes index 2 and is saved again as "3".
		String indivSpeedValue = properties.getProperty("appush_indivspeed");//$NON-NLS-1$
		int speed = 0;
		try {
			speed = Integer.valueOf(indivSpeedValue);
			if (speed == 3)
				speed = 2;
			else if (speed == 1)
				speed = 1;
			else
				speed = 0;
		} catch (Exception ex) {
			speed = 0;
		}
		individualSpeed.setSelectedIndex(speed);

		// The file size field falls back to 10000 when the key is absent. An empty field in update
		// removes the key, so the default shows again on the next refresh.
		String maxFileSizeValue = properties.getProperty("appush_bpf"); //$NON-NLS-1$
		String defaultMaxFileSize = "10000"; //$NON-NLS-1$
		if (maxFileSizeValue == null)
			maxFileSizeValue = defaultMaxFileSize;
		maxFileSize.setText(maxFileSizeValue);

		// An absent key leaves the box unchecked, and any value other than "0" checks it; update
		// stores "1" or removes the key.
		String speedAvgValue = properties.getProperty("appush_speedavg"); //$NON-NLS-1$
		boolean averageSpeedSelected = false;
		if (speedAvgValue != null)
			averageSpeedSelected = !speedAvgValue.equals("0"); //$NON-NLS-1$
		averageSpeed.setSelected(averageSpeedSelected);

		// Unlike most keys here, this value is normalized before parsing. A failed parse leaves
		// index 0.
		String speedHistValue = getNormalizedText(properties.getProperty("appush_speedhist"));//$NON-NLS-1$
		int speedHistogramIndex = 0;
		try {
			speedHistogramIndex = Integer.parseInt(speedHistValue);
		} catch (Exception ex) {
			;// ignore
		}
		speedHistogram.setSelectedIndex(speedHistogramIndex);

		// This uses the same index-as-value scheme as the speed histogram, but without normalizing
		// the text first.
		String lengthHistValue = properties.getProperty("appush_lengthhist"); //$NON-NLS-1$
		int lengthHistogramIndex = 0;
		try {
			lengthHistogramIndex = Integer.valueOf(lengthHistValue);
		} catch (Exception ex) {
			;// ignore
		}
		lengthHistogram.setSelectedIndex(lengthHistogramIndex);

		String reportIntValue = getNormalizedText(properties.getProperty("appush_report_int"));//$NON-NLS-1$
		// index 2 (30 seconds) unless another known interval is configured
		int reportIntervalIndex = 2;
		int reportIntSeconds = 2;
		try {
			reportIntSeconds = Integer.valueOf(reportIntValue);
			// Only the six listed second counts move the index. A value of 30, any other number or
			// a parse failure keeps index 2. For example, "300" selects index 4, and update maps
			// index 4 back to 300.
			switch (reportIntSeconds) {
			case 10:
				reportIntervalIndex = 0;
				break;
			case 15:
				reportIntervalIndex = 1;
				break;
			case 60:
				reportIntervalIndex = 3;
				break;
			case 300:
				reportIntervalIndex = 4;
				break;
			case 600:
				reportIntervalIndex = 5;
				break;
			case 900:
				reportIntervalIndex = 6;
				break;
			}
		} catch (Exception ex) {
			;// ignore
		}

		reportInterval.setSelectedIndex(reportIntervalIndex);

		// Values outside 0..2, a missing key or bad text all select index 0, which update stores
		// by removing the key.
		String timeOptValue = properties.getProperty("appush_time_opt");//$NON-NLS-1$
		int timestampIndex = 0;
		try {
			timestampIndex = Integer.valueOf(timeOptValue);
			if (timestampIndex < 0 || timestampIndex > 2)
				timestampIndex = 0;
		} catch (Exception ex) {
			timestampIndex = 0;
		}
		timestamp.setSelectedIndex(timestampIndex);

		// The stored number is used directly as the units index; a failed parse leaves 0.
		String unitsValue = properties.getProperty("appush_units");//$NON-NLS-1$
		int unitsIndex = 0;
		try {
			unitsIndex = Integer.valueOf(unitsValue);
		} catch (Exception ex) {
			;// ignore
		}
		units.setSelectedIndex(unitsIndex);

		// The value is clamped into 0..3, so "7" becomes 3 and "-2" becomes 0. It is then decoded
		// into two checkboxes: 0 checks both, 1 checks only correctAverages, 2 checks only
		// correctReported, and 3 checks neither.
		String diagOptValue = properties.getProperty("appush_diagopt");//$NON-NLS-1$
		int diagOpt = 0;
		try {
			diagOpt = Integer.valueOf(diagOptValue);
			if (diagOpt < 0)
				diagOpt = 0;
			else if (diagOpt > 3)
				diagOpt = 3;
		} catch (Exception ex) {
			diagOpt = 0;// ignore
		}
		// Both boxes are cleared first, so each case below only has to set the ones that apply.
		correctAverages.setSelected(false);
		correctReported.setSelected(false);
		if (0 == diagOpt) {
			correctAverages.setSelected(true);
			correctReported.setSelected(true);
		} else if (1 == diagOpt)
			correctAverages.setSelected(true);
		else if (2 == diagOpt)
			correctReported.setSelected(true);

		// The value is clamped to index 0 or 1, matching the two entries of INDIV_SPEED_MODES.
		String indivSpeedModeValue = properties.getProperty("appush_indivspeed_mode");//$NON-NLS-1$
		int indivSpeedModeIndex = 0;
		try {
			indivSpeedModeIndex = Integer.valueOf(indivSpeedModeValue);
			if (indivSpeedModeIndex < 0)
				indivSpeedModeIndex = 0;
			else if (indivSpeedModeIndex > 1)
				indivSpeedModeIndex = 1;
		} catch (Exception ex) {
			indivSpeedModeIndex = 0;// ignore
		}
		indivSpeedMode.setSelectedIndex(indivSpeedModeIndex);
	}

	@Override
	public boolean update() {
		// Without a license nothing is written and success is reported, so the stored values stay
		// as they were.
		if (!hasLicense()) {
			return true;
		}
		// ret starts true and each failed numeric field sets it false. Processing continues after
		// a failure, so every valid field is still written even when update returns false.
		boolean ret = true;
		String server1Text = getNormalizedText(server1.getText());
		if (server1Text == null) {
			properties.remove("appush_server1");//$NON-NLS-1$
		} else {
			properties.put("appush_server1", server1Text);//$NON-NLS-1$
		}
		// The label is reset before validation so that a caption left red earlier clears once its
		// value parses.
		port1Label.setForeground(Color.BLACK);
		try {
			String port1Text = getNormalizedText(port1.getText());
			if (port1Text == null) {
				properties.remove("appush_port1");//$NON-NLS-1$
			} else {
				int port1Value = Integer.valueOf(port1Text);
				// Values outside 1..65500 go through the catch below just like unparseable text.
				// On any failure the put is skipped, so the key keeps its previous value.
				if (port1Value < 1 || port1Value > 65500) {
					throw new GuiException("port1 out of range"); //$NON-NLS-1$
				}
				// The "#####" number pattern writes the digits without grouping separators, so
				// 8080 is stored as "8080" rather than "8,080".
				properties.put("appush_port1", MessageFormat.format("{0,number,#####}", new Object[] { new Integer( //$NON-NLS-1$
								port1Value) }));
			}
		} catch (Exception ex) {
			log.error("invalid port1 value", ex); //$NON-NLS-1$
			port1Label.setForeground(Color.RED);
			ret = false;
		}

		// A checked box drops the key; an unchecked box stores the value "1", which refresh reads
		// back as unchecked.
		boolean buffer1Selected = buffer1.isSelected();
		if (buffer1Selected) {
			properties.remove("appush_nobuf1");//$NON-NLS-1$
		} else {
			properties.put("appush_nobuf1", "1");//$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean stayConnected1Selected = stayConnected1.isSelected();
		if (stayConnected1Selected) {
			properties.remove("appush_connectopt1");//$NON-NLS-1$
		} else {
			properties.put("appush_connectopt1", "1");//$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean ackMode1Selected = ackMode1.isSelected();
		if (ackMode1Selected) {
			// ack mode on by default
			properties.remove("appush_ackMode1");//$NON-NLS-1$
		} else {
			properties.put("appush_ackMode1", "0");//$NON-NLS-1$ //$NON-NLS-2$
		}
		ackTimeout1Label.setForeground(Color.BLACK);
		// The timeout is trimmed here directly rather than through getNormalizedText, and blank
		// text removes the key. Unlike the ports, no range check is applied.
		try {
			String ackTimeout1Text = ackTimeout1.getText();
			if (ackTimeout1Text != null) {
				ackTimeout1Text = ackTimeout1Text.trim();
				if (ackTimeout1Text.length() == 0) {
					ackTimeout1Text = null;
				}
			}
			if (ackTimeout1Text != null) {
				int ackTimeout1Value = Integer.valueOf(ackTimeout1Text);
				properties.put("appush_ackTimeout1", MessageFormat.format( //$NON-NLS-1$
						"{0,number,######}", new Object[] { new Integer( //$NON-NLS-1$
								ackTimeout1Value) }));
			}
			if (ackTimeout1Text == null) {
				properties.remove("appush_ackTimeout1");//$NON-NLS-1$
			}
		} catch (Exception ex) {
			// On a parse failure the existing timeout key is left unchanged.
			ret = false;
			ackTimeout1Label.setForeground(Color.RED);
			log.error(""); //$NON-NLS-1$
		}

		// The second destination repeats the first group's rules using the keys ending in 2.
		String server2Text = getNormalizedText(server2.getText());
		if (server2Text == null) {
			properties.remove("appush_server2");//$NON-NLS-1$
		} else {
			properties.put("appush_server2", server2Text);//$NON-NLS-1$
		}
		port2Label.setForeground(Color.BLACK);
		try {
			String port2Text = getNormalizedText(port2.getText());
			if (port2Text == null) {
				properties.remove("appush_port2");//$NON-NLS-1$
			} else {
				int port2Value = Integer.valueOf(port2Text);
				if (port2Value < 1 || port2Value > 65500) {
					throw new GuiException("port2 out of range");//$NON-NLS-1$
				}
				properties.put("appush_port2", MessageFormat.format("{0,number,#####}", new Object[] { new Integer( //$NON-NLS-1$
								port2Value) }));
			}
		} catch (Exception ex) {
			log.error("invalid port2 value", ex); //$NON-NLS-1$
			port2Label.setForeground(Color.RED);
			ret = false;
		}

		boolean buffer2Selected = buffer2.isSelected();
		if (buffer2Selected) {
			properties.remove("appush_nobuf2");//$NON-NLS-1$
		} else {
			properties.put("appush_nobuf2", "1");//$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean stayConnected2Selected = stayConnected2.isSelected();
		if (stayConnected2Selected) {
			properties.remove("appush_connectopt2");//$NON-NLS-1$
		} else {
			properties.put("appush_connectopt2", "1");//$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean ackMode2Selected = ackMode2.isSelected();
		if (ackMode2Selected) {
			properties.remove("appush_ackMode2");//$NON-NLS-1$
		} else {
			properties.put("appush_ackMode2", "0");//$NON-NLS-1$ //$NON-NLS-2$
		}
		ackTimeout2Label.setForeground(Color.BLACK);
		try {
			String ackTimeout2Text = ackTimeout2.getText();
			if (ackTimeout2Text != null) {
				ackTimeout2Text = ackTimeout2Text.trim();
				if (ackTimeout2Text.length() == 0) {
					ackTimeout2Text = null;
				}
			}
			if (ackTimeout2Text != null) {
				int ackTimeout2Value = Integer.valueOf(ackTimeout2Text);
				properties.put("appush_ackTimeout2", MessageFormat.format( //$NON-NLS-1$
						"{0,number,######}", new Object[] { new Integer( //$NON-NLS-1$
								ackTimeout2Value) }));
			}
			if (ackTimeout2Text == null) {
				properties.remove("appush_ackTimeout2");//$NON-NLS-1$
			}
		} catch (Exception ex) {
			ret = false;
			ackTimeout2Label.setForeground(Color.RED);
			log.error(""); //$NON-NLS-1$
		}

		// Indexes 0 and 1 are stored as they are; any other index, including 2, becomes 3, which
		// matches the 3-to-index-2 mapping in refresh. The key is written first and then removed
		// when the index is 0, so the default leaves no entry.
		int speedIndex = individualSpeed.getSelectedIndex();
		if (speedIndex == 0 || speedIndex == 1)
			;// 0, 1 no changes
		else {
			speedIndex = 3;
		}
		properties.put("appush_indivspeed", String.valueOf(speedIndex));//$NON-NLS-1$
		if (speedIndex == 0) {
			properties.remove("appush_indivspeed");//$NON-NLS-1$
		}

		// This reverses the mapping in refresh: indexes 0 to 6 become 10, 15, 30, 60, 300, 600 or
		// 900 seconds, so index 3 stores "60". With no selection (-1) the key is removed instead.
		int reportIntervalIndex = reportInterval.getSelectedIndex();
		int reportIntSeconds = reportIntervalIndex;
		if (reportIntervalIndex != -1) {
			switch (reportIntervalIndex) {
			case 0:
				reportIntSeconds = 10;
				break;
			case 1:
				reportIntSeconds = 15;
				break;
			case 2:
				reportIntSeconds = 30;
				break;
			case 3:
				reportIntSeconds = 60;
				break;
			case 4:
				reportIntSeconds = 300;
				break;
			case 5:
				reportIntSeconds = 600;
				break;
			case 6:
				reportIntSeconds = 900;
				break;
			}
			properties.put("appush_report_int", String.valueOf(reportIntSeconds));//$NON-NLS-1$
		} else {
			properties.remove("appush_report_int");//$NON-NLS-1$
		}
		// Max file size uses a ten-digit pattern and no range check. A bad entry turns
		// maxFileSizeLabel red and keeps the old value.
		maxFileSizeLabel.setForeground(Color.BLACK);
		try {
			String maxFileSizeText = getNormalizedText(maxFileSize.getText());
			if (maxFileSizeText != null) {
				int maxFileSizeValue = Integer.valueOf(maxFileSizeText);
				properties.put("appush_bpf", MessageFormat.format("{0,number,##########}", //$NON-NLS-1$
						new Object[] { new Integer(maxFileSizeValue) }));
			}
			if (maxFileSizeText == null) {
				properties.remove("appush_bpf");//$NON-NLS-1$
			}
		} catch (Exception ex) {
			ret = false;
			maxFileSizeLabel.setForeground(Color.RED);
			log.error("invalid max file size", ex); //$NON-NLS-1$
		}

		boolean averageSpeedSelected = averageSpeed.isSelected();
		if (averageSpeedSelected)
			properties.put("appush_speedavg", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			properties.remove("appush_speedavg"); //$NON-NLS-1$
		// For these combos the selected index itself is stored, and index 0 is represented by an
		// absent key.
		int speedHistogramIndex = speedHistogram.getSelectedIndex();
		if (speedHistogramIndex != 0)
			properties.put("appush_speedhist", String.valueOf(speedHistogramIndex)); //$NON-NLS-1$
		else
			properties.remove("appush_speedhist"); //$NON-NLS-1$

		int lengthHistogramIndex = lengthHistogram.getSelectedIndex();
		if (lengthHistogramIndex != 0)
			properties.put("appush_lengthhist", String.valueOf(lengthHistogramIndex)); //$NON-NLS-1$
		else
			properties.remove("appush_lengthhist"); //$NON-NLS-1$

		int timestampIndex = timestamp.getSelectedIndex();
		if (timestampIndex == 0)
			properties.remove("appush_time_opt");//$NON-NLS-1$
		else
			properties.put("appush_time_opt", String.valueOf(timestampIndex));//$NON-NLS-1$
		int unitsIndex = units.getSelectedIndex();
		if (unitsIndex == 0)
			properties.remove("appush_units");//$NON-NLS-1$
		else
			properties.put("appush_units", String.valueOf(unitsIndex));//$NON-NLS-1$

		// The two checkboxes are encoded into the 0..3 code that refresh decodes: both checked
		// gives 0 (the key is removed), only averages gives 1, only reported gives 2, and neither
		// gives 3.
		int diagOpt = 0;
		boolean correctAveragesSelected = correctAverages.isSelected();
		boolean correctReportedSelected = correctReported.isSelected();
		if (correctAveragesSelected && correctReportedSelected)
			diagOpt = 0;
		else if (correctAveragesSelected)
			diagOpt = 1;
		else if (correctReportedSelected)
			diagOpt = 2;
		else
			diagOpt = 3;
		if (0 == diagOpt)
			properties.remove("appush_diagopt");//$NON-NLS-1$
		else
			properties.put("appush_diagopt", String.valueOf(diagOpt));//$NON-NLS-1$

		// Index 0 is the default and removes the key; any other index is stored as its number.
		int indivSpeedModeIndex = 0;
		indivSpeedModeIndex = indivSpeedMode.getSelectedIndex();
		if (indivSpeedModeIndex == 0)
			properties.remove("appush_indivspeed_mode");//$NON-NLS-1$
		else
			properties.put("appush_indivspeed_mode", String.valueOf(indivSpeedModeIndex));//$NON-NLS-1$

		// The result is false if any port, timeout or file size entry failed, even though all
		// other fields have already been written.
		return ret;
	}
}
