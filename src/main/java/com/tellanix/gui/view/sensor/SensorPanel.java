/*
 * Swing panel that collects sensor settings and hands them to SensorForm as numbered commands with
 * one int parameter each. refreshSensorList fills the source side of a dual list with non-repeater
 * sensor IDs from the MainForm dot table. The user moves IDs to the destination side or types hex
 * IDs, and each destination change recomputes the time slot choices, which exist only when one
 * sensor is chosen. Apply validates the ticked settings and sends mode, RF channel, time slot,
 * recalibration, advanced settings and color code commands in that order. The firmware button
 * first checks every selected sensor against the broadcast versions and moves rejected ones back
 * before sending. Spring's afterPropertiesSet calls initialize, which must run before
 * setAdvancedMode.
 */
package com.tellanix.gui.view.sensor;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.DualListBox;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;
import com.tellanix.util.PrintUtil;
import com.tellanix.util.TimeSlotCalculator;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;
import javax.swing.text.MaskFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 *  Sensor Panel collects the commands to be sent to the sensors that are
 *  currently selected in the sensor list.
 */

public class SensorPanel extends DetailPanel implements DocumentListener, InitializingBean {
    private static final Log log = LogFactory.getLog(SensorPanel.class);

    /**
     * Injected through setMainForm and read by the firmware checks; getRfChannel replaces it with
     * the application's current MainForm each time it runs.
     */
    private MainForm mainForm;

    /**
     * Reset selectors for reset(): RESET_KEEP_RF becomes parameter 0 and RESET_TO_DEFAULT
     * parameter 1 of command 4.
     */
    public static final int RESET_TO_DEFAULT = 2;
    public static final int RESET_KEEP_RF = 1;

    /**
     * The order here fixes the value sent: getMode maps indices 0–7 to 0x64–0x6B (100–107) and
     * indices 8–23 to 0x70–0x7F (112–127), so index 8, labelled 112, maps to 0x70.
     */
    private static final String[] MODES = {
        Messages.getString("SensorPanel.0"),
        Messages.getString("SensorPanel.1"),
        "C (Re-ID)",
        "D (XYZ)",
        "E (Version)",
        "F (Gated XYZ)",
        "G (Signature)",
        "H (ATS)",
        "STOPBAR-0 (112)",
        "STOPBAR-1 (113)",
        Messages.getString("SensorPanel.9"),
        Messages.getString("SensorPanel.10"),
        Messages.getString("SensorPanel.11"),
        Messages.getString("SensorPanel.12"),
        Messages.getString("SensorPanel.13"),
        Messages.getString("SensorPanel.14"),
        Messages.getString("SensorPanel.15"),
        Messages.getString("SensorPanel.16"),
        Messages.getString("SensorPanel.17"),
        Messages.getString("SensorPanel.18"),
        Messages.getString("SensorPanel.19"),
        Messages.getString("SensorPanel.20"),
        Messages.getString("SensorPanel.21"),
        Messages.getString("SensorPanel.22")
    };

    /**
     * Each index equals its channel number, so getRfChannel uses the selected index directly as
     * the channel 0–15.
     */
    private static final String[] RFCHANNELS = {
        "0", "1", "2", "3", "4", "5", "6", "7",
        "8", "9", "10", "11", "12", "13", "14", "15"
    };

    /**
     * 31 entries; the selected index 0–30 is sent unchanged as the recalibration parameter.
     */
    private static final String[] CALIBRATION = {
        "0", "1", "2", "3", "4", "5", "6", "7",
        "8", "9", "10", "11", "12", "13", "14", "15",
        "16", "17", "18", "19", "20", "21", "22", "23",
        "24", "25", "26", "27", "28", "29", "30"
    };
    
    /**
     * Three filters; the index 0–2 fills bits 0–1 of the advanced-settings word.
     */
    private static final String[] FILTERS = {
        Messages.getString("SensorPanel.70"),
        Messages.getString("SensorPanel.71"),
        Messages.getString("SensorPanel.72")
    };
    
    /**
     * Four axis choices; the index 0–3 fills bits 2–3 of the advanced-settings word.
     */
    private static final String[] AXES = {
        Messages.getString("SensorPanel.73"),
        Messages.getString("SensorPanel.74"),
        Messages.getString("SensorPanel.75"),
        Messages.getString("SensorPanel.76")
    };

    private JComboBox modes = new JComboBox(MODES);
    private JComboBox rfChannels = new JComboBox(RFCHANNELS);
    /**
     * setAdvancedMode swaps this label's text; the combo box beside it stays hidden until advanced
     * mode is on.
     */
    private JLabel reCalibrationLabel = new JLabel(Messages.getString("SensorPanel.77"));
    private JComboBox reCalibration = new JComboBox(CALIBRATION);

    private JComboBox linearFilter = new JComboBox(FILTERS);
    private JComboBox singleAxis = new JComboBox(AXES);
    private JCheckBox reorderAxes = new JCheckBox();
    
    /**
     * Each do* checkbox opts its setting into the next Apply; unticked settings are neither
     * validated nor sent.
     */
    private JCheckBox doModes = new JCheckBox();
    private JCheckBox doRfChannels = new JCheckBox();
    private JCheckBox doReCalibration = new JCheckBox();
    private JCheckBox doTimeSlot = new JCheckBox();
    private JCheckBox doAdvancedSettings = new JCheckBox();
    private JCheckBox doColorCode = new JCheckBox();
    /**
     * Two-hex-digit mask field built in initialize; its text is read only when doColorCode is
     * ticked.
     */
    private JFormattedTextField colorCode;
    
    /**
     * Starts with an empty model; recomputeTimeslots installs a model of Integer slots when
     * exactly one sensor is in the destination list.
     */
    private JComboBox timeSlot = new JComboBox();
    private JCheckBox showAllTimeslots = new JCheckBox();
    /**
     * Injected through its setter; recomputeTimeslots calls it inside a catch-all block.
     */
    private TimeSlotCalculator timeSlotCalculator;
    
    private JPanel advancedSettingsPanel;
    private JPanel colorCodePanel;
    
    /**
     * Advanced-settings word rebuilt by each applyCommands call: filter in bits 0–1, axis in bits
     * 2–3, reorder flag in bit 4.
     */
    private int state;
    
    /**
     * Chooses the layout in initialize: true builds the dual list for many sensors, false a single
     * sensor-ID field; this class only ever sets it to true.
     */
    private boolean doMultiple=true;
    /**
     * Sensor whose ID fills the single-sensor field; getDot and setDot expose it.
     */
    private Dot dot = null;
    /**
     * Receives every command through sendCommand, so it must be set before any command button is
     * pressed.
     */
    private SensorForm sensorForm;
    /**
     * Held only for its getter and setter; refreshSensorList reads the dot table from the MainForm
     * instead.
     */
    private Map<Short, Dot> dotTable;

    /**
     * @return  Current dot
     */
    public Dot getDot() {
        return dot;
    }

    /**
     * Instantiate SensorPanel.
     */
    public SensorPanel() {
        // Hands an empty Properties object to DetailPanel; the widgets are built later by
        // initialize.
        super( new Properties() );
    }

    private DualListBox sensorDualList = new DualListBox();
    /**
     * Default row count pushed into the dual list by initialize and by setVisibleRowCount.
     */
    private int visibleRowCount = 15;

    private JTextField addSensorTF;
    private JTextField sensorIdTF;
    protected Component frame;

    /**
     * Gets the visibleRowCount attribute of the SensorPanel object
     *
     * @return    The visibleRowCount value
     */
    public int getVisibleRowCount() {
        return visibleRowCount;
    }


    /**
     * Sets the visibleRowCount attribute of the SensorPanel object
     *
     * @param  visibleRowCount 
     */
    public void setVisibleRowCount(int visibleRowCount) {
        // Stored first, so initialize uses the new count when it builds the list.
        this.visibleRowCount = visibleRowCount;
        if (sensorDualList == null) {
            log.error("sensor dual list is null"); //$NON-NLS-1$
            return;
        }
        sensorDualList.setVisibleRowCount(visibleRowCount);
    }


    /**
     * Initialize the Sensor Panel components
     */
    public void initialize() {
        // Reloads the source list while keeping the sensors the user has already picked.
        JButton refreshSensorListButton = new JButton(Messages.getString("SensorPanel.78")); //$NON-NLS-1$
        refreshSensorListButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshSensorList(false);
                }
            });

        // One constraint object is shared by all rows; gridy comes from the running counter y, so
        // rows stack top to bottom in the order they are added.
        GridBagConstraints c = new GridBagConstraints();
        int y = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.weightx = 1.0d;
        c.weighty = 1.0d;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.ipadx = 0;
        JPanel p;

        // Multi-sensor layout: refresh button, dual list and a row for typing a hex ID; the else
        // branch shows one ID field filled from dot.
        if (doMultiple) {
            c.gridy = y++;
            JPanel p1 = new JPanel();
            p1.add(refreshSensorListButton);
            add(p1, c);
         
            p1 = new JPanel();
            c.gridy = y++;
            // c is never reset, so this padding carries over to every later row; only ipadx is
            // raised again for the color code panel.
            c.ipadx = 10;
            c.ipady = 10;

            p1.setLayout(new GridBagLayout());
            if (sensorDualList == null) {
                log.error("sensor dual list is null"); //$NON-NLS-1$
                return;
            }
            sensorDualList.setVisibleRowCount(visibleRowCount);
            p1.add(sensorDualList);
            add(p1, c);
            
            c.gridy = y++;
            p1 = new JPanel();
            addSensorTF = new JTextField(5);
            JLabel label = new JLabel();
            label.setText(Messages.getString("SensorPanel.79")); //$NON-NLS-1$
            p1.add(label);
            p1.add(addSensorTF);
            JButton bt = new JButton(Messages.getString("SensorPanel.80")); //$NON-NLS-1$
            // Adds a typed hex ID straight to the destination list without going through the
            // source list.
            bt.addActionListener(new AddSensorListener());
            bt.setToolTipText(Messages.getString("SensorPanel.81") //$NON-NLS-1$
                + Messages.getString("SensorPanel.82")); //$NON-NLS-1$
            p1.add(bt);
            add(p1, c);
        } else {
            c.gridy = y++;
            p = new JPanel();
            sensorIdTF = new JTextField(5);
            // Filled only when a dot was set before initialize; later setDot calls update the
            // field themselves.
            if (dot != null) {
                sensorIdTF.setText(dot.getDotIdStr());
            }
            JLabel l = new JLabel(Messages.getString("SensorPanel.83")); //$NON-NLS-1$
            p.add(l);
            p.add(sensorIdTF);
            if (dot != null) {
                sensorIdTF.setText(dot.getDotIdStr());
            }
            add(p, c);
        }

        c.gridy = y++;
        p = new JPanel();
        doModes.setToolTipText(Messages.getString("SensorPanel.84")); //$NON-NLS-1$
        p.add(doModes);
        JLabel label = new JLabel();
        label.setText(Messages.getString("SensorPanel.85")); //$NON-NLS-1$
        p.add(label);
        // Index 1 preselects the second mode, sent as 0x65 (101) if doModes is ticked without
        // changing it.
        modes.setSelectedIndex(1);
        p.add(modes);
        add(p, c);

        c.gridy = y++;
        p = new JPanel();
        label = new JLabel();
        label.setText(Messages.getString("SensorPanel.86")); //$NON-NLS-1$
        doTimeSlot.setToolTipText(Messages.getString("SensorPanel.87")); //$NON-NLS-1$
        // Slot controls stay disabled until recomputeTimeslots sees exactly one sensor with
        // available slots.
        doTimeSlot.setEnabled(false);
        timeSlot.setEnabled(false);
        showAllTimeslots.setToolTipText(Messages.getString("SensorPanel.88")); //$NON-NLS-1$
        p.add(doTimeSlot);
        p.add(label);
        p.add(timeSlot);
        p.add(showAllTimeslots);
        // Toggling reruns the slot query with the checkbox state passed as its last argument.
        showAllTimeslots.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recomputeTimeslots();
            }
        });
        add(p, c);

        c.gridy = y++;
        p = new JPanel();
        doRfChannels.setToolTipText(Messages.getString("SensorPanel.89")); //$NON-NLS-1$
        p.add(doRfChannels);
        label = new JLabel();
        label.setText(Messages.getString("SensorPanel.90")); //$NON-NLS-1$
        // Index 1 preselects channel 1.
        rfChannels.setSelectedIndex(1);
        p.add(label);
        p.add(rfChannels);
        add(p, c);

        c.gridy = y++;
        p = new JPanel();
        doReCalibration.setToolTipText(Messages.getString("SensorPanel.91")); //$NON-NLS-1$
        p.add(doReCalibration);
        reCalibration.setSelectedIndex(0);
        p.add(reCalibrationLabel);
        p.add(reCalibration);
        // Hidden until setAdvancedMode(true); doReCalibration stays visible, so recalibration can
        // still be sent with the default index 0.
        reCalibration.setVisible(false);
        add(p, c);
        
        //advanced settings panel
        c.gridy = y++;
        advancedSettingsPanel = new JPanel();
        advancedSettingsPanel.setLayout(new GridBagLayout());
        advancedSettingsPanel.setBorder(new LineBorder(Color.gray, 1));
        // This panel and the color code panel below start hidden; setAdvancedMode shows or hides
        // both together.
        advancedSettingsPanel.setVisible(false);
        GridBagConstraints c2 = new GridBagConstraints();
        
        // Inner grid with its own constraints: checkbox or label in column 0, label or widget in
        // column 1, 5 px below each row.
        c2.insets = new Insets(0, 0, 5, 0);
        c2.gridx = 0;
        c2.gridy = 0;
        doAdvancedSettings.setToolTipText(Messages.getString("SensorPanel.92")); //$NON-NLS-1$
        advancedSettingsPanel.add(doAdvancedSettings, c2);
        c2.gridx = 1;
        c2.gridy = 0;
        label = new JLabel();
        label.setText(Messages.getString("SensorPanel.93")); //$NON-NLS-1$
        advancedSettingsPanel.add(label);
        
        c2.gridx = 0;
        c2.gridy = 1;
        label = new JLabel();
        label.setText(Messages.getString("SensorPanel.94")); //$NON-NLS-1$
        advancedSettingsPanel.add(label, c2);
        
        c2.gridx = 1;
        c2.gridy = 1;
        linearFilter.setSelectedIndex(0);
        advancedSettingsPanel.add(linearFilter, c2);
        
        c2.gridx = 0;
        c2.gridy = 2;
        label = new JLabel();
        label.setText(Messages.getString("SensorPanel.95")); //$NON-NLS-1$
        advancedSettingsPanel.add(label, c2);
        
        c2.gridx = 1;
        c2.gridy = 2;
        singleAxis.setSelectedIndex(0);
        advancedSettingsPanel.add(singleAxis, c2);
        
        c2.gridx = 0;
        c2.gridy = 3;
        label = new JLabel();
        label.setText(Messages.getString("SensorPanel.96")); //$NON-NLS-1$
        advancedSettingsPanel.add(label, c2);
        
        c2.gridx = 1;
        c2.gridy = 3;
        advancedSettingsPanel.add(reorderAxes, c2);
        
        add(advancedSettingsPanel, c);
        
        //Color code panel
        c.gridy = y++;
        colorCodePanel = new JPanel();
        colorCodePanel.setLayout(new GridBagLayout());
        colorCodePanel.setBorder(new LineBorder(Color.gray, 1));
        colorCodePanel.setVisible(false);
        GridBagConstraints c3 = new GridBagConstraints();
        
        c3.insets = new Insets(0, 0, 5, 0);
        c3.gridx = 0;
        c3.gridy = 0;
        doColorCode.setToolTipText(Messages.getString("SensorPanel.131")); //$NON-NLS-1$
        colorCodePanel.add(doColorCode, c3);
        c3.gridx = 1;
        c3.gridy = 0;
        JLabel doColorCodeLabel = new JLabel();
        doColorCodeLabel.setText(Messages.getString("SensorPanel.132"));
        colorCodePanel.add(doColorCodeLabel, c3);
        
        c3.gridx = 0;
        c3.gridy = 1;
        JLabel colorCodeLabel = new JLabel();
        colorCodeLabel.setText(Messages.getString("SensorPanel.133"));
        colorCodePanel.add(colorCodeLabel, c3);
        
        c3.gridx = 1;
        c3.gridy = 1;
        MaskFormatter mf = null;
        try {
            // The mask "HH" takes exactly two hex characters.
            mf = new MaskFormatter("HH");
        } catch(ParseException e) {
            //the mask is fixed and valid
        }
        colorCode = new JFormattedTextField(mf);
        // PERSIST keeps whatever was typed when focus leaves, even an incomplete value, so
        // applyCommands checks the length itself.
        colorCode.setFocusLostBehavior(JFormattedTextField.PERSIST);
        colorCode.setColumns(5);
        colorCodePanel.add(colorCode, c3);
        
        c.weightx = 1.0d;
        c.ipadx = 20;
        add(colorCodePanel, c);

        p = new JPanel();
        JButton applyButton = new JButton(Messages.getString("SensorPanel.97")); //$NON-NLS-1$
        applyButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SensorPanel.this.apply();
                }
            });
        JButton blinkLedButton = new JButton(Messages.getString("SensorPanel.98")); //$NON-NLS-1$
        blinkLedButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SensorPanel.this.blinkLED();
                }
            });
        JButton resetButton = new JButton(Messages.getString("SensorPanel.99")); //$NON-NLS-1$
        resetButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SensorPanel.this.reset(RESET_KEEP_RF);
                }
            });
        JButton hardResetButton = new JButton(Messages.getString("SensorPanel.100")); //$NON-NLS-1$
        hardResetButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SensorPanel.this.reset(RESET_TO_DEFAULT);
                }
            });
        JButton fwDownloadButton = new JButton(Messages.getString("SensorPanel.101")); //$NON-NLS-1$
        fwDownloadButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SensorPanel.this.initiateFirmwareUpdate();
                }
            });

        // Apply, then the LED and reset buttons, then firmware download, each on a row of its own.
        c.gridy = y++;
        p.add(applyButton);
        add(p, c);

        c.gridy = y++;
        p = new JPanel();
        p.add(blinkLedButton);
        p.add(resetButton);
        p.add(hardResetButton);
        add(p, c);

        c.gridy = y++;
        p = new JPanel();
        p.add(fwDownloadButton);
        add(p, c);

        timeSlot.setToolTipText(Messages.getString("SensorPanel.102")); //$NON-NLS-1$
        
        // Only contentsChanged acts: each change the dual list reports reruns the slot computation
        // for the current destination list.
        ListDataListener timeslotWidgetListener = new ListDataListener() {
            public void contentsChanged(ListDataEvent e) {
                recomputeTimeslots();
            }
            public void intervalAdded(ListDataEvent e) { }
            public void intervalRemoved(ListDataEvent e) { }
        };
        // Attached as a ListDataListener through the dual list's addActionListener.
        sensorDualList.addActionListener(timeslotWidgetListener);
    }


    /** {@inheritDoc} */
	public void refresh() {
        // DetailPanel refresh hook: reloads the source list and keeps the destination list.
        refreshSensorList(false);
	}


    /**
     * Refresh sensor list from the current list of sensors from the dot table
     * in the main form
     */
    public void refreshSensorList(boolean clearDestination) {
        // Reads the application's MainForm, not the injected field, and does nothing before that
        // form exists.
        MainForm mf = Application.getGuiApplication().getMainForm();
        if (mf == null) {
            return;
        }
        // This local dot table shadows the dotTable field.
        HashMap<Short, Dot> dotTable = mf.getDotTable();
        TableModel tm = mf.getTableModel();
        if (sensorDualList == null) {
            log.error("sensor dual list is null"); //$NON-NLS-1$
            return;
        }
        // Checked before anything is cleared, so without a table model both lists are left as they
        // were.
        if (tm == null) {
            return;
        }

        // clear the source list and the destination list if requested
        ArrayList<String> sList = new ArrayList<String>();

        sensorDualList.clearSourceListModel();
        if (clearDestination) {
            sensorDualList.clearDestinationListModel();
        }

        for (Dot dot : dotTable.values()) {
            String s = dot.getDotIdStr();

            // Skips sensors already chosen, so no ID shows in both lists, and skips repeaters
            // entirely.
            if (sensorDualList.destinationContains(s) || dot.isRepeater()) {
                continue;
            }

            sList.add(s);
        }

        if (sList.size() > 0) {
            // Sorted as strings before being appended to the emptied source list.
            Collections.sort(sList);
            Object[] sa = sList.toArray();
            sensorDualList.addSourceElements(sa);
        }
        
        // With clearDestination true the destination is now empty, and this disables the slot
        // controls to match.
        recomputeTimeslots();
    }


    /**
     * Validates a typed ID and adds it to the destination list as four lowercase hex digits.
     */
    private class AddSensorListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object sens[] = new Object[1];
            String sensStr = addSensorTF.getText().trim();

            // Accepts 1–4 characters after trimming; longer or empty text is rejected before
            // parsing.
            if ((sensStr.length() > 4) || (sensStr.length() <= 0)) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.105") + sensStr); //$NON-NLS-1$
                return;
            }

            try {
                // Parsed as hex and masked to 16 bits: "1a" becomes 26 and prints as "001a"; "-1"
                // parses to -1, becomes 0xFFFF and prints as "ffff".
                int num = Integer.parseInt(sensStr, 16) & 0xFFFF;
                sens[0] = PrintUtil.printf("%04x", num); //$NON-NLS-1$
            } catch (Exception e1) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.104") + sensStr); //$NON-NLS-1$
                return;
            }
            sensorDualList.addDestinationElements(sens);
        }
    }

    /**
     * Get iterator over list of selected sensors for sending command
     *
     * @return    Iterator 
     */
    public Iterator selectedSensorListIterator() {
        // Returns null when there is no dual list, so callers must check before iterating.
        if (sensorDualList == null) {
            log.error("sensor dual list is null"); //$NON-NLS-1$
            return null;
        }
        return sensorDualList.destinationIterator();
    }


    private void apply() {
        applyCommands();
    }


    /**
     * Mode, channel and slot are all checked before any command is sent, so a failure there sends
     * nothing; advanced-settings and color-code errors are found only after the earlier commands
     * have gone out. sel counts the commands sent.
     */
    private void applyCommands() {
        int sel = 0;
        int mode = -1;
        
        if (isModeSelected()) {
            mode = getMode();
            
            // Modes 100, 102, 103, 105, 106 and 107 (indices 0, 2, 3, 5, 6, 7) need a super user;
            // 101, 104 and the 0x70 range are open to everyone.
            if (((mode == 103) ||
                (mode == 100) ||
                (mode == 102) ||
                (mode == 106) || 
                (mode == 105) || 
                (mode == 107))
                && (!Application.getGuiApplication().getMainForm().isSuperUser())) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.106") + mode); //$NON-NLS-1$
                return;
            }
            
            // Mode 106 (index 6) is refused even for a super user.
            if (mode == 106) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.107")); //$NON-NLS-1$
                return;
            }
        }

        int rf = -1;
        if (isRfChannelSelected()) {
            // -1 means the user declined the channel change in getRfChannel's dialog.
            rf = getRfChannel();
            if (rf < 0) {
                // error message already given
                return;
            }
        }

        int ts = -1;
        if (isTimeSlotSelected()) {
            // the time slot can only be set for a single sensor
            if (doMultiple) {
                // A slot belongs to one sensor, so more than one destination entry blocks the
                // whole Apply.
                int numSensors = getSensorDualList().getDestinationSize();
                if (numSensors > 1) {
                    AlertDialog.showAlertDialog(Messages.getString("SensorPanel.108")); //$NON-NLS-1$
                    return;
                }
            }
            // getTimeSlot reads the Integer chosen from the list built by recomputeTimeslots.
            ts = getTimeSlot();
            if (ts == -1) {
            	AlertDialog.showAlertDialog(Messages.getString("SensorPanel.109") //$NON-NLS-1$
            			+ Messages.getString("SensorPanel.110")); //$NON-NLS-1$
                return;
            }
        }

        if (isModeSelected()) {
            if (mode == -1) {
                log.error("invalid mode"); //$NON-NLS-1$
                return;
            } else {
                sendModeCommand(mode);
                sel++;
            }
        }

        if (isRfChannelSelected()) {
            if (rf == -1) {
                log.error("invalid channel"); //$NON-NLS-1$
                return;
            } else {
                sendRfChannelCommand(rf);
                sel++;
            }
        }

        if (isTimeSlotSelected()) {
            if (ts == -1) {
                log.error("invalid time slot"); //$NON-NLS-1$
                return;
            } else {
                sendTimeSlotCommand(ts);
                sel++;
            }
        }

        // Recalibration has no check of its own; it sends the selected index 0–30.
        if (isReCalibrateSelected()) {
            recalibrate();
            sel++;
        }
        
        int filter = -1;
        int axis = -1;
        boolean reorder = false;
        // Reset on every Apply so bits from an earlier run never carry over.
        state = 0;
        if (isAdvancedSettingsSelected()) {
            
            filter = getLinearFilter();
            // getSelectedIndex gives -1 only when nothing is selected in the combo box.
            if (filter == -1) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.111")); //$NON-NLS-1$
                log.error("invalid linear filter"); //$NON-NLS-1$
                return;
            }
            else {
                // Worked example: filter 2, axis 3 and reorder ticked give 2 | (3 << 2) | (1 << 4)
                // = 2 + 12 + 16 = 30, sent as the parameter of command 8.
                state |= (filter << 0); 
            }
            
            axis = getSingleAxis();
            if (axis == -1) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.112")); //$NON-NLS-1$
                log.error("invalid axis setting"); //$NON-NLS-1$
                return;
            }
            else {
                state |= (axis << 2); 
            }
            
            reorder = isReorderAxesSelected();
            if (reorder) {
                state |= (1 << 4);
            }
            else {
                state |= 0;
            }
            
            sendAdvancedSettingsCommand(state);
            sel++;
            
        }
        
        if (isColorCodeSelected()) {
            // The mask leaves unfilled positions as placeholder spaces; trimming turns a
            // half-filled "A " into "A", which the length check rejects.
            String ccText = colorCode.getText().trim();
            // "00" is refused outright, so the code sent is never zero.
            if (ccText.equals("00")) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.134"));
                return;
            }
            else if (ccText.length() < 2) {
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.135"));
                return;
            }
            
            byte[] colorCodeVal = ccText.getBytes(); //Get the Color Code text entered by the user
            colorCodeVal = HexUtil.toBin(colorCodeVal); //Convert the hex text into bytes
            // & 0xFF turns the first converted byte into an unsigned 0–255 value, so a code above
            // 0x7F is not sent as a negative int.
            sendColorCodeCommand(colorCodeVal[0] & 0xFF);
            sel++;
        }
        
        // sel is 0 here only when no setting checkbox was ticked, since every failure above
        // returns early.
        if (sel == 0) {
            AlertDialog.showAlertDialog(Messages.getString("SensorPanel.113")); //$NON-NLS-1$
            return;
        }
    }


    /**
     * Command codes used by this panel: 3 mode, 6 RF channel, 5 time slot, 8 advanced settings, 10
     * color code, 4 reset, 7 firmware, 2 recalibrate, 1 LED blink.
     */
    private void sendModeCommand(int mode) {
        sendCommand(3, mode);
    }


    private void sendRfChannelCommand(int rf) {
        sendCommand(6, rf);
    }


    private void sendTimeSlotCommand(int ts) {
        sendCommand(5, ts);
    }
    
    private void sendAdvancedSettingsCommand(int state) {
        sendCommand(8, state);
    }
    
    private void sendColorCodeCommand(int cc) {
        sendCommand(10, cc);
    }

    /**
     * Any val other than RESET_TO_DEFAULT, unknown values included, sends parameter 0.
     */
    private void reset(int val) {
        int param = 0;
        if (val == RESET_KEEP_RF) {
            param = 0x0000;
        } else if (val == RESET_TO_DEFAULT) {
            param = 0x0001;
        }
        sendCommand(4, param);
    }

    private void setState(int flags,int startBit){
      byte stateBits = (byte)state;
      stateBits |=(flags << startBit);
      state = stateBits;
    }    
    
   /**
    * Decides whether the destination sensor at index may take the broadcast firmware; returns true
    * to keep it, or false after moving it back to the source list. Checks run in order: hardware
    * version, config ID, then factory ID with software version, and most return as soon as they
    * decide.
    */
   private boolean checkFirmwareCompatibility(short key, int index, String text){
     boolean ret = true;   
     HashMap<Short, byte[]> dotFactoryIds =mainForm.getDotFactoryIds();
     HashMap<Short, Integer> dotHwVersions =mainForm.getDotHwVersions();
     HashMap<Short, Integer> dotConfigIds =mainForm.getDotConfigIds();
    int broadcastConfigId =mainForm.getBroadcastConfigId();
    int broadcastSwVersion =mainForm.getBroadcastSwVersion();
    int broadcastHwVersion =mainForm.getBroadcastHwVersion();
    boolean isNewDotId = false;
    ListModel m = sensorDualList.getDestList().getModel();

    // A known hardware version that differs from a known broadcast one is rejected without a
    // prompt; the Integer is unboxed, so the values compare numerically.
    if((dotHwVersions.containsKey(key)) && (dotHwVersions.get(key) != null) && (broadcastHwVersion > -1)){
       if(dotHwVersions.get(key) !=  broadcastHwVersion){ 
          AlertDialog.showAlertDialog(Messages.getString("SensorPanel.138") + key + Messages.getString("SensorPanel.139")); //$NON-NLS-1$
          clearSelectedSensor(m, index);
          ret = false;
          return ret;
       }
      }
  
      if ((dotConfigIds.containsKey(key)) && (dotConfigIds.get(key) != null)) {
            // Broadcast config ID unknown: the user decides; answer 1 rejects, any other answer
            // keeps the sensor and skips the remaining checks.
            if(broadcastConfigId <= -1){
              int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.126") + text + Messages.getString("SensorPanel.127"));
              if(ans == 1){
                clearSelectedSensor(m, index);
                ret = false;  
              }
              return ret;
            }
            
            
            // A sensor with config 0x08 accepts only a 0x08 broadcast; a mismatch is rejected
            // without a prompt.
            if(dotConfigIds.get(key) == 0x08){
              if(broadcastConfigId != 0x08){
                 AlertDialog.showAlertDialog(Messages.getString("SensorPanel.123") + text);
                 clearSelectedSensor(m, index);
                 ret = false;
                 return ret;
              }
            }
            else{
                // For other sensor configs, a 0x08 broadcast or any differing config ID asks
                // first; only an equal config ID falls through to the factory-ID checks.
                if(broadcastConfigId == 0x08){
                      int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.124") + text + Messages.getString("SensorPanel.125"));
                      if(ans == 1){
                         clearSelectedSensor(m, index);
                         ret = false;
                       }
                       return ret;
                   }
                
                if(broadcastConfigId != dotConfigIds.get(key)){  
                   int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.136") + text + Messages.getString("SensorPanel.137"));
                   if(ans == 1){
                     clearSelectedSensor(m, index);
                     ret = false;
                   }
                   return ret;
                }
            }
          }
          if(dotFactoryIds.containsKey(key) ){
            byte[] currentFactoryId = dotFactoryIds.get(key);
            if( currentFactoryId!= null){         
              // Flags a newer factory ID when byte 0 has a nonzero low nibble or byte 1 is
              // nonzero: {0x12, 0x00} is flagged (0x12 & 0x0F = 2), {0x30, 0x00} is not. Bytes
              // after index 1 never change the result.
              for(int i = 0; i < currentFactoryId.length; i++){
                  if((i == 0) && (( currentFactoryId[i] &0x0F) > 0)){
                    isNewDotId = true;
                    break;
                  }
                  if((i == 1) && (( currentFactoryId[i] &0xFF) > 0)){
                    isNewDotId = true;
                    break;
                  }
              }      
                 
           // With a known version below 0x3E, flagged IDs are rejected and others kept; at exactly
           // 0xFFFF flagged IDs are rejected and others need confirmation; any other known version
           // keeps the sensor.
           if(broadcastSwVersion > -1){
              if(broadcastSwVersion < 0x3E){
                if(isNewDotId){
                  //firmware does not support this dot
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.128") + text);
                clearSelectedSensor(m, index);
                ret = false;
                }
              }
              else if(broadcastSwVersion == 0xFFFF){
                if(isNewDotId){
                   //firmware does not support this dot
                	AlertDialog.showAlertDialog(Messages.getString("SensorPanel.128") + text);
                  clearSelectedSensor(m, index);
                  ret = false;  
                  return ret;
                }
                int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.129") + text + Messages.getString("SensorPanel.130"));
                if(ans == 1){
                  clearSelectedSensor(m, index);
                  ret = false;
                }
              }  
            }
              else{ 
            	  // Unknown broadcast software version: the user confirms each sensor, and answer
            	  // 1 rejects it.
            	  int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.129") + text + Messages.getString("SensorPanel.130"));
                if(ans == 1){
                  clearSelectedSensor(m, index);
                  ret = false;
                  return ret;
                }
                  
              }
            }
          }

      return ret;   
     }
  
     /**
      * Moves one entry back: it is copied into the source list first, then removed from the
      * destination model, so index now points at the next entry.
      */
     private void clearSelectedSensor(ListModel m, int index){
        Object tmp[] = new Object[1];
        tmp[0] = m.getElementAt(index);
        sensorDualList.addSourceElements(tmp);
        sensorDualList.getDestListModel().removeElement(m.getElementAt(index));
     }
     
     /**
      * Empties the destination list into the source list; i stays 0 because each removal moves the
      * next entry to index 0.
      */
     private void clearSelectedList(ListModel m){
        for(int i =0; i < m.getSize(); ){
           Object tmp[] = new Object[1];
           tmp[0] = m.getElementAt(i);
           sensorDualList.addSourceElements(tmp);
           sensorDualList.getDestListModel().removeElement(m.getElementAt(i));
        }
        
     }
     
    /**
     * Runs the pre-update checks over the whole destination list and may empty it before the
     * firmware command is sent.
     */
    private void checkDotVersion(){
       JList l = sensorDualList.getDestList();
       if(l != null){
         ListModel m = l.getModel();
         int dotId = -1;
         if(m != null){
           // Without discovery and with no factory IDs known, the per-sensor checks are skipped;
           // the user may clear the list (answer 1), and the method returns either way.
           if(!mainForm.getDiscoverFlag() && (mainForm.getDotFactoryIds().isEmpty())){
              int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.118") + Messages.getString("SensorPanel.119")); 
              if(ans == 1)  
                clearSelectedList(m);
               
              return;
           }
           
            // Broadcast hardware version 0x0201 rejects every selected sensor; an unknown version
            // asks once for the whole list.
            if(mainForm.getBroadcastHwVersion() > -1){
              if(mainForm.getBroadcastHwVersion() == 0x0201){
                AlertDialog.showAlertDialog(Messages.getString("SensorPanel.120"));
                clearSelectedList(m);
                return;
              }
            }
            else{
              int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.121") + Messages.getString("SensorPanel.122"));
              if(ans == 1){
                clearSelectedList(m);
                return;
              }
            }
             int i = 0;
             // i advances only when a sensor is kept, and the loop ends when i reaches the
             // shrinking size: with three entries and the second rejected, checks run at i = 0, 1,
             // 1 and the loop ends at i = 2 = size.
             do{
                    if(m.getSize() <= 0){
                      return;
                    }
                    String text = (String)m.getElementAt(i);
                    // Entries must be hex text; anything else throws NumberFormatException out of
                    // this method.
                    dotId = Integer.parseInt(text, 16);
                    //rejected sensors are removed from the list, so the index stays
                    if(checkFirmwareCompatibility((short)dotId, i, text)){
                      i++;
                    }
                  } while(i != m.getSize());
           
        }
      } 
    }

    private void initiateFirmwareUpdate() {
        checkDotVersion();
        // Command 7 with parameter 2 is sent after checkDotVersion whatever it removed.
        sendCommand(7, 2);
    }


    private void recalibrate() {
        sendCommand(2, getReCalibration());
    }


    private void blinkLED() {
        // Command 1 always carries the fixed parameter 0x1234.
        sendCommand(1, 0x1234);
    }


    private void sendCommand(int command, int param) {
        sensorForm.sendCommand(command, param);
    }


    /** {@inheritDoc} */
    public boolean update() {
        // This panel never stores settings through update; it always reports false.
        return false;
    }


    /**
     * Is mode selected for sending by user?
     *
     * @return  Mode selected or not
     */
    public boolean isModeSelected() {
        return doModes.isSelected();
    }


    /**
     * Gets the mode to which user wishes to override
     *
     * @return   Mode value
     */
    public int getMode() {
        // Worked example: index 3 gives 3 + 0x64 = 0x67 (103); index 9 gives 9 - 8 + 0x70 = 0x71
        // (113). With nothing selected, -1 maps to 0x63 (99).
        int mode = modes.getSelectedIndex();
        if (mode >= 8) {
        	mode -= 8;
        	mode += 0x70;
        } else {
        	mode += 0x64;
        }
        return mode;
    }
    
    /**
     * Inverse of getMode: 0x71 gives index 9 and 0x66 gives index 2; values below 0x64 or above
     * 0x7F index outside MODES and throw ArrayIndexOutOfBoundsException.
     */
    public String getModeName(int val) {
    	if (val >= 0x70) {
    		val -= 0x70;
    		val += 8;
    	} else {
    		val -= 0x64;
    	}
    	return MODES[val];
    }



    /**
     * Is reorder axes checkbox selected by user?
     *
     * @return  boolean
     */
    public boolean isReorderAxesSelected() {
        return reorderAxes.isSelected();
    }
    

    /**
     * Is RF Channel selected for sending by user?
     *
     * @return  RF Channel selected or not
     */
    public boolean isRfChannelSelected() {
        return doRfChannels.isSelected();
    }


    /**
     * Gets the RF Channel to which user wishes to override Channel value.
     * If the selected channel differs from the AP channel, the user is asked
     * to confirm it.
     *
     * @return   Channel value gleaned from the selection list, or -1 if not confirmed
     */
    public int getRfChannel() {
        int rfchan = rfChannels.getSelectedIndex();

        // Replaces the mainForm field from the application on every call.
        mainForm = Application.getGuiApplication().getMainForm();
        int apRfChan = -1;

        if (mainForm != null) {
            apRfChan = mainForm.getApRfChannel();
        }

        // ask for confirmation when the channel differs from the AP channel
        if ((apRfChan >= 0) && (rfchan != apRfChan)) {
            int ans = AlertDialog.yesOrNoDialog(Messages.getString("SensorPanel.114") + apRfChan + Messages.getString("SensorPanel.115") + rfchan); //$NON-NLS-1$
            // Answer 0 confirms: with the AP on 3 and channel 5 chosen, answer 0 returns 5 and any
            // other answer returns -1. An unknown AP channel (-1) or a matching channel skips the
            // dialog.
            if (ans == 0) {
                return rfchan;
            }
            return -1;
        }

        return rfchan;
    }


    /**
     * Gets the reCalibration setting selected
     *
     * @return   int valus of calibration range
     */
    public int getReCalibration() {
        return reCalibration.getSelectedIndex();
    }
    
    /**
     * Gets the linear filter setting selected
     *
     * @return   int value of filter
     */
    public int getLinearFilter() {
        return linearFilter.getSelectedIndex();
    }
    
    /**
     * Gets the axis setting selected
     *
     * @return   int value of axis
     */
    public int getSingleAxis() {
        return singleAxis.getSelectedIndex();
    }


    /**
     * Is recalibrate selected by user?
     *
     * @return  Recalibrate selected or not
     */
    public boolean isReCalibrateSelected() {
        return doReCalibration.isSelected();
    }
    /**
     * The checkbox can only stay ticked while recomputeTimeslots finds one sensor with slots;
     * otherwise it unticks and disables it.
     */
    public boolean isTimeSlotSelected() {
        return doTimeSlot.isSelected();
    }
    /**
     * Expects the model to hold Integers, as the models built by recomputeTimeslots do; the
     * initial empty model has no selected item.
     */
    public int getTimeSlot() {
        Object ret = timeSlot.getSelectedItem();
        return ((Integer)ret).intValue();
    }
    /**
     * Colors the slot text red when the combo box's isValid() is false, black otherwise.
     */
    private void timeSlotValidateInput() {
        if (!timeSlot.isValid()) {
            timeSlot.setForeground(Color.RED);
        } else {
            timeSlot.setForeground(Color.BLACK);
        }
    }
    
    /**
     * Is advanced settings selected by user?
     *
     * @return  advanced settings selected or not
     */
    public boolean isAdvancedSettingsSelected() {
        return doAdvancedSettings.isSelected();
    }
    
    /**
     * Is color code selected by user?
     *
     * @return  color code selected or not
     */
    public boolean isColorCodeSelected() {
        return doColorCode.isSelected();
    }


    /** {@inheritDoc} */
    public void changedUpdate(DocumentEvent e) {
        // Each document event reruns the slot coloring.
        timeSlotValidateInput();
    }


    /** {@inheritDoc} */
    public void insertUpdate(DocumentEvent e) {
        timeSlotValidateInput();
    }


    /** {@inheritDoc} */
    public void removeUpdate(DocumentEvent e) {
        timeSlotValidateInput();
    }


    /**
     * Gets the sensorDualList attribute of the SensorPanel object
     *
     * @return    The sensorDualList value
     */
    public DualListBox getSensorDualList() {
        return sensorDualList;
    }


    /**
     * Sets the dot attribute of the SensorPanel object
     *
     * @param  dot 
     */
    public void setDot(Dot dot) {
        // Also updates the single-sensor field once initialize has built it; in the multi-sensor
        // layout sensorIdTF stays null and only the field changes.
        this.dot = dot;
        if (dot != null && sensorIdTF != null) {
            sensorIdTF.setText(dot.getDotIdStr());
        }
    }
    
    //Sets the visibility of advanced settings, re-calibration and color code panels
    public void setAdvancedMode(boolean val) {  
        // Must run after initialize, which creates both panels.
        advancedSettingsPanel.setVisible(val);
        reCalibration.setVisible(val);
        if(val)
            reCalibrationLabel.setText(Messages.getString("SensorPanel.116"));
        else
            reCalibrationLabel.setText(Messages.getString("SensorPanel.117"));
        
        colorCodePanel.setVisible(val);
    }

    /**
     * @return  Returns the sensorForm.
     */
    public SensorForm getSensorForm() {
        return sensorForm;
    }


    /**
     * @param  sensorForm  The sensorForm to set.
     */
    public void setSensorForm(SensorForm sensorForm) {
        this.sensorForm = sensorForm;
    }


    /**
     * @return  Returns the dotTable.
     */
    public Map<Short, Dot> getDotTable() {
        return dotTable;
    }


    /**
     * @param  dotTable  The dotTable to set.
     */
    public void setDotTable(Map<Short, Dot> dotTable) {
        this.dotTable = dotTable;
    }


    /**
     * @return  mainForm
     */
    public MainForm getMainForm() {
        return mainForm;
    }


    /**
     * @param  mainForm  The mainForm to set.
     */
    public void setMainForm(MainForm mainForm) {
        this.mainForm = mainForm;
    }
    
    public void afterPropertiesSet() throws Exception {
		// Spring calls this once all properties are set, so the UI is built after setters such as
		// setTimeSlotCalculator and setSensorForm have run.
		initialize();
		
	}
    
    public TimeSlotCalculator getTimeSlotCalculator() {
        return timeSlotCalculator;
    }

    

    public void setTimeSlotCalculator(TimeSlotCalculator timeSlotCalculator) {
        this.timeSlotCalculator = timeSlotCalculator;
    }

    /**
     * Rebuilds the slot list for the single destination sensor, then enables or disables the slot
     * controls to match.
     */
    void recomputeTimeslots() {
        JList l = sensorDualList.getDestList();

        Vector<Integer> available = new Vector<Integer>();
        int id = -1;
        try {
            boolean getAllSlots = showAllTimeslots.isSelected();
	        if (l != null) {
	            ListModel m = l.getModel();
	            if (m != null) {
		            // Only a destination list of exactly one sensor gets slots; otherwise id stays
		            // -1 and the controls are disabled below.
		            if (m.getSize() == 1) {
		                String text = (String) m.getElementAt(0);
		                
		                // Entries are hex text: "001a" gives id 26, narrowed to short for the
		                // calculator.
		                id = Integer.parseInt(text, 16);
		                
		                List<Integer> timeslotList = timeSlotCalculator.getAvailableTimeslot((short)id, false, getAllSlots);
		            	for(int ts: timeslotList) {
		                    available.add(ts);
		                }	            	
	
		            	ComboBoxModel timeslotModel = new DefaultComboBoxModel(available);
		            	timeSlot.setModel(timeslotModel);
		            	// With an empty slot list this throws, and the catch below lets the enable
		            	// logic still run.
		            	timeSlot.setSelectedIndex(0);
		            }
	            }
	        }
        } catch(Exception x) {
        }
        
        // id is set before the calculator call, so a failed query still enables the combo box and
        // show-all toggle here, while the size check below unticks and disables doTimeSlot.
        if (id != -1) {
            doTimeSlot.setEnabled(true);
        	timeSlot.setEnabled(true);
            showAllTimeslots.setEnabled(true);
        } else {
            doTimeSlot.setSelected(false);
            doTimeSlot.setEnabled(false);
        	timeSlot.setEnabled(false);
            showAllTimeslots.setEnabled(false);
        }
        // With no slots, the combo box and show-all toggle remain usable, but no slot can be
        // ticked for sending.
        if (available.size() == 0) {
            doTimeSlot.setSelected(false);
            doTimeSlot.setEnabled(false);
        }
    }
}
