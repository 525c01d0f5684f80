/*
 * Preference page with sliders for connection timeout, RSSI threshold and LQI threshold, plus an
 * advance-mode check box. The constructor builds and bounds the widgets before initialize lays
 * them out in a two-column grid. refresh copies a Preference into the widgets, and update writes
 * them back, then asks the main form to update its menus.
 */
package com.tellanix.gui.view.preference;

import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;

public class ApplicationPanel extends DetailPanel {

    private JSlider connectTimeout;

    private JSlider rssiThreshold;

    private JSlider lqiThreshold;

    private JCheckBox advance;

    /**
     * Slider bounds; JSlider clamps any value set outside them, so refresh with a stored timeout
     * of 200 shows 125, and a following update writes 125 back.
     */
    private static final int TIMEOUT_MIN = 5;

    private static final int TIMEOUT_MAX = 125;

    private static final int RSSI_MIN = -95;

    private static final int RSSI_MAX = -65;

    private static final int LQI_MIN = 80;

    private static final int LQI_MAX = 100;

    public ApplicationPanel() {
        super();
        connectTimeout = new JSlider(JSlider.HORIZONTAL);
        connectTimeout.setMinimum(TIMEOUT_MIN);
        connectTimeout.setMaximum(TIMEOUT_MAX);
        // Labels start at the minimum and step by the major spacing, giving 5, 20, 35 … 125 for
        // the timeout.
        connectTimeout.setMajorTickSpacing(15);
        connectTimeout.setMinorTickSpacing(1);
        connectTimeout.setPaintLabels(true);
        connectTimeout.setPaintTicks(true);

        rssiThreshold = new JSlider(JSlider.HORIZONTAL);
        rssiThreshold.setMinimum(RSSI_MIN);
        rssiThreshold.setMaximum(RSSI_MAX);
        // (-65 - -95) / 6 = 5, so labels read -95, -90 … -65.
        rssiThreshold.setMajorTickSpacing((RSSI_MAX - RSSI_MIN) / 6);
        rssiThreshold.setMinorTickSpacing(1);
        rssiThreshold.setPaintLabels(true);
        rssiThreshold.setPaintTicks(true);

        lqiThreshold = new JSlider(JSlider.HORIZONTAL);
        lqiThreshold.setMinimum(LQI_MIN);
        lqiThreshold.setMaximum(LQI_MAX);
        // (100 - 80) / 4 = 5, so labels read 80, 85 … 100.
        lqiThreshold.setMajorTickSpacing((LQI_MAX - LQI_MIN) / 4);
        lqiThreshold.setMinorTickSpacing(1);
        lqiThreshold.setPaintLabels(true);
        lqiThreshold.setPaintTicks(true);

        advance = new JCheckBox();
        // initialize runs only after every widget exists, since it adds them to the grid.
        initialize();
    }

    public void initialize() {
        // top left bottom right
        Insets labelInset = new Insets(5, 3, 3, 30);
        Insets valueInset = new Insets(5, 5, 5, 5);

        GridBagConstraints c = new GridBagConstraints();
        // The same constraints object is reused for every add; GridBagLayout copies it each time,
        // so each row resets every field it depends on.
        c.gridwidth = 1; // column
        c.gridheight = 1; // row
        JLabel label = null;
        JComponent text = null;

        label = new JLabel(Messages.getString("ApplicationPanel.0"));

        text = connectTimeout;
        label.setToolTipText(Messages.getString("ApplicationPanel.1"));
        // Labels sit in column 0 with zero horizontal weight, while values sit in column 1 with
        // weight 1 and horizontal fill, so widening the panel widens only the value column.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        // The first row gets a larger top inset than later rows, which use labelInset and
        // valueInset.
        c.insets = new Insets(17, 3, 3, 30);
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(label, c);
        c.gridx++;
        c.weightx = 1;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(15, 5, 5, 5);
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(text, c);

        label = new JLabel(Messages.getString("ApplicationPanel.2"));

        text = rssiThreshold;
        label.setToolTipText(Messages.getString("ApplicationPanel.3"));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(label, c);
        c.gridx++;
        c.weightx = 1;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(text, c);

        label = new JLabel(Messages.getString("ApplicationPanel.4"));

        text = lqiThreshold;
        label.setToolTipText(Messages.getString("ApplicationPanel.5"));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(label, c);
        c.gridx++;
        c.weightx = 1;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(text, c);

        label = new JLabel(Messages.getString("ApplicationPanel.6"));

        text = advance;
        label.setToolTipText(Messages.getString("ApplicationPanel.7"));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        // Only the last row has vertical weight, so extra height goes below it and the rows above
        // stay packed at the top.
        c.weighty = 0.9;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(label, c);
        c.gridx++;
        c.weightx = 1;
        c.weighty = 0.9;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0; // extra added to the minimum width
        c.ipady = 0; // extra added to the minimum height
        add(text, c);
    }

    /**
     * Copies the preference into the widgets, overwriting any unsaved edits.
     */
    public void refresh(Preference preference) {
        connectTimeout.setValue(preference.getConnectTimeout());
        rssiThreshold.setValue(preference.getRssiThreshold());
        lqiThreshold.setValue(preference.getLqiThreshold());
        advance.setSelected(preference.isAdvanceMode());
    }

    /**
     * Each slider value is written in its own try block, so a setter that throws skips only that
     * value. Advance mode is written outside any try, and updateMenus is called last, after every
     * value has been written.
     */
    public void update(Preference preference) {
        try {
            int rssi = rssiThreshold.getValue();
            preference.setRssiThreshold(rssi);
        } catch (Exception e) {
            // do nothing
        }

        try {
            int lqi = lqiThreshold.getValue();
            preference.setLqiThreshold(lqi);
        } catch (Exception e) {
            // do nothing
        }

        try {
            int timeout = connectTimeout.getValue();
            preference.setConnectTimeout(timeout);
        } catch (Exception e) {
            // do nothing
        }

        preference.setAdvanceMode(advance.isSelected());

        Application.getGuiApplication().getMainForm().updateMenus();
    }

}
