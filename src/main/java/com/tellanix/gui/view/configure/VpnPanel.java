/*
 * Builds a two-column form for VPN settings (host, mode, user, password and a pppmon host) and
 * moves their values between the widgets and the properties held by DetailPanel. The constructor
 * hands the properties to the superclass before laying out the widgets, so the properties are set
 * before initialize runs. refresh copies stored values into the widgets, and update writes the
 * edited values back: it stores values that are present and removes keys whose text normalizes to
 * null. The mode combo depends on VpnMode.NAMES being in the same order as each mode's value,
 * because the selected index is used as that value.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.view.configure.models.VpnMode;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VpnPanel extends DetailPanel
{
    private JTextField host = new JTextField(15);
    /**
     * Entries come from VpnMode.NAMES, so index 0 is PPTP and index 1 is PPIP, matching each
     * mode's getValue.
     */
    private JComboBox vpnMode = new JComboBox(VpnMode.NAMES);
    private JTextField user = new JTextField(15);
    private JTextField pass = new JTextField(15);
    /**
     * This initial address shows only until refresh runs, which replaces it with the stored
     * pppmonhost value.
     */
    private JTextField pppmonHost = new JTextField("192.168.2.254");

    public VpnPanel(Properties props)
    {
        super(props);
        initialize();
    }

    public void initialize()
    {
        // Label cells get 4 more pixels of top inset than value cells (9 versus 5), which moves
        // each label down beside its field.
        Insets labelInset = new Insets(9, 3, 3, 30);
        Insets valueInset = new Insets(5, 5, 5, 5);
        // One constraints object is reused for every cell, so each add sets every field it depends
        // on again; a value left from the previous cell would otherwise carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;

        JLabel hostLabel = new JLabel(Messages.getString("VpnPanel.1")); //$NON-NLS-1$
        JComponent hostComponent = host;
        hostLabel.setToolTipText(Messages.getString("VpnPanel.2") + Messages.getString("VpnPanel.3") + Messages.getString("VpnPanel.4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        // The first row gets extra top space (17 and 15 instead of 9 and 5), which separates it
        // from the panel's top edge.
        c.insets = new Insets(17, 3, 3, 30);
        c.ipadx = 0;
        c.ipady = 0;
        add(hostLabel, c);

        c.gridx++;
        // Only the value column takes horizontal weight, so extra width widens the fields while
        // the labels keep their preferred size.
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(15, 5, 5, 5);
        c.ipadx = 0;
        c.ipady = 0;
        add(hostComponent, c);

        JLabel vpnModeLabel = new JLabel(Messages.getString("VpnPanel.5")); //$NON-NLS-1$
        JComponent vpnModeComponent = vpnMode;
        vpnModeLabel.setToolTipText(Messages.getString("VpnPanel.6") + Messages.getString("VpnPanel.7"));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(vpnModeLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(vpnModeComponent, c);

        JLabel userLabel = new JLabel(Messages.getString("VpnPanel.8")); //$NON-NLS-1$
        JComponent userComponent = user;
        userLabel.setToolTipText(Messages.getString("VpnPanel.9"));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(userLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(userComponent, c);

        JLabel passLabel = new JLabel(Messages.getString("VpnPanel.10")); //$NON-NLS-1$
        JComponent passComponent = pass;
        passLabel.setToolTipText(Messages.getString("VpnPanel.11")); //$NON-NLS-1$
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(passLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(passComponent, c);

        JLabel pppmonHostLabel = new JLabel(Messages.getString("VpnPanel.12")); //$NON-NLS-1$
        JComponent pppmonHostComponent = pppmonHost;
        pppmonHostLabel.setToolTipText(Messages.getString("VpnPanel.13") + Messages.getString("VpnPanel.14") + Messages.getString("VpnPanel.15") + Messages.getString("VpnPanel.16") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            + Messages.getString("VpnPanel.17"));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        // This row takes nearly all spare vertical weight, and with north anchoring the rows above
        // stay packed at the top while empty space gathers around this last field row.
        c.weighty = .9;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(pppmonHostLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.weighty = .9;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(pppmonHostComponent, c);

        // An empty 12 by 12 label fills a final row, leaving a small margin below the last field.
        JLabel spacerLabel = new JLabel();
        spacerLabel.setPreferredSize(new Dimension(12, 12));
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(spacerLabel, c);
    }// void initialize();

    public void refresh()
    {
        // A missing key yields null, which is passed straight to setText.
        String value = properties.getProperty("snaps");
        host.setText(value);

        value = properties.getProperty("vpnuser");
        user.setText(value);

        value = properties.getProperty("vpnpass");
        pass.setText(value);

        value = properties.getProperty("pppmonhost");
        pppmonHost.setText(value);

        value = properties.getProperty("vpnmode");
        // A missing vpnmode key means PPTP, and an unrecognised name also ends at PPTP through
        // findByName's fallback; for example, "xyz" selects index 0.
        VpnMode mode = VpnMode.PPTP;
        if (value != null) {
            mode = VpnMode.findByName(value);
        }
        // The mode's value is also its combo index.
        vpnMode.setSelectedIndex(mode.getValue());
    }// void refresh();

    public boolean update()
    {
        // Nothing below sets ret to false, so update reports success for any input.
        boolean ret = true;

        // Each text field follows the same pattern: a non-null normalized value is stored under
        // its key, and a null one removes the key, so an earlier value does not remain.
        String value = getNormalizedText(host.getText());
        if (value != null) {
            properties.put("snaps", value);
        }
        if (value == null) {
            properties.remove("snaps");
        }

        value = getNormalizedText(user.getText());
        if (value != null) {
            properties.put("vpnuser", value);
        }
        else {
            properties.remove("vpnuser");
        }

        value = getNormalizedText(pass.getText());
        if (value != null) {
            properties.put("vpnpass", value);
        }
        else {
            properties.remove("vpnpass");
        }

        int idx = vpnMode.getSelectedIndex();
        // The index is mapped back to a mode; -1, meaning no selection, falls back to PPTP.
        VpnMode mode = VpnMode.findByValue(idx);
        // Selecting index 1 leaves vpnmode=ppip, while index 0 leaves no vpnmode key after the
        // removal below.
        properties.put("vpnmode", mode.toString());
        // PPTP is the default mode and is not stored
        if (mode == VpnMode.PPTP) {
            properties.remove("vpnmode");
        }

        value = getNormalizedText(pppmonHost.getText());
        if (value != null) {
            value.trim();
            // A zero-length value is treated like null, so the pppmonhost key is removed.
            if (value.length() == 0) {
                value = null;
            }
        }
        if (value != null) {
            properties.put("pppmonhost", value);
        }
        if (value == null) {
            properties.remove("pppmonhost");
        }

        return ret;
    }// boolean update();

}
