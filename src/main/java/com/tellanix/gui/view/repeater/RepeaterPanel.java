/*
 * A Swing panel for picking a repeater dot, by list or by a four-hex-digit id, and sending it
 * commands through RepeaterForm.sendRepeaterCommand: RF settings, time slot, soft and hard reset,
 * firmware update and color code. Spring injects the dot table, form and time slot calculator,
 * then calls afterPropertiesSet, which builds the widgets, so those setters must run first.
 * Selecting a list entry or leaving the id field calls recompute, which reloads the free time
 * slots and fills the RF combo boxes from the dot's stored channel word. Every command action
 * first calls getRepeaterID, which validates the id text and caches repeaterIdStr for the send.
 */
package com.tellanix.gui.view.repeater;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.util.Messages;
import com.tellanix.util.TimeSlotCalculator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.MaskFormatter;

import org.springframework.beans.factory.InitializingBean;

public class RepeaterPanel extends DetailPanel implements DocumentListener, InitializingBean {
	/**
	 * Two config choices; getConfig turns index 0 into value 1 and index 1 into value 3.
	 */
	private static final String[] CONFIG = { "0", "1" };
	private JComboBox configComboBox = new JComboBox(CONFIG);

	/**
	 * Sixteen channels whose list index equals the channel number, so each fits the 4-bit fields
	 * that applyRepeater packs.
	 */
	private static final String[] CHANNELS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
	private JComboBox apChannelComboBox = new JComboBox(CHANNELS);
	private JComboBox sensorChannelComboBox = new JComboBox(CHANNELS);

	private JCheckBox repeaterIsSensorCheckBox = new JCheckBox();

	private RepeaterForm repeaterForm;

	/**
	 * Holds Integer slot numbers; recompute replaces its model each time it runs.
	 */
	private JComboBox timeSlot = new JComboBox();

	private JButton timeSlotButton;
	private JCheckBox showAllTimeslots = new JCheckBox();

	private JPanel colorCodePanel;
	private JCheckBox doColorCode = new JCheckBox();
	private JFormattedTextField colorCode;
	private JButton colorCodeButton;

	/**
	 * Keyed by the 16-bit dot id; recompute looks up by the parsed id and getRepeaterList scans
	 * the values.
	 */
	private Map<Short, Dot> dotTable;

	private JTextField repeaterTextField;
	private JList repeaterList;
	private TimeSlotCalculator timeSlotCalculator;

	public RepeaterPanel() {
		super(new Properties());
	}

	private ArrayList<String> repeaterArrayList = new ArrayList<String>();
	/**
	 * Array handed to the JList; stays null until getRepeaterList runs with a non-null dot table.
	 */
	private String[] repeaters = null;
	
	/**
	 * Modes passed to reset, which sends parameter 1 for RESET_TO_DEFAULT and 0 for RESET_KEEP_RF.
	 */
	public final static int RESET_TO_DEFAULT = 2;
	public final static int RESET_KEEP_RF = 1;
	
	/**
	 * Set by getRepeaterID whenever the field holds exactly four characters, even if they then
	 * fail to parse.
	 */
	private String repeaterIdStr;
	
	/**
	 * Adds one row per control, stacked by raising c.gridy through y; only the shared constraints
	 * differ between rows.
	 */
	public void initialize() {
		GridBagConstraints c = new GridBagConstraints();
		int y = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = y++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 0;

		// refresh repeater list button
		JPanel p = new JPanel();
		JButton refreshRepeaterListButton = new JButton(Messages
				.getString("RepeaterPanel.18")); //$NON-NLS-1$
		refreshRepeaterListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshRepeaterList(false);
			}
		});

		c.gridy = y++;
		p.add(refreshRepeaterListButton);
		add(p, c);

		// repeater list
		p = new JPanel();

		c.gridy = y++;
		getRepeaterList();

		// With no dot table yet, one empty placeholder gives the JList a row to show.
		if (repeaters == null) {
			repeaters = new String[1];
			repeaters[0] = ""; //$NON-NLS-1$
		}

		repeaterList = new JList(repeaters);

		JScrollPane repeaterListPane = new JScrollPane(repeaterList);
		c.gridy = y++;
		repeaterList.setVisibleRowCount(4);
		// The prototype fixes the cell width at ten characters, whatever ids are listed.
		repeaterList.setPrototypeCellValue("1234567890"); //$NON-NLS-1$
		p.add(repeaterListPane);
		repeaterList
				.addListSelectionListener(new repeaterListSelectionHandler());
		add(p, c);

		// repeater text field
		p = new JPanel();
		c.gridy = y++;
		repeaterTextField = new JTextField(5);
		// Always returns true, so focus is never held; it only uses the focus change to refresh
		// the slots for the typed id.
		InputVerifier verifier = new InputVerifier() {
			public boolean verify(JComponent input) {
				recompute();
				return true;
			}
		};

		repeaterTextField.setInputVerifier(verifier);
		JLabel label = new JLabel();
		label.setText(Messages.getString("RepeaterPanel.21")); //$NON-NLS-1$
		p.add(label);
		p.add(repeaterTextField);
		add(p, c);

		// config
		c.gridy = y++;

		p = new JPanel();

		label = new JLabel();
		label.setText(Messages.getString("RepeaterPanel.22")); //$NON-NLS-1$
		p.add(label);
		configComboBox.setSelectedIndex(0);
		p.add(configComboBox);
		add(p, c);

		// ap channel
		c.gridy = y++;

		p = new JPanel();

		label = new JLabel();
		label.setText(Messages.getString("RepeaterPanel.23")); //$NON-NLS-1$
		p.add(label);
		p.add(apChannelComboBox);
		apChannelComboBox.setSelectedIndex(1);
		add(p, c);

		// sensor channel
		c.gridy = y++;

		p = new JPanel();
		label = new JLabel();
		label.setText(Messages.getString("RepeaterPanel.24")); //$NON-NLS-1$
		sensorChannelComboBox.setSelectedIndex(1);
		p.add(label);
		p.add(sensorChannelComboBox);
		add(p, c);

		// repeater is sensor check box
		c.gridy = y++;

		p = new JPanel();
		label = new JLabel();
		label.setText(Messages.getString("RepeaterPanel.25")); //$NON-NLS-1$
		p.add(label);
		p.add(repeaterIsSensorCheckBox);
		add(p, c);

		// apply button
		p = new JPanel();
		final JButton applyButton = new JButton(Messages
				.getString("RepeaterPanel.26")); //$NON-NLS-1$
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyRepeater();
			}
		});
		c.gridy = y++;
		p.add(applyButton);
		add(p, c);

		// time slot
		p = new JPanel();
		p.add(timeSlot);

		timeSlotButton = new JButton(Messages.getString("RepeaterPanel.27")); //$NON-NLS-1$
		timeSlotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTimeSlot();
			}
		});

		c.gridy = y++;
		p.add(timeSlotButton);
		p.add(showAllTimeslots);

		// Stays disabled until recompute finds at least one free slot for a parsable id.
		timeSlotButton.setEnabled(false);
		timeSlotButton
				.setToolTipText(Messages.getString("RepeaterPanel.28")); //$NON-NLS-1$
		showAllTimeslots
				.setToolTipText(Messages.getString("RepeaterPanel.29")); //$NON-NLS-1$
		timeSlot.setToolTipText(Messages.getString("RepeaterPanel.30")); //$NON-NLS-1$

		add(p, c);

		showAllTimeslots.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recompute();
			}
		});

		// Color code
		c.gridy = y++;

		colorCodePanel = new JPanel();
		colorCodePanel.setLayout(new GridBagLayout());
		colorCodePanel.setBorder(new LineBorder(Color.gray, 1));
		// Hidden until setAdvancedMode(true) is called.
		colorCodePanel.setVisible(false);

		GridBagConstraints c2 = new GridBagConstraints();
		c2.insets = new Insets(5, 15, 5, 15);

		JPanel subPanel = new JPanel();
		GridBagConstraints c3 = new GridBagConstraints();
		c3.insets = new Insets(0, 0, 0, 0);

		c3.gridx = 0;
		c3.gridy = 0;

		JLabel l = new JLabel();
		l.setText(Messages.getString("RepeaterPanel.36"));
		subPanel.add(l, c3);

		c3.gridx = 1;
		c3.gridy = 0;

		// If building the "HH" mask fails, mf stays null and the field below is created with no
		// mask.
		MaskFormatter mf = null;
		
        try {
            mf = new MaskFormatter("HH");
            mf.setPlaceholder("");
            mf.setPlaceholderCharacter(' ');
        } catch (ParseException e) {
        }
  
		colorCode = new JFormattedTextField(mf);
		// PERSIST keeps whatever was typed when focus leaves, so applyColorCode reads the raw
		// text, including a half-filled mask.
		colorCode.setFocusLostBehavior(JFormattedTextField.PERSIST);
		colorCode.setColumns(5);
		subPanel.add(colorCode, c3);

		colorCodePanel.add(subPanel, c2);

		c2.gridx = 0;
		c2.gridy = 1;

		colorCodeButton = new JButton(Messages.getString("RepeaterPanel.37")); //$NON-NLS-1$
		colorCodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyColorCode();
			}
		});

		colorCodePanel.add(colorCodeButton, c2);
		add(colorCodePanel, c);

		p = new JPanel();
		final JButton resetButton = new JButton(Messages
				.getString("RepeaterPanel.31")); //$NON-NLS-1$
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset(RESET_KEEP_RF);
			}
		});

		final JButton hardResetButton = new JButton(Messages
				.getString("RepeaterPanel.32")); //$NON-NLS-1$

		hardResetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset(RESET_TO_DEFAULT);
			}
		});

		p.add(resetButton);
		p.add(hardResetButton);
		c.gridy = y++;
		add(p, c);

		// firmware update button
		p = new JPanel();
		final JButton fwDownloadButton = new JButton(Messages
				.getString("RepeaterPanel.33")); //$NON-NLS-1$
		fwDownloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				initiateRepeaterFirmwareUpdate();
			}
		});
		c.gridy = y++;
		p.add(fwDownloadButton);
		add(p, c);
	}

	/**
	 * Copies the selected id into the text field and recomputes; the selection is null when
	 * cleared, for instance by setListData, and that case is ignored.
	 */
	class repeaterListSelectionHandler implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			String selStr = (String) repeaterList.getSelectedValue();
			if (selStr == null)
				return;
			repeaterTextField.setText(selStr);
			recompute(selStr);
		}
	}

	/**
	 * Collects the ids of all repeater dots in the dot table.
	 */
	private void getRepeaterList() {
		// Dedupes by id string and keeps only dots that report isRepeater.
		repeaterArrayList.clear();
		if (dotTable == null) {
			return;
		}

		java.util.Collection<Dot> dc = dotTable.values();
		for (Iterator<Dot> i = dc.iterator(); i.hasNext();) {
			Dot d = i.next();

			String s = d.getDotIdStr();

			if (repeaterArrayList.contains(s)) {
				continue;
			}

			if (d.isRepeater()) {
				repeaterArrayList.add(s);
			}
		}

		// toArray with a length-one array returns that array holding a single null when no
		// repeaters exist, so the list shows one blank row rather than staying null.
		repeaters = repeaterArrayList.toArray(new String[1]);
	}

	/**
	 * Sends command 5 with the selected slot, or slot 6 when the combo box is empty; the slot is
	 * read before the id is checked.
	 */
	public void setTimeSlot() {
		int repeaterParams = getTimeSlot();
		int repeaterId = getRepeaterID();
		if (repeaterId < 0) {
			return;
		}
		boolean repeaterIsSensor = isRepeaterSensor();
		repeaterForm
				.sendRepeaterCommand( new Integer(repeaterId),  repeaterIdStr,
            5,
            repeaterParams, repeaterIsSensor);
	}

	/**
	 * Sends command 7 with parameter 2 to the validated repeater.
	 */
	public void initiateRepeaterFirmwareUpdate() {
		int repeaterId = getRepeaterID();
		if (repeaterId < 0) {
			return;
		}

		boolean repeaterIsSensor = isRepeaterSensor();
		repeaterForm
				.sendRepeaterCommand( new Integer(repeaterId),  repeaterIdStr,
						7,
						2,
						repeaterIsSensor);

	}

	/**
	 * Sends command 4; any val other than the two reset constants leaves the parameter at 0, the
	 * same as keeping RF.
	 */
	private void reset(int val) {
		int repeaterParams = 0;
		int repeaterId = getRepeaterID();
		if (repeaterId < 0) {
			return;
		}
		boolean repeaterIsSensor = isRepeaterSensor();
		if (val == RESET_KEEP_RF) {
			repeaterParams = 0; //keep rf
		} else if (val == RESET_TO_DEFAULT) {
			repeaterParams = 1; //reset to default rf
		}
		repeaterForm
				.sendRepeaterCommand( new Integer(repeaterId),  repeaterIdStr,
						4,
						repeaterParams, repeaterIsSensor);
	}

	public void refresh() {
	}

	/**
	 * Worked example: config index 1 gives 3, sensor channel 2, AP channel 1, so the word is
	 * (3<<8)|(2<<4)|1 = 0x321.
	 */
	private void applyRepeater() {
		int config = getConfig();
		int apChannel = getApChannel();
		int sensorChannel = getSensorChannel();
		boolean repeaterIsSensor = isRepeaterSensor();
		int repeaterId = getRepeaterID();
		if (repeaterId < 0) {
			return;
		}

		// config in bits 8+, sensor channel in bits 4-7, ap channel in bits 0-3
		int repeaterParams = (config << 8) | (sensorChannel << 4) | apChannel;
		repeaterForm
				.sendRepeaterCommand( new Integer(repeaterId),  repeaterIdStr,
						6,
						repeaterParams, repeaterIsSensor);
	}

	/**
	 * Checks the id first, so a bad id alerts before the color code is looked at; then rejects
	 * "00" and text shorter than two characters.
	 */
	private void applyColorCode() {

		int repeaterId = getRepeaterID();
		if (repeaterId < 0) {
			return;
		}

		int repeaterParams = 0;

		String ccText = colorCode.getText().trim();
		if (ccText.equals("00")) {
			AlertDialog.showAlertDialog(Messages
					.getString("RepeaterPanel.38")); //$NON-NLS-1$
			return;
		}

		if (ccText.length() < 2) {
			AlertDialog.showAlertDialog(Messages
					.getString("RepeaterPanel.39")); //$NON-NLS-1$
			return;
		}

		byte[] colorCodeVal = ccText.getBytes();
		colorCodeVal = HexUtil.toBin(colorCodeVal);
		// Uses the first byte returned by HexUtil.toBin, masked to 0–255, as the command 10
		// parameter.
		repeaterParams = (colorCodeVal[0] & 0xff);
		boolean repeaterIsSensor = isRepeaterSensor();

		repeaterForm
				.sendRepeaterCommand( new Integer(repeaterId),  repeaterIdStr,
						10,
						repeaterParams, repeaterIsSensor);
	}

	/**
	 * The selected item is null when the model is empty, and 6 is used then.
	 */
	public int getTimeSlot() {
		Integer val = (Integer) timeSlot.getSelectedItem();
		return (val == null) ? 6 : val.intValue();
	}

	public boolean update() {
		return false;
	}

	/** Parses the 4-digit hex repeater id from the text field
	 * @return the repeater id, or -1 if it is invalid
	 */
	public int getRepeaterID() {
		String repeaterName = repeaterTextField.getText();
		
		if (repeaterName.length() == 4) {
			repeaterIdStr = repeaterName;
			try {
				int repeaterID = Integer.parseInt(repeaterName, 16) & 0xffff;
				return repeaterID;
			} catch (Exception e) {
				AlertDialog.showAlertDialog(Messages
						.getString("RepeaterPanel.34") //$NON-NLS-1$
						+ repeaterName);
				return -1;
			}
		} else {
			AlertDialog.showAlertDialog(Messages.getString("RepeaterPanel.35") //$NON-NLS-1$
					+ repeaterName);
			return -1;
		}
	}

	/**
	 * Returns -1 unchanged if nothing is selected, since only indexes 0 and 1 are mapped.
	 */
	public int getConfig() {
		int val = configComboBox.getSelectedIndex();
		if (val == 0) {
			val = 1;
		} else if (val == 1) {
			val = 3;
		}
		return val;
	}

	public int getApChannel() {
		return apChannelComboBox.getSelectedIndex();
	}

	public int getSensorChannel() {
		return sensorChannelComboBox.getSelectedIndex();
	}

	public boolean isRepeaterSensor() {
		return repeaterIsSensorCheckBox.isSelected();
	}

	/**
	 * Rebuilds the array from the dot table and swaps it into the list, which clears the
	 * selection.
	 */
	public void refreshRepeaterList(boolean clearDestination) {
		getRepeaterList();
		repeaterList.setListData(repeaters);
	}

	/**
	 * Colors the combo box text red when the component reports it is not valid.
	 */
	private void timeSlotValidateInput() {

		if (!timeSlot.isValid()) {
			timeSlot.setForeground(Color.RED);
		} else {
			timeSlot.setForeground(Color.BLACK);
		}
	}

	/**
	 * The DocumentListener callbacks all route to timeSlotValidateInput.
	 */
	public void changedUpdate(DocumentEvent e) {
		timeSlotValidateInput();
	}

	public void insertUpdate(DocumentEvent e) {
		timeSlotValidateInput();
	}

	public void removeUpdate(DocumentEvent e) {
		timeSlotValidateInput();
	}

    /**
	 * helper method called by spring after all the properties are injected
	 */
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	public RepeaterForm getRepeaterForm() {
		return repeaterForm;
	}

	public void setRepeaterForm(RepeaterForm repeaterForm) {
		this.repeaterForm = repeaterForm;
	}

	public Map<Short, Dot> getDotTable() {
		return dotTable;
	}

	public void setDotTable(Map<Short, Dot> dotTable) {
		this.dotTable = dotTable;
	}

	void recompute() {
		recompute(repeaterTextField.getText());
	}
	/**
	 * Disables the slot button before parsing, so text that is empty or not hex leaves it
	 * disabled. The cast keeps the low 16 bits, matching the Short keys: "A3F0" becomes 0xA3F0 as
	 * a short.
	 */
	void recompute(String dotTextId) {
		timeSlotButton.setEnabled(false);
		try {
			short id = (short) Integer.parseInt(dotTextId, 16);
			recompute(id);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the calculator for free slots; getAllSlots widens the search when the checkbox is
	 * ticked.
	 */
	void recompute(short addr) {

		Vector<Integer> available = new Vector<Integer>();
		short id = addr;
		boolean getAllSlots = (showAllTimeslots.isSelected());
		// Any failure here is swallowed and the old model kept, and an empty result makes
		// setSelectedIndex(0) throw. Both leave available empty, so the button stays disabled.
		try {
			List<Integer> timeslotList = timeSlotCalculator.getAvailableTimeslot(id, true, getAllSlots);
          
          for (int i=0; i<timeslotList.size(); i++) {
			int ts = timeslotList.get(i).intValue();
			available.add(new Integer(ts));
		}
          
			ComboBoxModel timeslotModel = new DefaultComboBoxModel(available);
            timeSlot.setModel(timeslotModel);
			timeSlot.setSelectedIndex(0);
		} catch (Exception x) {
		}
		// Short -1 is what "FFFF" parses to; it skips the dot lookup and leaves the button
		// disabled.
		if (id != -1) {

			Dot repeater = dotTable.get(new Short(id));

			if (repeater != null) {
				// Reverses applyRepeater's packing: config value 3 sets bit 9 and value 1 clears
				// it, so bit 9 gives the combo index. 0x321 restores index 1, sensor 2 and AP 1.
				int channel = repeater.getRfChannel();
				if (channel != -1) {
					configComboBox.setSelectedIndex((channel >> 9) & 1);
					apChannelComboBox.setSelectedIndex(channel & 0xf);
					sensorChannelComboBox.setSelectedIndex((channel >> 4) & 0xf);
				}
			}
			if (available.size() > 0)
				timeSlotButton.setEnabled(true);
		}
	}

	public TimeSlotCalculator getTimeSlotCalculator() {
		return timeSlotCalculator;
	}

	public void setTimeSlotCalculator(TimeSlotCalculator timeSlotCalculator) {
		this.timeSlotCalculator = timeSlotCalculator;
	}

	/**
	 * Needs initialize to have run, since colorCodePanel is created there.
	 */
	public void setAdvancedMode(boolean val) {
		colorCodePanel.setVisible(val);
	}
}
