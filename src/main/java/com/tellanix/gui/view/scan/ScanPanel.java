/*
 * Builds a Swing form where the user collects sensor names, picks scan options (two checkboxes, RF
 * channels 0 to 15 and an interval from 1 to 5) and starts or stops a scan run by a
 * ScanController. initialize lays out one GridBagLayout row per group of controls, and its
 * listeners keep the interval choices in step with the checkboxes. Apply copies the sensor list,
 * pushes every setting into the controller and calls realize. stop or finishedScan then re-enable
 * Apply and disable Stop. Status lines go through setSensorListText, which timestamps them and
 * makes the status list scroll to its newest entry.
 */
package com.tellanix.gui.view.scan;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.beans.factory.InitializingBean;

public class ScanPanel extends DetailPanel implements DocumentListener, InitializingBean {

	private static final String[] RFCHANNELS =
		{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
	private static final String[] SCAN_TIME = { "1", "2", "3", "4", "5" };
	/**
	 * The checkbox listeners remove or reinsert "1" and "2" in this model, so the combo box offers
	 * only the intervals that the chosen options allow.
	 */
	private DefaultComboBoxModel scanIntervalModel = new DefaultComboBoxModel(SCAN_TIME);
	private JComboBox scanInterval = new JComboBox(scanIntervalModel);
	private JCheckBox doRp = new JCheckBox();
	private JCheckBox doRp2 = new JCheckBox();
	private JButton removeSensor = new JButton();
	private JButton applyButton = new JButton();
	private JButton stopButton = new JButton();
	/**
	 * apply hands every setting to this controller, and add passes Dots to it directly.
	 */
	ScanController scanner = new ScanController();

	private Dot dot = null;

	/**
	 * Method dot.
	 * @return the dot
	 */
	public Dot getDot() {
		return dot;
	}

	/**
	 * Standard creator.
	 */
	public ScanPanel() {
		super(new Properties());
		initialize();
	}

	private int visibleRowCount = 15;

	private JTextField addSensorTF;

	/**
	 * @return the visible row count
	 */
	public int getVisibleRowCount() {
		return visibleRowCount;
	}

	// the sensor list
	private JList sensorList;
	private DefaultListModel sensorListModel;

	// status list
	private DefaultListModel statusListModel;
	private JScrollPane statusListScrollPane;
	/**
	 * Counts status lines added since the scroll bar last moved. The adjustment listener takes a
	 * positive value as a request to jump to the bottom once, then resets it to 0.
	 */
	private int statusListUpdated = 0;

	private SimpleDateFormat timeFormat;

	private JList channelList = new JList(RFCHANNELS);

	/**
	 * Layout (default GridBagLayout), create general (non-type dependend) dialog
	 * content.
	 */
	@Override
	public void initialize() {

		GridBagConstraints c = new GridBagConstraints();

		// "kk" is the hour of the day from 1 to 24, so five past midnight prints as 24:05:07
		// rather than 00:05:07.
		timeFormat = new SimpleDateFormat("kk:mm:ss");

		int y = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = y++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 10;

		// sensor entry box
		JPanel p = new JPanel();
		addSensorTF = new JTextField(5);
		JLabel label = new JLabel();
		label.setText(Messages.getString("ScanPanel.21")); //$NON-NLS-1$
		p.add(label);
		p.add(addSensorTF);

		// Add button
		JButton bt = new JButton(Messages.getString("ScanPanel.22")); //$NON-NLS-1$
		bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sensor;
				if ((sensor = addSensorTF.getText()) != null) {
					// always clear after entry
					addSensorTF.setText(""); //$NON-NLS-1$
					addSensorTF.grabFocus();
					// add it 
					String entry = sensor.toUpperCase();
					if (!sensorListModel.contains(entry)) {
						sensorListModel.addElement(sensor.toUpperCase());
					} else {
						// select it
						sensorList.setSelectedIndex(sensorListModel.indexOf(entry));
					}
				}
			}
		});
		bt.setToolTipText(Messages.getString("ScanPanel.23") + Messages.getString("ScanPanel.24")); //$NON-NLS-1$ //$NON-NLS-2$
		c.gridy = y++;
		c.weighty = 0;
		p.add(bt);
		add(p, c);

		// selection list
		p = new JPanel();
		p.setLayout(new GridBagLayout());
		sensorListModel = new DefaultListModel();
		sensorList = new JList(sensorListModel);
		// The delete button is enabled only while at least one sensor is selected.
		sensorList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// use delete button
				removeSensor.setEnabled(!sensorList.isSelectionEmpty());
			}
		});
		JScrollPane scrollPane = new JScrollPane(sensorList);
		sensorList.setVisibleRowCount(5);
		scrollPane.setPreferredSize(new Dimension(50, 100));
		c.gridy = y++;
		c.weighty = 0;
		p.add(scrollPane);
		add(p, c);
		sensorListModel.clear();

		// Add a delete button
		p = new JPanel();
		removeSensor = new JButton(Messages.getString("ScanPanel.25")); //$NON-NLS-1$
		removeSensor.setEnabled(false);
		removeSensor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Determine which sensor to remove
				Object[] selected = sensorList.getSelectedValues();
				// Removal is by value, not by index, so removing one entry cannot shift the others
				// still to be removed. Values are unique because the Add button refuses
				// duplicates.
				for (int i = selected.length - 1; i >= 0; --i) {
					sensorListModel.removeElement(selected[i]);
				}
				// Clearing the selection fires the selection listener, which disables the delete
				// button again.
				sensorList.getSelectionModel().clearSelection();
			}
		});
		removeSensor.setToolTipText(Messages.getString("ScanPanel.26")); //$NON-NLS-1$
		c.gridy = y++;
		p.add(removeSensor);
		add(p, c);

		c.gridy = y++;
		p = new JPanel();
		label = new JLabel();
		label.setText(Messages.getString("ScanPanel.27")); //$NON-NLS-1$
		doRp.setToolTipText(Messages.getString("ScanPanel.28")); //$NON-NLS-1$
		doRp.setEnabled(true);
		doRp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Worked case: with both boxes unchecked the model holds 1..5. Checking this box
				// removes "1", leaving 2..5. Unchecking it puts "1" back at index 0, but only if
				// doRp2 is unchecked, because doRp2 keeps both "1" and "2" out.
				if (doRp.isSelected()) {
					scanIntervalModel.removeElement("1");
				} else {
					if (!doRp2.isSelected()) {
						scanIntervalModel.insertElementAt("1",0);
					}
				}
			}
		});
		p.add(label);
		p.add(doRp);
		add(p, c);

		c.gridy = y++;
		p = new JPanel();
		label = new JLabel();
		label.setText(Messages.getString("ScanPanel.27")); //$NON-NLS-1$
		doRp.setToolTipText(Messages.getString("ScanPanel.28")); //$NON-NLS-1$
		doRp.setEnabled(true);
		p.add(label);
		p.add(doRp);
		label = new JLabel();
		label.setText(Messages.getString("ScanPanel.29")); //$NON-NLS-1$
		doRp2.setToolTipText(Messages.getString("ScanPanel.30")); //$NON-NLS-1$
		doRp2.setEnabled(true);
		doRp2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checking this box removes "1" and "2"; removeElement does nothing for an entry
				// already gone. On uncheck, if doRp is still checked only "2" returns, giving
				// 2..5. Otherwise "1" and "2" go back at indices 0 and 1 to restore 1..5.
				if (doRp2.isSelected()) {
					scanIntervalModel.removeElement("1");
					scanIntervalModel.removeElement("2");
				} else {
					// restore the intervals that are allowed again
					if (doRp.isSelected()) {
						scanIntervalModel.insertElementAt("2",0);
					} else {
						scanIntervalModel.insertElementAt("1",0);
						scanIntervalModel.insertElementAt("2",1);
					}
				}
			}
		});
		p.add(label);
		p.add(doRp2);
		add(p, c);

		c.gridy = y++;
		p = new JPanel();
		label = new JLabel();
		label.setText(Messages.getString("ScanPanel.31")); //$NON-NLS-1$
		JScrollPane channelSelect = new JScrollPane(channelList);
		channelList.setVisibleRowCount(4);
		channelSelect.setToolTipText(Messages.getString("ScanPanel.38"));
		label.setToolTipText(Messages.getString("ScanPanel.38"));
		p.add(label);
		p.add(channelSelect, Messages.getString("ScanPanel.32")); //$NON-NLS-1$
		add(p, c);

		c.gridy = y++;
		p = new JPanel();
		label = new JLabel();
		label.setText(Messages.getString("ScanPanel.33")); //$NON-NLS-1$
		// Index 4 is "5" here, because no checkbox has changed the model yet and all five
		// intervals are still present.
		scanInterval.setSelectedIndex(4);
		p.add(label);
		p.add(scanInterval);
		add(p, c);

		c.gridy = y++;
		p = new JPanel();
		applyButton = new JButton(Messages.getString("ScanPanel.34")); //$NON-NLS-1$
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
				applyButton.setEnabled(false);
			}
		});
		p.add(applyButton);

		stopButton = new JButton(Messages.getString("ScanPanel.35")); //$NON-NLS-1$
		// enabled on apply
		stopButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop();
			}
		});
		p.add(stopButton);

		add(p, c);

		// status list
		p = new JPanel();
		p.setLayout(new GridBagLayout());
		statusListModel = new DefaultListModel();
		statusListModel.clear();
		JList statusList = new JList(statusListModel);
		statusList.setVisibleRowCount(3);
		statusListScrollPane = new JScrollPane(statusList);
		statusListScrollPane.setPreferredSize(new Dimension(300, 75));
		statusListScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// only after a status update
				if (0 < statusListUpdated) {
					statusListUpdated = 0;
					// move to bottom
					e.getAdjustable().setValue(e.getAdjustable().getMaximum());
				}
			}
		});

		label = new JLabel();
		label.setText(Messages.getString("ScanPanel.40")); //$NON-NLS-1$
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.gridwidth = 1;
		constraint.gridheight = 1;
		constraint.gridx = 0;
		constraint.gridy = 1;
		constraint.weightx = 0;
		constraint.weighty = 0;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.fill = GridBagConstraints.BOTH;
		constraint.ipadx = 3;
		p.add(label, constraint);
		constraint.gridy++;
		p.add(statusListScrollPane, constraint);

		c.gridy = y++;
		add(p, c);
	}

	/**
	 * Add a status update.
	 * @param str
	 */
	public void setSensorListText(String str) {
		// The counter is raised before the element is added, so the scroll-bar event caused by the
		// addition sees a positive count.
		statusListUpdated++;
		str = timeFormat.format(new Date()) + " - " + str;
		statusListModel.addElement(str);
	}

	@Override
	public void refresh() {
	}

	/**
	 * The controller gets a separate model holding a copy of the sensors, so later edits to the
	 * visible list, such as stop clearing it, do not change the list it scans.
	 */
	private void apply() {
		// set in controller all fields and start it
		// Run a snapshot of the sensorList
		DefaultListModel tempModel = new DefaultListModel();
		JList tempList = new JList(tempModel);
		// now copy elements
		for (int i = 0; i < sensorListModel.getSize(); ++i) {
			tempModel.addElement(sensorListModel.get(i));
		}
		applyButton.setEnabled(false);
		stopButton.setEnabled(true);
		AlertDialog.showAlertDialog(Messages.getString("ScanPanel.39")); //$NON-NLS-1$
		// The selected item is always one of the interval strings, so parseInt receives a value
		// from "1" to "5". The channel JList itself is passed, not its selected values.
		scanner.setInterval(Integer.parseInt((String) scanInterval.getSelectedItem()));
		scanner.setDoRp(doRp.isSelected());
		scanner.setChannels(channelList);
		scanner.setDoRp2(doRp2.isSelected());
		scanner.realize(tempList);
		// Clears any status text on the scan form left over from an earlier run.
		Application.getGuiApplication().getMainForm().getScanForm().setStatusText(""); //$NON-NLS-1$
	}

	public void stop() {
		scanner.stop();
		// Unlike finishedScan, which only resets the buttons, stop also empties the sensor list
		// and the channel selection, so the user must enter sensors again before the next apply.
		sensorListModel.clear();
		channelList.clearSelection();
		channelList.removeAll();
		Application.getGuiApplication().getMainForm().getScanForm().setSensorListText(Messages.getString("ScanPanel.36")); //$NON-NLS-1$
		Application.getGuiApplication().getMainForm().getScanForm().setStatusText(Messages.getString("ScanPanel.37")); //$NON-NLS-1$
		applyButton.setEnabled(true);
		stopButton.setEnabled(false);
	}

	public void finishedScan() {
		applyButton.setEnabled(true);
		stopButton.setEnabled(false);
	}

	/**
	 * Resets the inputs and the scan form's status text, but leaves the controller and the Apply
	 * and Stop buttons as they are.
	 */
	public void clearAll() {
		sensorListModel.clear();
		addSensorTF.setText(""); //$NON-NLS-1$
		channelList.clearSelection();
		Application.getGuiApplication().getMainForm().getScanForm().setStatusText(""); //$NON-NLS-1$
	}

	@Override
	public boolean update() {
		return false;
	}

	/**
	 * Spring calls this after setting the bean's properties; it builds the layout through
	 * initialize.
	 */
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
	}

	/**
	 * Method add.
	 * @param dot_ Dot
	 */
	public void add(Dot dot_) {
		// The Dot is passed straight to the controller; the panel's own dot field is not set here.
		scanner.add(dot_);
	}

}
