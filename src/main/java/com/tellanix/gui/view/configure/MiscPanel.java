/*
 * A Swing settings panel that maps a Properties table onto check boxes, combo boxes and text
 * fields, and back again. The constructor hands the table to DetailPanel and then calls
 * initialize, which lays out label/field rows from top to bottom with one shared
 * GridBagConstraints whose gridy is bumped once per row. refresh copies property values into the
 * widgets, filling in defaults and converting stored forms, such as the time-zone suffix and
 * values scaled by 1024, into what the user sees. update does the reverse: it writes or removes
 * keys and returns false when a field fails, turning that field's label red. Several keys are
 * removed rather than written when they hold their default, and refresh reads a missing key as
 * that default, so the two methods must change together.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.view.configure.models.SerialMode;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Uses properties, componentList, hasLicense and getNormalizedText from DetailPanel; in refresh, a
 * null result from getNormalizedText is treated as a missing key.
 */
public class MiscPanel extends DetailPanel {
	private static final Log log = LogFactory.getLog(PollPanel.class);
	/**
	 * Three logging choices; the selected index 0, 1 or 2 is written to master170_logging as the
	 * same digit, so this order is the stored encoding.
	 */
	private static final String[] LOGGING_OPT = { Messages.getString("MiscPanel.0"), Messages.getString("MiscPanel.1"), Messages.getString("MiscPanel.2") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Index 0 stands for an absent or "yes" nts key and index 1 for "no"; both refresh and update
	 * rely on this order.
	 */
	private static final String[] NTS_OPT = { Messages.getString("MiscPanel.3"), Messages.getString("MiscPanel.4") }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Order is part of the stored format: update appends the ",M3.2.0,M11.1.0" rule only for
	 * indices 1 to 4, so inserting or moving entries before index 5 changes which zones get it.
	 */
	private static final String[] TZ_NAMES = { "GMT", "PST8PDT", "EST5EDT", "CST6CDT", "MST7MDT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"GMT+1", "GMT+2", "GMT+3", "GMT+4", "GMT+5", "GMT+6", "GMT+7", "GMT+8", "GMT+9", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"GMT+10", "GMT+11", "GMT+12", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"GMT-1", "GMT-2", "GMT-3", "GMT-4", "GMT-5", "GMT-6", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"GMT-7", "GMT-8", "GMT-9", "GMT-10", "GMT-11", "GMT-12" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Sixteen choices, indices 0 to 15; the selected index itself is stored as
	 * eproxy_adaptiveHold, with index 0 meaning the key is removed.
	 */
	private static final String[] ADAPTIVE_HOLDOVER = {
		Messages.getString("MiscPanel.34"), Messages.getString("MiscPanel.35"), Messages.getString("MiscPanel.36"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Messages.getString("MiscPanel.37"), Messages.getString("MiscPanel.38"), Messages.getString("MiscPanel.39"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Messages.getString("MiscPanel.40"), Messages.getString("MiscPanel.41"), Messages.getString("MiscPanel.42"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Messages.getString("MiscPanel.43"), Messages.getString("MiscPanel.44"), Messages.getString("MiscPanel.45"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Messages.getString("MiscPanel.46"), Messages.getString("MiscPanel.47"), Messages.getString("MiscPanel.48"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Messages.getString("MiscPanel.49"), //$NON-NLS-1$
	};

	/**
	 * Kept as fields, unlike most row labels, because update turns them red on a bad value and
	 * back to black before the next check.
	 */
	private JLabel eventPortLabel = new JLabel(Messages.getString("MiscPanel.50")); //$NON-NLS-1$
	private JLabel timeZoneLabel = new JLabel(Messages.getString("MiscPanel.51")); //$NON-NLS-1$
	private JTextField eventPort = new JTextField(15);
	private JComboBox tz = new JComboBox(MiscPanel.TZ_NAMES);
	private JCheckBox master170Enable = new JCheckBox();
	private JComboBox master170Logging = new JComboBox(MiscPanel.LOGGING_OPT);
	private JCheckBox hasEnable = new JCheckBox();
	private JCheckBox stsEnable = new JCheckBox();
	/**
	 * The combo index doubles as the mode value: refresh selects by SerialMode.getValue and update
	 * maps back with findByValue, so NAMES must list modes in value order.
	 */
	private JComboBox serial1Mode = new JComboBox(SerialMode.NAMES);
	private JComboBox nts = new JComboBox(MiscPanel.NTS_OPT);
	private JComboBox adaptiveHoldover = new JComboBox(MiscPanel.ADAPTIVE_HOLDOVER);

	/**
	 * Each padded label ends with the field's default in angle brackets, matching the text set in
	 * initialize and in refresh for a missing key (0, 0, 10, 60); kept as fields so update can
	 * recolor them.
	 */
	private JLabel upholdLabel = new JLabel("Uphold (s)                                                             < 0>"); //$NON-NLS-1$
	private JLabel downholdLabel = new JLabel("Downhold (s)                                                        < 0>"); //$NON-NLS-1$
	private JLabel adaptiveLabel = new JLabel("Adaptive Downhold (ft)                  default:     <10>"); //$NON-NLS-1$
	private JLabel stucktimeLabel = new JLabel("Stuck Time (s)                                                     <60>"); //$NON-NLS-1$
	private JTextField uphold = new JTextField(15);
	private JTextField downhold = new JTextField(15);
	private JTextField adaptive_downhold = new JTextField(15);
	private JTextField stucktime = new JTextField(15);

	/**
	 * initialize only builds the layout and sets text-field defaults; loading values from the
	 * properties is left to refresh.
	 */
	public MiscPanel(Properties props) {
		super(props);
		initialize();
	}

	@Override
	public void initialize() {
		// Labels get a larger top inset than fields (9 versus 5) and a 30-pixel right gap before
		// the value column.
		Insets labelInset = new Insets(9, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);
		// Reused for every row: each block sets gridx to 0 and increments gridy for the label,
		// then gridx++ for the field, and resets every other constraint it depends on.
		GridBagConstraints c = new GridBagConstraints();

		c.gridwidth = 1;
		c.gridheight = 1;

		JLabel master170EnableLabel = new JLabel(Messages.getString("MiscPanel.52")); //$NON-NLS-1$
		JComponent master170EnableField = master170Enable;
		master170EnableLabel.setToolTipText(Messages.getString("MiscPanel.53")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		// The three check-box rows use larger top insets (17 and 15) than the rows built with
		// labelInset and valueInset.
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		add(master170EnableLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
		add(master170EnableField, c);
		// A ChangeListener on a check box fires for any model change (rollover, press, arm), not
		// only for selection. wasSelected therefore records the last state seen, so the RS485
		// switch happens only on a transition from unchecked to checked. The logging combo is
		// enabled only while the box is checked.
		ChangeListener master170Listener = new ChangeListener() {
			private boolean wasSelected = false;

			@Override
			public void stateChanged(ChangeEvent e) {
				Object o = e.getSource();
				boolean selected = ((JCheckBox) o).isSelected();
				if (selected) {
					master170Logging.setEnabled(true);
					// handle the case of master 170 running off RS485
					if (!wasSelected) {
						// This also fires when refresh calls setSelected(true). refresh sets
						// serial1Mode later from the serial1 key, so on load the stored mode
						// overrides this switch.
						serial1Mode.setSelectedIndex(SerialMode.RS485.getValue());
					}
				} else {
					master170Logging.setEnabled(false);
				}
				wasSelected = selected;
			}
		};
		master170Enable.addChangeListener(master170Listener);

		JLabel master170LoggingLabel = new JLabel(Messages.getString("MiscPanel.54")); //$NON-NLS-1$
		JComponent master170LoggingField = master170Logging;
		master170LoggingLabel.setToolTipText(Messages.getString("MiscPanel.55") + //$NON-NLS-1$
				Messages.getString("MiscPanel.56") + //$NON-NLS-1$
				Messages.getString("MiscPanel.57")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(master170LoggingLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(master170LoggingField, c);

		JLabel hasEnableLabel = new JLabel(Messages.getString("MiscPanel.76")); //$NON-NLS-1$
		JComponent hasEnableField = hasEnable;
		hasEnableLabel.setToolTipText(Messages.getString("MiscPanel.77")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		add(hasEnableLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
		add(hasEnableField, c);
		ChangeListener hasEnableListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		};
		hasEnable.addChangeListener(hasEnableListener);


		JLabel stsEnableLabel = new JLabel(Messages.getString("MiscPanel.78")); //$NON-NLS-1$
		JComponent stsEnableField = stsEnable;
		stsEnableLabel.setToolTipText(Messages.getString("MiscPanel.79")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		add(stsEnableLabel, c);
		c.gridx++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
		add(stsEnableField, c);
		ChangeListener stsEnableListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		};
		stsEnable.addChangeListener(stsEnableListener);

		// An empty 12x12 label in column 0 acts as a blank gap row.
		JLabel spacerLabel1 = new JLabel();
		spacerLabel1.setPreferredSize(new Dimension(12, 12));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(spacerLabel1, c);



		JLabel sectionTitleLabel = new JLabel(Messages.getString("MiscPanel.58")); //$NON-NLS-1$
		add(sectionTitleLabel,c);

		// The title spans both columns, and gridwidth goes back to 1 right after so the following
		// rows keep separate label and field cells.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(sectionTitleLabel,c);
		c.gridwidth = 1;

		JLabel eventPortRowLabel = eventPortLabel;
		JComponent eventPortField = eventPort;
		eventPortRowLabel
				.setToolTipText(Messages.getString("MiscPanel.59") + //$NON-NLS-1$
						Messages.getString("MiscPanel.60") + //$NON-NLS-1$
						Messages.getString("MiscPanel.61") + //$NON-NLS-1$
						Messages.getString("MiscPanel.62") + //$NON-NLS-1$
						Messages.getString("MiscPanel.63")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(eventPortRowLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(eventPortField, c);
		// Added to the inherited componentList, as are the adaptive holdover combo and the four
		// diagnostic text fields; the check boxes and the other combos are not.
		componentList.add(eventPortField);

		JLabel adaptiveHoldoverLabel = new JLabel(Messages.getString("MiscPanel.64")); //$NON-NLS-1$
		JComponent adaptiveHoldoverField = adaptiveHoldover;
		adaptiveHoldoverLabel.setToolTipText(Messages.getString("MiscPanel.65")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(adaptiveHoldoverLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(adaptiveHoldoverField, c);
		componentList.add(adaptiveHoldoverField);

		JLabel spacerLabel2 = new JLabel();
		spacerLabel2.setPreferredSize(new Dimension(12, 12));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(spacerLabel2, c);

		JLabel ntsLabel = new JLabel(Messages.getString("MiscPanel.66")); //$NON-NLS-1$
		JComponent ntsField = nts;
		ntsLabel.setToolTipText(Messages.getString("MiscPanel.67") + //$NON-NLS-1$
				Messages.getString("MiscPanel.68")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ntsLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(ntsField, c);

		JLabel timeZoneRowLabel = timeZoneLabel;
		JComponent tzField = tz;
		timeZoneRowLabel.setToolTipText(Messages.getString("MiscPanel.69") + //$NON-NLS-1$
				Messages.getString("MiscPanel.70") + //$NON-NLS-1$
				Messages.getString("MiscPanel.71")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(timeZoneRowLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(tzField, c);

		JLabel spacerLabel3 = new JLabel();
		spacerLabel3.setPreferredSize(new Dimension(12, 12));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(spacerLabel3, c);

		JLabel serial1ModeLabel = new JLabel(Messages.getString("MiscPanel.72")); //$NON-NLS-1$
		JComponent serial1ModeField = serial1Mode;
		serial1ModeLabel.setToolTipText(Messages.getString("MiscPanel.73") + //$NON-NLS-1$
				Messages.getString("MiscPanel.74") + //$NON-NLS-1$
				Messages.getString("MiscPanel.75")); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(serial1ModeLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(serial1ModeField, c);

		JLabel spacerLabel4 = new JLabel();
		spacerLabel4.setPreferredSize(new Dimension(12, 12));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(spacerLabel4, c);

		JLabel apDiagHeaderLabel = new JLabel("Advanced AP Diagnostic Settings"); //$NON-NLS-1$
		add(apDiagHeaderLabel,c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(apDiagHeaderLabel,c);
		c.gridwidth = 1;

		JLabel adaptiveRowLabel = adaptiveLabel;
		// This is the text shown before refresh runs; refresh writes the same 10 when
		// apdiag_adaptiveHold is missing.
		adaptive_downhold.setText("10"); //$NON-NLS-1$
		JComponent adaptiveDownholdField = adaptive_downhold;
		adaptiveRowLabel
				.setToolTipText("Reporting mode options."); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(adaptiveRowLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(adaptiveDownholdField, c);
		componentList.add(adaptiveDownholdField);

		JLabel downholdRowLabel = downholdLabel;
		// Matches the 0 default that refresh shows when apdiag_downhold is missing.
		downhold.setText("0"); //$NON-NLS-1$
		JComponent downholdField = downhold;
		downholdRowLabel
				.setToolTipText("Reporting mode options."); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(downholdRowLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(downholdField, c);
		componentList.add(downholdField);

		JLabel stucktimeRowLabel = stucktimeLabel;
		// Matches the 60 default that refresh shows when apdiag_stuckHighTimeout is missing.
		stucktime.setText("60"); //$NON-NLS-1$
		JComponent stucktimeField = stucktime;
		stucktimeRowLabel
				.setToolTipText("Reporting mode options."); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(stucktimeRowLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(stucktimeField, c);
		componentList.add(stucktimeField);

		// The last row takes up the remaining vertical space.
		JLabel upholdRowLabel = upholdLabel;
		uphold.setText("0"); //$NON-NLS-1$
		JComponent upholdField = uphold;
		upholdRowLabel
				.setToolTipText("Reporting mode options."); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		// Every other row has weighty 0, so this row receives all the extra height and the rows
		// above stay packed at the top.
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(upholdRowLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(upholdField, c);
		componentList.add(upholdField);
	}

	@Override
	public void refresh() {
		// The panel's enabled state follows hasLicense from DetailPanel and is reapplied on every
		// refresh.
		setEnabled(hasLicense());
		String s;
		s = properties.getProperty("enable170"); //$NON-NLS-1$
		// "1".equals(s) makes a missing key (null) read as unchecked, and any value other than "1"
		// reads the same way.
		master170Enable.setSelected("1".equals(s)); //$NON-NLS-1$
		s = properties.getProperty("master170_logging"); //$NON-NLS-1$
		// A missing key leaves the current logging selection as it is; "2" and "1" pick those
		// indices and any other value picks 0.
		if (s != null) {
			if (s.equals("2")) { //$NON-NLS-1$
				master170Logging.setSelectedIndex(2);
			} else if (s.equals("1")) { //$NON-NLS-1$
				master170Logging.setSelectedIndex(1);
			} else {
				master170Logging.setSelectedIndex(0);
			}
		}
		s = properties.getProperty("enableHAS"); //$NON-NLS-1$
		hasEnable.setSelected("1".equals(s)); //$NON-NLS-1$
		s = properties.getProperty("enableSTS"); //$NON-NLS-1$
		stsEnable.setSelected("1".equals(s)); //$NON-NLS-1$
		s = properties.getProperty("eproxy_port"); //$NON-NLS-1$
		// Set without normalizing. A missing key clears the field, because setText(null) deletes
		// the old text, and update then removes eproxy_port.
		eventPort.setText(s);
		s = getNormalizedText(properties.getProperty("nts")); //$NON-NLS-1$
		// Index 0 for a missing key or "yes", index 1 for anything else, such as "no".
		nts.setSelectedIndex((s == null || s.equals("yes")) ? 0 : 1); //$NON-NLS-1$
		s = getNormalizedText(properties.getProperty("TZ")); //$NON-NLS-1$
		int i = -1;
		if (s != null) {
			// update stores the four zones at indices 1 to 4 with this suffix, e.g.
			// "PST8PDT,M3.2.0,M11.1.0". Cutting at the suffix's last occurrence gives back
			// "PST8PDT", which matches the list entry.
			int z = s.lastIndexOf(",M3.2.0,M11.1.0"); //$NON-NLS-1$
			if (z >= 0) {
				s = s.substring(0, z);
			}
		}
		// i starts at -1 and is replaced by the combo's index only after selection succeeds. The
		// following setSelectedIndex applies it, so an exception leaves no zone selected and
		// update then reports the time zone as not set.
		try {
			tz.setSelectedItem(s);
			i = tz.getSelectedIndex();
		} catch (Exception e) {
			// ignore exception
		}
		tz.setSelectedIndex(i);
		s = getNormalizedText(properties.getProperty("eproxy_adaptiveHold")); //$NON-NLS-1$
		// A missing or non-numeric value makes Integer.valueOf throw, which leaves i at 0, the
		// first holdover choice.
		i = 0;
		try {
			i = Integer.valueOf(s).intValue();
		} catch (Exception e) {
			// ignore exception
		}
		adaptiveHoldover.setSelectedIndex(i);
		s = getNormalizedText(properties.getProperty("serial1")); //$NON-NLS-1$
		// RS232 is the default when serial1 is missing, matching update, which drops the key for
		// RS232. Because this runs after master170Enable is set, the stored mode wins over the
		// RS485 switch made by its listener.
		SerialMode mode = SerialMode.RS232;
		if (s != null) {
			mode = SerialMode.findByName(s);
		}
		serial1Mode.setSelectedIndex(mode.getValue());

		s = getNormalizedText(properties.getProperty("apdiag_uphold")); //$NON-NLS-1$
		if (s == null) {
			uphold.setText("0"); //$NON-NLS-1$
		} else {
			// Stored values are 1024 times the shown number, and integer division truncates:
			// "5120" shows 5, and "6000" also shows 5.
			int upd = Integer.valueOf(s).intValue()/1024;
			uphold.setText(Integer.toString(upd));
		}
		s = getNormalizedText(properties.getProperty("apdiag_downhold")); //$NON-NLS-1$
		if (s == null) {
			downhold.setText("0"); //$NON-NLS-1$
		} else {
			int dpd = Integer.valueOf(s).intValue()/1024;
			downhold.setText(Integer.toString(dpd));
		}
		// Unlike the other three diagnostic values, this one is shown exactly as stored, with no
		// 1024 scaling.
		s = getNormalizedText(properties.getProperty("apdiag_adaptiveHold")); //$NON-NLS-1$
		if (s == null) {
			adaptive_downhold.setText("10"); //$NON-NLS-1$
		} else {
			adaptive_downhold.setText(s);
		}
		// A missing key shows the 60 default; a stored "61440" shows 60.
		s = getNormalizedText(properties.getProperty("apdiag_stuckHighTimeout")); //$NON-NLS-1$
		if (s == null) {
			stucktime.setText("60"); //$NON-NLS-1$
		} else {
			int st = Integer.valueOf(s).intValue()/1024;
			stucktime.setText(Integer.toString(st));
		}
	}

	@Override
	public boolean update() {
		int i;
		boolean d;
		// Starts true and is cleared by each failing block. Every block still runs, so all bad
		// fields are marked in one pass, and the valid fields are still written.
		boolean returnValue = true;

		// Reset to black first so that a label turned red by an earlier failed update clears once
		// its value is valid.
		timeZoneLabel.setForeground(Color.BLACK);
		try {
			i = tz.getSelectedIndex();
			// No selection (-1) removes TZ and throws into the catch below, which marks the label
			// red and makes the update fail.
			if ((i < 0) || (i >= MiscPanel.TZ_NAMES.length)) {
				properties.remove("TZ"); //$NON-NLS-1$
				throw new GuiException("Time Zone not set"); //$NON-NLS-1$

			}
			// Indices 1 to 4 get the daylight rule appended, e.g. index 2 stores
			// "EST5EDT,M3.2.0,M11.1.0". Index 0 and the GMT offsets store the plain name, e.g.
			// "GMT+3".
			switch (i) {
			case 1: // PST
			case 2: // EST
			case 3: // CST
			case 4: // MST
				properties
						.put("TZ", MiscPanel.TZ_NAMES[i] + ",M3.2.0,M11.1.0"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				properties.put("TZ", MiscPanel.TZ_NAMES[i]); //$NON-NLS-1$
				break;
			}
		} catch (Exception e) {
			returnValue = false;
			timeZoneLabel.setForeground(Color.RED);
			log.error("Time Zone not set", e); //$NON-NLS-1$
		}
		// Only the non-default choice is written; index 0 removes nts, which refresh reads back as
		// index 0.
		d = nts.getSelectedIndex() != 0;
		if (d) {
			properties.put("nts", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			properties.remove("nts"); //$NON-NLS-1$
		}
		// A checked box writes "1" and an unchecked one removes the key, the inverse of the
		// "1".equals checks in refresh.
		d = master170Enable.isSelected();
		if (d) {
			properties.put("enable170", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			properties.remove("enable170"); //$NON-NLS-1$
		}

		d = hasEnable.isSelected();
		if (d) {
			properties.put("enableHAS", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			properties.remove("enableHAS"); //$NON-NLS-1$
		}
		d = stsEnable.isSelected();
		if (d) {
			properties.put("enableSTS", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			properties.remove("enableSTS"); //$NON-NLS-1$
		}
		// Always written, unlike the flags above; any index other than 1 or 2, including -1,
		// stores "0".
		i = master170Logging.getSelectedIndex();
		if (i == 2) {
			properties.put("master170_logging", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (i == 1) {
			properties.put("master170_logging", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			properties.put("master170_logging", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		eventPortLabel.setForeground(Color.BLACK);
		try {
			// Blank text removes eproxy_port. Otherwise the value must parse, lie in 1 to 65500
			// and differ from the other port keys. A parse failure or any of the GuiExceptions
			// lands in the catch, leaving eproxy_port unchanged.
			String s = getNormalizedText(eventPort.getText());
			if (s == null) {
				properties.remove("eproxy_port"); //$NON-NLS-1$
			} else {
				i = Integer.valueOf(s).intValue();
				if ((i < 1) || (i > 65500)) {
					throw new GuiException(
							Messages.getString("MiscPanel.5")); //$NON-NLS-1$
				}
				// Compared as strings against the stored values of the other port keys, e.g.
				// "8080" fails if appoll_port is "8080".
				if (s.equals(properties.getProperty("appoll_port"))) { //$NON-NLS-1$
					throw new GuiException(
							Messages.getString("MiscPanel.108")); //$NON-NLS-1$
				}
				if (s.equals(properties.getProperty("appoll_tcp_port"))) { //$NON-NLS-1$
					throw new GuiException(
							Messages.getString("MiscPanel.110")); //$NON-NLS-1$
				}
				if (s.equals(properties.getProperty("marksman_port"))) { //$NON-NLS-1$
					throw new GuiException(
							Messages.getString("MiscPanel.112")); //$NON-NLS-1$
				}
				// The "#####" pattern uses no grouping separator, so 12345 is stored as "12345"
				// rather than "12,345".
				properties.put("eproxy_port", MessageFormat.format( //$NON-NLS-1$
						"{0,number,#####}", new Object[] { Integer.valueOf(i) })); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log.error("invalid event proxy port value", e); //$NON-NLS-1$
			eventPortLabel.setForeground(Color.RED);
			returnValue = false;
		}
		// The index is stored directly; index 0 removes the key, and refresh then falls back to 0.
		i = adaptiveHoldover.getSelectedIndex();
		if (i == 0) {
			properties.remove("eproxy_adaptiveHold"); //$NON-NLS-1$
		} else {
			properties.put("eproxy_adaptiveHold", String.valueOf(i)); //$NON-NLS-1$ 
		}

		i = serial1Mode.getSelectedIndex();
		// The mode is written and then removed again for RS232, so only non-default modes stay in
		// the table.
		SerialMode mode = SerialMode.findByValue(i);
		properties.put("serial1", mode.toString()); //$NON-NLS-1$
		if (mode == SerialMode.RS232) {
			properties.remove("serial1"); //$NON-NLS-1$
		}


		// All four are reset before the checks, so only labels whose field fails this time are
		// red.
		upholdLabel.setForeground(Color.BLACK);
		downholdLabel.setForeground(Color.BLACK);
		adaptiveLabel.setForeground(Color.BLACK);
		stucktimeLabel.setForeground(Color.BLACK);

		try {
			String s = getNormalizedText(uphold.getText());
			if (s == null) {
				properties.remove("apdiag_uphold"); //$NON-NLS-1$
			} else {
				// The shown number is scaled back up by 1024, e.g. 5 becomes "5120", which refresh
				// divides back to 5.
				int ii = Integer.valueOf(s).intValue() * 1024;
				properties.put("apdiag_uphold", MessageFormat.format( //$NON-NLS-1$
						"{0,number,#####}", new Object[] { Integer.valueOf(ii) })); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log.error("invalid apdiag port value", e); //$NON-NLS-1$
			upholdLabel.setForeground(Color.RED);
			returnValue = false;
		}

		try {
			String s = getNormalizedText(downhold.getText());
			if (s == null) {
				properties.remove("apdiag_downhold"); //$NON-NLS-1$
			} else {
				int ii = Integer.valueOf(s).intValue() * 1024;
				properties.put("apdiag_downhold", MessageFormat.format( //$NON-NLS-1$
						"{0,number,#####}", new Object[] { Integer.valueOf(ii) })); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log.error("invalid apdiag port value", e); //$NON-NLS-1$
			downholdLabel.setForeground(Color.RED);
			returnValue = false;
		}

		try {
			String s = getNormalizedText(adaptive_downhold.getText());
			if (s == null) {
				properties.remove("apdiag_adaptiveHold"); //$NON-NLS-1$
			} else {
				// No scaling here, matching refresh, which shows this value as stored.
				int ii = Integer.valueOf(s);
				properties.put("apdiag_adaptiveHold", MessageFormat.format( //$NON-NLS-1$
						"{0,number,#####}", new Object[] { Integer.valueOf(ii) })); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log.error("invalid apdiag port value", e); //$NON-NLS-1$
			adaptiveLabel.setForeground(Color.RED);
			returnValue = false;
		}

		try {
			String s = getNormalizedText(stucktime.getText());
			if (s == null) {
				properties.remove("apdiag_stuckHighTimeout"); //$NON-NLS-1$
			} else {
				// e.g. 60 is stored as "61440", which refresh divides back to 60.
				int ii = Integer.valueOf(s).intValue() * 1024;
				properties.put("apdiag_stuckHighTimeout", MessageFormat.format( //$NON-NLS-1$
						"{0,number,#####}", new Object[] { Integer.valueOf(ii) })); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log.error("invalid apdiag port value", e); //$NON-NLS-1$
			stucktimeLabel.setForeground(Color.RED);
			returnValue = false;
		}

		// True only if the time zone, the event port and all four diagnostic fields passed; the
		// other settings cannot fail.
		return returnValue;
	}

}
