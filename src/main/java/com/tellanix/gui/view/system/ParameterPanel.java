/*
 * Shows radio settings as a two-column form: a channel choice and a power choice the user can
 * change, plus identifier, gain and peak readings in disabled text fields. initialize lays out the
 * rows. refresh fills them from fixed positions in a values list and stores the channel and power
 * indexes in systemModel, and update stores those two indexes again after user edits. Both refresh
 * and update also pass the channel to the main form when one exists.
 */
package com.tellanix.gui.view.system;

import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ParameterPanel extends DetailPanel
{
	/**
	 * Sixteen entries; refresh uses the channel number directly as the position in this list.
	 */
	private static final String[] RF_CHANNELS =
	{
		Messages.getString("ParameterPanel.0"), Messages.getString("ParameterPanel.1"), Messages.getString("ParameterPanel.2"), Messages.getString("ParameterPanel.3"), Messages.getString("ParameterPanel.4"), Messages.getString("ParameterPanel.5"), Messages.getString("ParameterPanel.6"), Messages.getString("ParameterPanel.7"),
		Messages.getString("ParameterPanel.8"), Messages.getString("ParameterPanel.9"), Messages.getString("ParameterPanel.10"), Messages.getString("ParameterPanel.11"), Messages.getString("ParameterPanel.12"), Messages.getString("ParameterPanel.13"), Messages.getString("ParameterPanel.14"), Messages.getString("ParameterPanel.15") };
	/**
	 * Eight entries, which is why refresh reduces the power value modulo 8.
	 */
	private static final String[] PA_LEVELS =
	{
		Messages.getString("ParameterPanel.16"), Messages.getString("ParameterPanel.17"), Messages.getString("ParameterPanel.18"), Messages.getString("ParameterPanel.19"), Messages.getString("ParameterPanel.20"), Messages.getString("ParameterPanel.21"), Messages.getString("ParameterPanel.22"), Messages.getString("ParameterPanel.23") };

	private JComboBox rfChannel = new JComboBox(RF_CHANNELS);
	/**
	 * initialize disables this field and the peak and gain fields, so they only display what
	 * refresh writes into them.
	 */
	private JTextField radioId = new JTextField("000000000000000", 14); //$NON-NLS-1$
	private JTextField radioPeak = new JTextField("0000"); //$NON-NLS-1$
	private JComboBox radioPower = new JComboBox(PA_LEVELS);
	private JTextField radioGain = new JTextField("0000"); //$NON-NLS-1$

	/**
	 * Must run before refresh or update. Rows stack by advancing gridy, labels have no horizontal
	 * weight so widgets take the spare width, and the first row has larger top insets.
	 */
	public void initialize()
	{
		final Insets labelInset = new Insets(9, 3, 3, 30);
		final Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;

		JLabel label = new JLabel(Messages.getString("ParameterPanel.27")); //$NON-NLS-1$
		JComponent text = rfChannel;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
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

		label = new JLabel(Messages.getString("ParameterPanel.28")); //$NON-NLS-1$
		text = radioId;
		radioId.setEnabled(false);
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

		label = new JLabel(Messages.getString("ParameterPanel.29")); //$NON-NLS-1$
		text = radioGain;
		radioGain.setEnabled(false);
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

		label = new JLabel(Messages.getString("ParameterPanel.30")); //$NON-NLS-1$
		text = radioPeak;
		radioPeak.setEnabled(false);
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

		label = new JLabel(Messages.getString("ParameterPanel.31")); //$NON-NLS-1$
		text = radioPower;
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		// Only the last row gets vertical weight, so spare height collects there and the rows
		// above stay at the top.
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
	 * Element 0 is read unconditionally, so values must not be empty. The other elements are read
	 * only when the list is long enough and the element has the expected type; otherwise the
	 * widget keeps its previous content.
	 */
	public void refresh(ArrayList<Object> values)
	{
		Object val = values.get(0);
		if (val instanceof Number)
		{
			int channel = ((Number)val).intValue();
			// The number is used as a list position, and the main form, if it has been created,
			// receives the same channel so that its display matches.
			rfChannel.setSelectedIndex(channel);
			MainForm mainForm = Application.getGuiApplication().getMainForm();
			if (mainForm != null)
				mainForm.setApRfChannel(channel);
		}
		// A list of ten or fewer elements carries no power value, so the power choice is disabled
		// and keeps its current selection.
		if (values.size() > 10)
		{
			val = values.get(10);
			if (val instanceof Number)
			{
				// Modulo 8 keeps a non-negative value within the eight power entries; for example,
				// 11 selects position 3.
				radioPower.setSelectedIndex(((Number)val).intValue() % 8);
			}
		}
		else
			radioPower.setEnabled(false);

		if (values.size() > 13)
		{
			val = values.get(13);
			if (val instanceof String)
			{
				String s = String.valueOf(val);
				radioId.setText(s);
			}
		}
		if (values.size() > 11)
		{
			val = values.get(11);
			if (val instanceof Number)
			{
				String s = ((Number)val).toString();
				// A localized suffix is appended to the number before it is displayed; the gain at
				// index 12 gets its own suffix in the same way.
				radioPeak.setText(s + Messages.getString("ParameterPanel.32")); //$NON-NLS-1$
			}

		}
		if (values.size() > 12)
		{
			val = values.get(12);
			if (val instanceof Number)
			{
				String s = ((Number)val).toString();
				radioGain.setText(s + Messages.getString("ParameterPanel.33")); //$NON-NLS-1$
			}

		}

		// Only the channel and power are stored in the model; the identifier, peak and gain are
		// for display only.
		systemModel.setRfChannel(rfChannel.getSelectedIndex());
		systemModel.setRadioPower(radioPower.getSelectedIndex());
	}

	/**
	 * Pushes the user's current channel and power positions to the model, and the channel to the
	 * main form when one exists, matching what refresh does after loading.
	 */
	public void update()
	{
		systemModel.setRfChannel(rfChannel.getSelectedIndex());
		MainForm mainForm = Application.getGuiApplication().getMainForm();
		if (mainForm != null)
			mainForm.setApRfChannel(rfChannel.getSelectedIndex());
		systemModel.setRadioPower(radioPower.getSelectedIndex());
	}
}
