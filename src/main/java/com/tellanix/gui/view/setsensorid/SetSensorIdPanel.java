/*
 * Lets the user pick a detected sensor from a list and request a new four-digit hex dot id for it.
 * refreshSensorList fills the list from the main form's map of dot ids to factory ids, with one
 * "XXXX : factory id" entry per sensor. The set button checks the typed id and asks for
 * confirmation if a dot already uses it. apply then parses the selected entry's factory id and
 * passes it as two short values, with command code 0x09, to the SetSensorIdForm. apply calls
 * sendCommand on the form given to setSetSensorIdForm, so that setter has to run first.
 */
package com.tellanix.gui.view.setsensorid;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.springframework.beans.factory.InitializingBean;

public class SetSensorIdPanel extends DetailPanel implements DocumentListener,
        InitializingBean {

    /**
     * Single-selection list whose entries are the Strings built by refreshSensorList; apply reads
     * the selected one.
     */
    private JList sensorList;

    private DefaultListModel sensorListModel;

    private JTextField newIdTf;

    private SetSensorIdForm setSensorIdForm;

    /**
     * Text of the id field as last read by apply, returned by getNewSensorId. It is stored before
     * the selection check, so it is updated even when apply stops early.
     */
    private String dotNewId;

    private ArrayList<byte[]> dFId = new ArrayList<byte[]>();

    public SetSensorIdPanel() {
        // The panel starts with empty Properties and builds its widgets at once, so the list and
        // the field exist before any button can be pressed.
        super(new Properties());
        initialize();
    }

    @Override
    public void initialize() {
        GridBagConstraints c = new GridBagConstraints();

        int y = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.ipadx = 0;
        JPanel p = new JPanel();

        JButton refreshSensorListButton = new JButton(
                Messages.getString("SetSensorIdPanel.0"));
        refreshSensorListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshSensorList();

            }
        });
        c.gridy++;
        p.add(refreshSensorListButton);
        this.add(p, c);
        p = new JPanel();
        p.setLayout(new GridBagLayout());
        sensorListModel = new DefaultListModel();
        sensorList = new JList(sensorListModel);
        sensorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(sensorList);
        sensorList.setVisibleRowCount(5);
        scrollPane.setPreferredSize(new Dimension(300, 100));

        c.gridy = y++;
        c.weighty = 0.0;
        p.add(scrollPane);
        this.add(p, c);
        p = new JPanel();

        // Sized for four characters, matching the exactly-four-digit hex id that the set button
        // requires.
        newIdTf = new JTextField(4);

        c.gridy = y++;
        JLabel label = new JLabel();
        label.setText(Messages.getString("SetSensorIdPanel.1")); //$NON-NLS-1$
        p.add(label);
        p.add(newIdTf);
        JButton bt = new JButton(Messages.getString("SetSensorIdPanel.2")); //$NON-NLS-1$
        bt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String newIdStr = newIdTf.getText();
                int newId;
                // Only exactly four characters are accepted, and they are then parsed as hex.
                // "00A1" gives 161. "12G4" passes the length check but fails parsing and shows the
                // same alert.
                if (newIdStr.length() != 4) {
                    AlertDialog.showAlertDialog(Messages
                            .getString("SetSensorIdPanel.7")); //$NON-NLS-1$
                } else {
                    try {
                        newId = Integer.parseInt(newIdStr, 16);
                    } catch (NumberFormatException numberException) {
                        AlertDialog.showAlertDialog(Messages
                                .getString("SetSensorIdPanel.7")); //$NON-NLS-1$
                        return;
                    }

                    HashMap<Short, Dot> dotTable = Application
                            .getGuiApplication().getMainForm().getDotTable();
                    // The id is narrowed to short to match the dot table's keys. If a dot already
                    // has that id, the user must confirm, and only a dialog result of 0 goes on to
                    // apply.
                    if (dotTable.containsKey((short) newId)) {
                        System.out.println(newId);
                        int ans = AlertDialog
                                .yesOrNoDialog(Messages
                                        .getString("SetSensorIdPanel.5") + newIdStr + " " + Messages.getString("SetSensorIdPanel.6")); //$NON-NLS-1$ //$NON-NLS-2$
                        if (ans == 0) {
                            apply();
                        }
                    } else {
                        apply();
                    }
                }
            }
        });
        bt.setToolTipText(Messages.getString("SetSensorIdPanel.3")); //$NON-NLS-1$
        c.gridy = y++;
        c.weighty = 0.0;
        p.add(bt);
        this.add(p, c);

    }

    @Override
    public void refresh() {
    }

    public void apply() {
        dotNewId = newIdTf.getText();
        // If nothing is selected, the user is alerted and no command is sent.
        String factoryIdStr = (String) sensorList.getSelectedValue();
        if (factoryIdStr == null) {
            AlertDialog.showAlertDialog(Messages.getString("SetSensorIdPanel.8")); //$NON-NLS-1$
            return;
        }
        factoryIdStr = factoryIdStr.toUpperCase();
        // skip the "XXXX : " dot id prefix of the list entry
        factoryIdStr = factoryIdStr.substring(7);
        Integer factoryId = Integer.parseInt(factoryIdStr, 16);
        // What is left after the prefix is seven hex digits, so it fits in an int. For example,
        // "1234567" is 0x1234567: the bits above 16, masked to 12 bits, give parameter 0x123, and
        // the low 16 bits give commandExtra 0x4567.
        int parameter = 0xFFF & (factoryId.intValue() >> 16);
        int commandExtra = 0xFFFF & factoryId.intValue();
        setSensorIdForm.sendCommand(0x09, (short) parameter, (short) commandExtra);
    }

    public void refreshSensorList() {
        // Without a main form this returns before clearing, so the old entries stay in the list.
        MainForm mainForm = Application.getGuiApplication().getMainForm();
        if (mainForm == null) {
            return;
        }

        sensorListModel.clear();
        // The first entry is a fixed message text, not a sensor, so sensor entries start at index
        // 1.
        sensorListModel.addElement(Messages.getString("SetSensorIdPanel.4")); //$NON-NLS-1$
        HashMap<Short, byte[]> dotFactoryIds = mainForm.getDotFactoryIds();
        for (Iterator<Short> iter = dotFactoryIds.keySet().iterator(); iter
                .hasNext();) {
            Short dotId = iter.next();
            // Dots with no recorded factory id are left out of the list.
            if (dotFactoryIds.get(dotId) == null) {
                continue;
            }
            byte[] bytes = dotFactoryIds.get(dotId);
            String str = "";
            // Only the low nibble of byte 0 is kept, followed by bytes 1 to 3 as two digits each,
            // giving seven hex digits. For example, bytes 0x31 0x23 0x45 0x67 become "1234567".
            // Each array needs at least four bytes.
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    str += String.format("%1X", bytes[j] & 0x0f);
                } else {
                    str += String.format("%02X", bytes[j]);
                }
            }
            dFId.add(bytes);
            // The dot id is written as four hex digits plus " : ", which is the seven-character
            // prefix that apply strips with substring(7).
            sensorListModel.addElement(String.format("%04X", dotId) + " : "
                    + str);
        }
    }

    public JList getSensorList() {
        return sensorList;
    }

    public String getNewSensorId() {
        return dotNewId;
    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
    }

    /**
     * The DocumentListener callbacks are empty, and the panel does not register itself on any
     * document here.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
    }

    public SetSensorIdForm getSetSensorIdForm() {
        return setSensorIdForm;
    }

    public void setSetSensorIdForm(SetSensorIdForm setSensorIdForm) {
        this.setSensorIdForm = setSensorIdForm;
    }
}
