/*
 * Builds a settings form of seven labelled rows, five drop-down lists and two check boxes, and
 * keeps it in step with the shared systemModel inherited from DetailPanel. Values always travel as
 * list indices, not display text. refresh takes a response list and pushes its values into the
 * controls and the model, while update copies every current selection back into the model. A
 * listener on the transmit interval list, repeated at the end of refresh, enables the latency list
 * and the synchronized check box only from index 2 up. afterPropertiesSet needs advancedPanel to
 * be set first, because it hands that panel this form's extra latency list.
 */
package com.tellanix.gui.view.system;

import com.tellanix.gui.model.SystemModel;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class EventReportPanel extends DetailPanel
{
	/**
	 * Ten localized labels; the selected position, 0 to 9, is the value stored with
	 * setTransmitInterval, so reordering entries changes what is saved.
	 */
	private static final String[] TRANSMIT_INTERVALS = {Messages.getString("EventReportPanel.0"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.1"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.2"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.3"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.4"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.5"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.6"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.7"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.8"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.9") }; //$NON-NLS-1$
	/**
	 * Eight entries, so getWatchdogTimeout must give 0 to 7 for setSelectedIndex to accept it.
	 */
	private static final String[] WATCHDOG_TIMEOUTS = {Messages.getString("EventReportPanel.10"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.11"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.12"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.13"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.14"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.15"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.16"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.17") }; //$NON-NLS-1$

	/**
	 * Sixteen entries, positions 0 to 15, matched to getNevent and setNevent by index.
	 */
	private static final String[] NEVENTS = {Messages.getString("EventReportPanel.18"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.19"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.20"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.21"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.22"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.23"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.24"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.25"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.26"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.27"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.28"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.29"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.30"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.31"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.32"), //$NON-NLS-1$
												Messages.getString("EventReportPanel.33") }; //$NON-NLS-1$

	/**
	 * Eight entries, positions 0 to 7, exchanged with the model as getMaxReportingLatency and
	 * setMaxReportingLatency indices.
	 */
	private static final String [] MAX_REPORTING_LATENCIES = {Messages.getString("EventReportPanel.34"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.35"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.36"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.37"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.38"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.39"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.40"), //$NON-NLS-1$
																Messages.getString("EventReportPanel.41") }; //$NON-NLS-1$

	/**
	 * Nine entries, positions 0 to 8; refresh selects one from a raw byte, so only bytes 0 to 8 or
	 * -1 are valid there.
	 */
	private static final String[] EXTRA_LATENCIES = {  Messages.getString("EventReportPanel.42"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.43"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.44"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.45"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.46"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.47"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.48"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.49"), //$NON-NLS-1$
														Messages.getString("EventReportPanel.50") //$NON-NLS-1$
														};

	private JComboBox transmitInterval = new JComboBox(TRANSMIT_INTERVALS);
	private JComboBox maxReportingLatency = new JComboBox(MAX_REPORTING_LATENCIES);
	private JCheckBox synchronizedReporting = new JCheckBox();
	private JComboBox watchdogTimeout = new JComboBox(WATCHDOG_TIMEOUTS);
	private JComboBox nevent = new JComboBox(NEVENTS);

	private JCheckBox reportOnlyOnEvent = new JCheckBox();
	private JComboBox extraLatency = new JComboBox(EXTRA_LATENCIES);

    /**
     * Assigned from outside through setAdvancedPanel and read only in afterPropertiesSet.
     */
    private AdvancedPanel advancedPanel;

    public AdvancedPanel getAdvancedPanel() {
        return advancedPanel;
    }

    public void setAdvancedPanel(AdvancedPanel advancedPanel) {
        this.advancedPanel = advancedPanel;
    }

    /**
	 * Method responsible for panel initialization
	 */
	@Override
	public void initialize()
	{
		// Label rows get 4 more pixels of top inset than their value component (9 against 5); the
		// first row uses 17 and 15 instead.
		Insets labelInset = new Insets(9, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);

		// We are going to use GridBagLayout below for components positions
		// so will be using a GridBagConstraints object
		GridBagConstraints c = new GridBagConstraints();

		// The same constraints object is reused for every row, which is why each block below sets
		// every field again rather than relying on earlier values.
		c.gridwidth = 1;
		c.gridheight = 1;

		// Latency and synchronized reporting only apply from the third transmit interval on
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int idx = transmitInterval.getSelectedIndex();
				// A selected index of -1 also lands here, so an empty selection disables both
				// controls; for example index 1 disables them and index 2 enables them.
				if (idx < 2) {
					maxReportingLatency.setEnabled(false);
					synchronizedReporting.setEnabled(false);

				} else {
					maxReportingLatency.setEnabled(true);
					synchronizedReporting.setEnabled(true);
				}
			}
		};

		transmitInterval.addActionListener(listener);

		//labels and value components
		JLabel label;
		// Typed as JComponent so one variable can hold both the combo boxes and the check boxes.
		JComponent text;
		{ // Transmit Interval
			label = new JLabel(Messages.getString("EventReportPanel.51")); //$NON-NLS-1$
			text = transmitInterval;

			// Column 0 holds labels with zero horizontal weight; column 1 gets weightx 1.0 so the
			// value components take all extra width.
			c.gridx = 0;	c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(17, 3, 3, 30);
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(15, 5, 5, 5);
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}
		
		{ // Max Reporting Latency
			label = new JLabel(Messages.getString("EventReportPanel.52")); //$NON-NLS-1$
			text = maxReportingLatency;

			// Each block resets gridx to 0 and advances gridy, giving rows 0 to 6 in the order the
			// blocks appear.
			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}
		{ // Synchronized Reporting
			label = new JLabel(Messages.getString("EventReportPanel.53")); //$NON-NLS-1$
			text = synchronizedReporting;

			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}
		{ // Watchdog Timeout
			label = new JLabel(Messages.getString("EventReportPanel.54")); //$NON-NLS-1$
			text = watchdogTimeout;

			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}
		{ // Nevent
			label = new JLabel(Messages.getString("EventReportPanel.55")); //$NON-NLS-1$
			text = nevent;

			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}

		{ // Extra Latency
			label = new JLabel(Messages.getString("EventReportPanel.56")); //$NON-NLS-1$
			text = extraLatency;

			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}

		{ // Report only on event
			label = new JLabel(Messages.getString("EventReportPanel.57")); //$NON-NLS-1$
			text = reportOnlyOnEvent;

			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			// Only this last row has a nonzero weighty, so GridBagLayout gives it all spare
			// height, and with north anchors the rows above stay packed at the top.
			c.weighty = 0.9;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.9;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}
	}

	/**
	 * This method will be responsible for refreshing UI with new values.
	 * @param values
	 */
	@Override
	public void refresh( ArrayList<Object> values )
	{
		Object val = null;

		// Index 9 exists only when the list has at least ten elements; shorter lists take the else
		// branch and leave the extra latency list with no selection.
		if( values.size() > 9 )
		{
			val = values.get(9);
			if( val instanceof Number ) // Actually its byte
			{
				byte b = ((Number)val).byteValue();
				// The byte is used directly as a list position, so a value of 3 selects the fourth
				// entry; setSelectedIndex accepts only -1 through 8 here and throws
				// IllegalArgumentException for anything else.
				extraLatency.setSelectedIndex(b);
			}
		}
		else
		{
			// No extra latency value in the response: clear the selection
			extraLatency.setSelectedIndex(-1);
		}

		// Save extra latency index into system model
		systemModel.setExtraLatency( extraLatency.getSelectedIndex() );

		// Read without a size check, so the list must hold at least four elements; anything other
		// than a byte array leaves all six controls below unchanged.
		val = values.get(3);
		if(val instanceof byte[])
		{
			SystemModel mdl1 = systemModel;
			// The array is handed to the model before any getter is read, so each control below
			// shows the value the model gives after receiving it.
			mdl1.setSnpParameters((byte[])val);

			// Selecting an index here fires the transmit interval listener added in initialize, so
			// enablement is already recomputed once on this path.
			transmitInterval.setSelectedIndex( mdl1.getTransmitInterval());
			reportOnlyOnEvent.setSelected( mdl1.isReportOnlyOnEvent());
			synchronizedReporting.setSelected( mdl1.isSynchronizedReporting() );
			watchdogTimeout.setSelectedIndex( mdl1.getWatchdogTimeout() );
			nevent.setSelectedIndex( mdl1.getNevent() );
			maxReportingLatency.setSelectedIndex( mdl1.getMaxReportingLatency() );
		}

		// Repeats the listener rule so the enabled state matches the selection even when index 3
		// held no byte array and the transmit interval list was not touched.
		if (transmitInterval.getSelectedIndex() < 2)
		{
			maxReportingLatency.setEnabled(false);
			synchronizedReporting.setEnabled(false);
		} else {
			maxReportingLatency.setEnabled(true);
			synchronizedReporting.setEnabled(true);
		}
	}

	@Override
	public void update()
	{
		SystemModel mdl = systemModel;
		// Each control writes its raw selected index, so a list with no selection stores -1 in the
		// model.
		mdl.setTransmitInterval( transmitInterval.getSelectedIndex() );
		mdl.setExtraLatency( extraLatency.getSelectedIndex() );
		mdl.setReportOnlyOnEvent( reportOnlyOnEvent.isSelected() );
		mdl.setSynchronizedReporting( synchronizedReporting.isSelected() );
		mdl.setWatchdogTimeout( watchdogTimeout.getSelectedIndex() );
		mdl.setNevent( nevent.getSelectedIndex() );
		mdl.setMaxReportingLatency( maxReportingLatency.getSelectedIndex());
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The parent setup runs first; advancedPanel must be set before this point, since it is
		// dereferenced without a null check.
		super.afterPropertiesSet();

		// Hand our extra latency combo box to the advanced panel
		advancedPanel.setExtraLatencyRef( extraLatency );
	}
}
