/*
 * Builds a two-column form of sensor settings, copies a packed byte record into it, and writes the
 * chosen list positions back to systemModel, a field this class uses but does not declare.
 * initialize must run first: it puts each label in column 0 and its widget in column 1, and it
 * makes the international-mode check box swap the recalibration list. refresh decodes bit fields
 * from element 3 of the values list into the widgets, then stores every widget's index in
 * systemModel. update stores the same indexes without reading a record, so the model receives
 * positions in these lists, not the displayed text.
 */
package com.tellanix.gui.view.system;

import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class MagSensorPanel extends DetailPanel
{
	/**
	 * Sixteen entries, so every 4-bit field decoded in refresh (0 to 15) selects a valid position.
	 * The entries are not in ascending order, and the stored value is the position: field value 0
	 * selects "12" and 10 selects "16".
	 */
	private static final String[] ZTHRESHOLDS  =   { "12", "4", "5", "6", "7", "8", "9", "10", "11", "14", "16",
		"19", "22", "26", "32", "40" };
	/**
	 * The same array object as ZTHRESHOLDS, so the X and Z undetect lists hold identical choices.
	 */
	private static final String[] XTHRESHOLDS = ZTHRESHOLDS;
	
	/**
	 * Sixteen entries, matching the 4-bit holdover field that refresh reads from the low nibble of
	 * byte 2.
	 */
	private static final String[] HOLDOVERS = { "10", Messages.getString("MagSensorPanel.0"), "1", "2", "3",
		"4", "5", "6", "8", "13", "16", "20", "25", "31", "39", "48" };

	/**
	 * Eight entries, matching the 3-bit field that refresh reads from byte 0; this list is shown
	 * while international mode is unchecked.
	 */
	private static final String[] RECALIBRATE_TIMEOUT  =
	{
		Messages.getString("MagSensorPanel.32"), Messages.getString("MagSensorPanel.33"),
		Messages.getString("MagSensorPanel.34"), Messages.getString("MagSensorPanel.35"),
		Messages.getString("MagSensorPanel.36"), Messages.getString("MagSensorPanel.37"),
		Messages.getString("MagSensorPanel.38"), Messages.getString("MagSensorPanel.39") };

	/**
	 * Eight entries, matching the 3-bit field read from byte 4, so this list needs no range check.
	 */
	private static final String[] ONSET_FILTERS =
	{ Messages.getString("MagSensorPanel.40"), "1", "2", "3", "4", "6", "9", "16" };

	private static final String[] STOP_BAR_RECALIBRATE_TIMEOUT =
	{ Messages.getString("MagSensorPanel.48"), Messages.getString("MagSensorPanel.49"), Messages.getString("MagSensorPanel.50") };

	/**
	 * A four-entry list that replaces the recalibrateTimeout items while international mode is
	 * checked; a 3-bit value of 4 or more then has no entry, and refresh falls back to position 0
	 * for it.
	 */
	private static final String[] INTL_MODE =
	{ Messages.getString("MagSensorPanel.51"), Messages.getString("MagSensorPanel.52"), Messages.getString("MagSensorPanel.53"), Messages.getString("MagSensorPanel.54") };

	private JComboBox onsetFilter = new JComboBox(ONSET_FILTERS);
	private JComboBox zDetectThreshold = new JComboBox(ZTHRESHOLDS);
	private JComboBox zUndetectThreshold = new JComboBox(ZTHRESHOLDS);
	private JComboBox xUndetectThreshold = new JComboBox(XTHRESHOLDS);
	private JComboBox holdover = new JComboBox(HOLDOVERS);
	private JCheckBox swapXY = new JCheckBox();
	private JComboBox recalibrateTimeout = new JComboBox(RECALIBRATE_TIMEOUT);
	private JComboBox stopBarRecalibrateTimeout = new JComboBox(STOP_BAR_RECALIBRATE_TIMEOUT);
	private JCheckBox internationalMode = new JCheckBox();

	/**
	 * Must run once before refresh or update, so that the widgets are on the panel and the
	 * international-mode listener is registered.
	 */
	public void initialize()
	{
		// These insets are shared by every row after the first, which uses its own larger top
		// insets.
		final Insets labelInset = new Insets(9, 3, 3, 30);
		final Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;

		JLabel label = new JLabel(Messages.getString("MagSensorPanel.55"));
		// Only this first combo box has its border removed.
		JComponent text = onsetFilter;
		((JComboBox) text).setBorder(null);
		c.gridx = 0;
		c.gridy = 0;
		// Labels get no horizontal weight and widgets get 1.0, so any extra width goes to the
		// value column.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		// The first row's top insets (17 for the label, 15 for the widget) are larger than the 9
		// and 5 used by later rows, which adds space above the form.
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.56"));
		text = zDetectThreshold;
		c.gridx = 0;
		// Each row resets gridx to 0 and advances gridy, so rows stack in the order they are
		// added. The same constraints object is reused, which is why every field is set again
		// before each add.
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.57"));
		text = zUndetectThreshold;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.58"));
		text = xUndetectThreshold;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.59"));
		text = holdover;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.60"));
		text = swapXY;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.61"));
		text = stopBarRecalibrateTimeout;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		label = new JLabel(Messages.getString("MagSensorPanel.62"));
		text = recalibrateTimeout;

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);

		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);

		// Switch the recalibration timeout choices when international mode is toggled
		ItemListener listener = new ItemListener()
		{
			// setModel installs a new DefaultComboBoxModel, and that model starts with its first
			// entry selected, so toggling international mode resets the recalibration choice to
			// position 0. The listener fires only when the check box state actually changes;
			// calling setSelected with the current value leaves the list alone.
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					int opt = recalibrateTimeout.getSelectedIndex();
					String[] timeouts = INTL_MODE;
					recalibrateTimeout.setModel(new DefaultComboBoxModel(timeouts));
					if (opt >= INTL_MODE.length)
						opt = 0;
				}
				else
					if (e.getStateChange() == ItemEvent.DESELECTED)
					{
						String[] timeouts = RECALIBRATE_TIMEOUT;
						recalibrateTimeout.setModel(new DefaultComboBoxModel(timeouts));
					}
			}
		};
		internationalMode.addItemListener(listener);

		label = new JLabel(Messages.getString("MagSensorPanel.63"));
		text = internationalMode;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		// Only the last row gets vertical weight (0.9), so it takes the spare height and the rows
		// above stay packed at the top.
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
	}

	/**
	 * Element 3 is read unconditionally, so values must hold at least four elements; when that
	 * element is a byte array it must hold at least six bytes. If it is not a byte array, the
	 * widgets keep their current choices and those choices are still written to systemModel.
	 */
	public void refresh(ArrayList<Object> values)
	{
		Object val = null;

		val = values.get(3);
		if (val instanceof byte[])
		{
			byte[] bytes = (byte[])val;
			// Each field is shifted and masked into a list position. Example: bytes[1] = 0x3A
			// gives low nibble 10 for the Z detect list and high nibble 3 for the Z undetect list.
			int ival = ((bytes[4] >> 0) & 0x07);
			onsetFilter.setSelectedIndex(ival);
			ival = ((bytes[1] >> 0) & 0xf);
			zDetectThreshold.setSelectedIndex(ival);
			ival = ((bytes[1] >> 4) & 0xf);
			zUndetectThreshold.setSelectedIndex(ival);
			ival = ((bytes[2] >> 4) & 0x0f);
			xUndetectThreshold.setSelectedIndex(ival);
			ival = ((bytes[2] >> 0) & 0x0f);
			holdover.setSelectedIndex(ival);
			// Bit 7 of byte 3 sets the swap box, and bit 5 of byte 5 sets the international box.
			ival = ((bytes[3] >> 7) & 0x01);
			swapXY.setSelected(ival != 0);
			ival = ((bytes[5] >> 5) & 0x01);
			// This must run before the recalibration index is set. A change to the box runs the
			// listener, which switches recalibrateTimeout to the four-entry or eight-entry list,
			// and the count check below must see the list now in place.
			internationalMode.setSelected(ival != 0);
			ival = ((bytes[0] >> 0) & 0x07);
			// Example: a field value of 5 with the four-entry international list fails this check,
			// so position 0 is selected instead.
			if (ival >= recalibrateTimeout.getItemCount())
				ival = 0;
			recalibrateTimeout.setSelectedIndex(ival);
			ival = ((bytes[5] >> 0) & 0x03);
			stopBarRecalibrateTimeout.setSelectedIndex(ival);
		}
		// Once the record is applied to the widgets, the widget indexes, not the raw bits, are
		// written to the model, exactly as update does.
		systemModel.setOnsetFilter(onsetFilter.getSelectedIndex());
		systemModel.setZDetectThreshold(zDetectThreshold.getSelectedIndex());
		systemModel.setZUndetectThreshold(zUndetectThreshold.getSelectedIndex());
		systemModel.setXUndetectThreshold(xUndetectThreshold.getSelectedIndex());
		systemModel.setSwapXY(swapXY.isSelected());
		systemModel.setRecalibrateTimeout(recalibrateTimeout.getSelectedIndex());
		systemModel.setHoldover(holdover.getSelectedIndex());
		systemModel.setStopBarRecalibrateTimeout(stopBarRecalibrateTimeout.getSelectedIndex());
		systemModel.setInternationalMode(internationalMode.isSelected());
	}

	/**
	 * Writes each widget's current list position or check state to systemModel, for example after
	 * the user has edited the form.
	 */
	public void update()
	{
		systemModel.setOnsetFilter(onsetFilter.getSelectedIndex());
		systemModel.setZDetectThreshold(zDetectThreshold.getSelectedIndex());
		systemModel.setZUndetectThreshold(zUndetectThreshold.getSelectedIndex());
		systemModel.setXUndetectThreshold(xUndetectThreshold.getSelectedIndex());
		systemModel.setSwapXY(swapXY.isSelected());
		systemModel.setRecalibrateTimeout(recalibrateTimeout.getSelectedIndex());
		systemModel.setHoldover(holdover.getSelectedIndex());
		systemModel.setStopBarRecalibrateTimeout(stopBarRecalibrateTimeout.getSelectedIndex());
		systemModel.setInternationalMode(internationalMode.isSelected());
	}
}
