/*
 * Builds a grid of labeled controls for advanced system settings and moves their values between a
 * positional list of raw values, a shared SystemModel and the screen. initialize lays out the rows
 * and must run before refresh or update, since both use labels it creates. refresh reads list
 * entries into the checkboxes and text fields, then writes the checkbox states into the model.
 * update checks the latency and color code text, stores them and the checkbox states in the model,
 * and throws GuiException on bad input. The fixed latency value also decides whether the
 * externally supplied extraLatencyRef combo box is enabled.
 */
package com.tellanix.gui.view.system;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;
import com.tellanix.util.PrintUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.springframework.beans.factory.InitializingBean;

public class AdvancedPanel extends DetailPanel implements InitializingBean {
 
    /**
     * Each checkbox mirrors one boolean flag of the SystemModel, and both refresh and update copy
     * all six into the model after handling the text fields.
     */
    private JCheckBox retransmitRssi = new JCheckBox();
    private JCheckBox packetRewrite = new JCheckBox();
    private JCheckBox highSensitivity = new JCheckBox();
    private JCheckBox masterMode = new JCheckBox();
    private JCheckBox expectAck = new JCheckBox();
    private JCheckBox ccReversePolarity = new JCheckBox();
    /**
     * Fixed latency as plain text: 0 to 15000 is accepted, and an empty field counts as 0.
     */
    private JTextField ccFixedLatency = new JTextField();
    private JLabel ccFixedLatencyLabel;
    private JLabel colorCodeLabel;
    /**
     * Created in initialize as a JFormattedTextField with a two-character hex mask, so it is null
     * until then.
     */
    private JTextField colorCode;
    /**
     * Supplied from outside through setExtraLatencyRef, and enabled only while the fixed latency
     * is 0.
     */
    private JComboBox extraLatencyRef;

    /**
     * This field is separate from DetailPanel's systemForm of the same name, which is the one
     * setErrorText uses.
     */
    private SystemForm systemForm;
    
    public void initialize() {

        // Checks the latency text each time the field loses focus, without touching the model. A
        // value in 0..15000 (empty counts as 0) enables the combo box only for 0. Anything else
        // turns the label red and leaves the combo box as it was. For example, "200" disables the
        // combo box, while "20000" or "abc" marks the label red.
        FocusListener listener = new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
                String text = ccFixedLatency.getText();
                // -1 marks invalid input and stays -1 when parsing throws.
                int val = -1;
                ccFixedLatencyLabel.setForeground(Color.BLACK);
                if (text != null && text.trim().length() > 0) {
                    try {
                        val = Integer.parseInt(text);
                        if (val < 0 || val > 15000)
                            val = -1;
                    } catch (Exception x) {
                        // Do nothing
                    }
                } else {
                    val = 0; // No need for fixed latency
                }
                if (val >= 0) {
                    extraLatencyRef.setEnabled(val == 0);
                } else {
                    ccFixedLatencyLabel.setForeground(Color.RED);
                }
            }
        };
        ccFixedLatency.addFocusListener(listener);

        // Every row after the first uses these insets; the first row sets larger top insets of its
        // own (17 and 15).
        Insets labelInset = new Insets(5, 3, 3, 30);
        Insets valueInset = new Insets(5, 5, 5, 5);

        // One constraints object is reused for every row. The label goes in column 0 with no
        // stretch, the control goes in column 1 with horizontal fill and weightx 1.0, and gridy
        // then moves down one.
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;

        JLabel label = new JLabel(Messages.getString("SystemAdvancedPanel.0")); 
        JComponent text = retransmitRssi;

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE; 
        c.insets = new Insets(17, 3, 3, 30);
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.insets = new Insets(15, 5, 5, 5);
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        label = new JLabel(Messages.getString("SystemAdvancedPanel.1")); 
        text = packetRewrite;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE; 
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        label = new JLabel(Messages.getString("SystemAdvancedPanel.2")); 
        text = masterMode;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE; 
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        label = new JLabel(Messages.getString("SystemAdvancedPanel.3")); 
        text = expectAck;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE; 
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        label = new JLabel(Messages.getString("SystemAdvancedPanel.4")); 
        text = highSensitivity;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE; 
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        // Kept in a field so the focus listener, refresh and update can recolor it.
        ccFixedLatencyLabel = new JLabel(Messages.getString("SystemAdvancedPanel.5"));
        label = ccFixedLatencyLabel;
        text = ccFixedLatency;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        label = new JLabel(Messages.getString("SystemAdvancedPanel.6")); 
        text = ccReversePolarity;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE; 
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);

        colorCodeLabel = new JLabel(Messages.getString("SystemAdvancedPanel.7")); 
        
        // The "HH" mask lets the field take two hexadecimal characters; if the mask fails to
        // parse, mf stays null and the field is built without it.
        MaskFormatter mf = null;
		try {
			mf = new MaskFormatter("HH");
		} catch (ParseException e) {
		}
        
		colorCode = new JFormattedTextField(mf);
        
        label = colorCodeLabel;
        text = colorCode;

        c.gridx = 0;
        c.gridy = c.gridy + 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor =  GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE; 
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(label, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        // The last row takes the vertical weight, so extra height goes below the controls instead
        // of spreading the rows apart.
        c.weighty = 0.9;
        c.anchor =  GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(text, c);
        
        // for support of expectack, need to check for superuser privilege
        Application app = Application.getGuiApplication();
        // Expect-ack stays disabled for non-superusers; enableExpectAck can turn it on later.
        expectAck.setEnabled(app.isSuperUser());
    }

    /**
     * Reads values by fixed positions and returns at once unless the list has at least nine
     * entries, since index 8 is read first. Entries of an unexpected type leave their controls
     * unchanged. Entries 14, 15 and 16 are optional, and their controls are disabled when the list
     * is too short to hold them.
     */
    public void refresh(ArrayList<Object> values) {

        if (values.size() <= 8)
            return;

        Object val = values.get(8);
        // Bit 0 of the first byte sets retransmitRssi and bit 1 sets packetRewrite; for example,
        // 0x03 checks both and 0x02 checks only packetRewrite.
        if (val instanceof byte[]) {
            byte flags = ((byte[]) val)[0];
            retransmitRssi.setSelected((flags & 1) != 0);
            packetRewrite.setSelected((flags & 2) != 0);
        }

        val = values.get(3);
        if (val instanceof byte[]) {
            // Byte 3 is sign-extended to int, but only bit 3 survives the shift and mask, so 0x08
            // and 0xF8 both check highSensitivity.
            int	ival = ((byte[]) val)[3];
            ival = (ival >> 3) & 1;
            highSensitivity.setSelected(ival != 0);
        }

        val = values.get(1);
        if (val instanceof Boolean)
            masterMode.setSelected(((Boolean) val).booleanValue());
        
        val = values.get(2);
        if (val instanceof byte[]) {
            byte flags = ((byte[]) val)[0];
            // Tests bit 0x04 of the first byte; for example, 0x05 checks the box.
            expectAck.setSelected((flags & 0x04 ) != 0);
        }

        if (values.size() > 15) {
            val = values.get(15);
            if (val instanceof Number) {
                // Only the low byte of the number is kept, and its bit 0 gives the flag; for
                // example, 0x0101 becomes 0x01 and checks the box.
                Short tmp = ((Number) val).shortValue();
                byte reversePolarityFlag = tmp.byteValue();
                ccReversePolarity.setSelected((reversePolarityFlag & 1) != 0);
            }
        } else {
            // FW doesn't support so disable it
            ccReversePolarity.setEnabled(false);
        }
        
        // fixed latency
	        
        val = null;
        // When entry 14 is missing, the model keeps its previous latency, and the field below
        // still shows that value.
        if (values.size() > 14) {
            val = values.get(14);
            // FW supports so enable it
            ccFixedLatency.setEnabled(true);
        } else {
            // FW doesn't support so disable it
            ccFixedLatency.setEnabled(false);
        }
	        
        if (val != null && val instanceof Number) {
            systemModel.setCcFixedLatency(((Number) val).shortValue());
        }
	        
        ccFixedLatencyLabel.setForeground(Color.BLACK);
	        
        // A latency of 0 is shown as an empty field, which the focus listener and update read back
        // as 0. For example, 250 is shown as "250".
        if (systemModel.getCcFixedLatency() != 0)
            ccFixedLatency.setText(PrintUtil.printf("%d", systemModel.getCcFixedLatency())); //$NON-NLS-1$
        else
            ccFixedLatency.setText(null);

        // color code
        
        val = null;
        if (values.size() > 16) {
            val = values.get(16);
            
            if (val != null && val instanceof byte[]) {
                byte[] v = (byte[]) val;
                systemModel.setColorCode(v);
            } else {
                systemModel.setColorCode(null);
            }
            
            colorCodeLabel.setForeground(Color.BLACK);
            
            if (systemModel.getColorCode() != null) {
                // Only the first byte is shown, as two uppercase hex digits; for example, 0x1A
                // becomes "1A".
                colorCode.setText(PrintUtil.printf("%02X", systemModel.getColorCode()[0]));
                colorCode.setEnabled(true);
            } else {
                // With no color code, the field shows FF and is disabled.
                colorCode.setText("FF"); //$NON-NLS-1$
                colorCode.setEnabled(false);
            }
        } else {
            // FW doesn't support so disable it
            colorCode.setText("FF"); //$NON-NLS-1$
            colorCode.setEnabled(false);
        }

        // Copies the checkbox states back so the model matches the screen, even where an entry was
        // missing or of another type.
        systemModel.setRetransmitRssi(retransmitRssi.isSelected());
        systemModel.setPacketRewrite(packetRewrite.isSelected());
        systemModel.setHighSensitivity(highSensitivity.isSelected());
        systemModel.setMasterMode(masterMode.isSelected());
        systemModel.setExpectAck(expectAck.isSelected());
        systemModel.setCcReversePolarity(ccReversePolarity.isSelected());
        
        // The combo box may not have been supplied yet, so it is checked before use here.
        if (extraLatencyRef != null)
            extraLatencyRef.setEnabled(systemModel.getCcFixedLatency() == 0);
    }
    
    /**
     * Checks the latency first, so a bad latency throws before the color code is read. Bad input
     * turns the matching label red and throws GuiException with a localized message. Only after
     * both pass are the checkbox states copied into the model.
     */
    public void update() {
        boolean ok = false;

        ccFixedLatencyLabel.setForeground(Color.BLACK);
        // The do-while(false) block runs exactly once.
        do {
            try {
                String text = ccFixedLatency.getText();
                if (text != null && (text = text.trim()).length() > 0) {
                    // Text beyond the short range, such as "40000", throws NumberFormatException
                    // and is treated like any other invalid value.
                    short val = Short.parseShort(text);
                    if (val >= 0 && val <= 15000) {
                        systemModel.setCcFixedLatency(val);
                        ok = true;
                    }
                } else {
                    systemModel.setCcFixedLatency((short) 0);
                    ok = true;
                }
            } catch (NumberFormatException e) {
                // Do nothing
            }
        } while (false);

        if (!ok) {
            ccFixedLatencyLabel.setForeground(Color.RED);
            throw new GuiException(Messages.getString("SystemAdvancedPanel.8")); 
        }


        // The color code "00" is rejected, and so is anything shorter than two characters after
        // trimming. Anything else is converted and stored. For example, "A " trims to "A" and
        // gives the short-code error.
        ok = false;
        boolean invalidColorCode = false;
        boolean shortColorCode = false;
        do {
            try {
                String ccText = colorCode.getText();
                if(ccText != null && (ccText = ccText.trim()).length() > 0){
                
                	String invalidColorCodeString = "00";
                	if(ccText.equals(invalidColorCodeString)){
                		ok = false;
                		invalidColorCode = true;
                	}else if(ccText.length() < 2){
                		ok = false;
                		shortColorCode = true;
                	}else{
                		
	                    // The characters of the text go to HexUtil.toBin as bytes, and its result
	                    // replaces the model's color code; an exception from the conversion leaves
	                    // ok false.
	                    byte[] val = ccText.getBytes();
	                    val = HexUtil.toBin(val);
	                    systemModel.setColorCode(val);
	                    ok = true;
                	}
                }
                
            } catch (Exception e) {
                // Do nothing
            }
        } while (false);

        // The label turns red whenever ok is false, but only the two flagged cases throw.
        if (!ok) {
            colorCodeLabel.setForeground(Color.RED);
            if(invalidColorCode){
            	 throw new GuiException(Messages.getString("SystemAdvancedPanel.10")); 
            }else if(shortColorCode){
            	 throw new GuiException(Messages.getString("SystemAdvancedPanel.11")); 
            }
        }
        else {
            colorCodeLabel.setForeground(Color.BLACK);
        }
        
        // Reapplies the combo box rule from the stored latency: enabled only when it is 0.
        extraLatencyRef.setEnabled(systemModel.getCcFixedLatency() == 0);
        
        systemModel.setRetransmitRssi(retransmitRssi.isSelected());
        systemModel.setPacketRewrite(packetRewrite.isSelected());
        systemModel.setHighSensitivity(highSensitivity.isSelected());
        systemModel.setMasterMode(masterMode.isSelected());
        systemModel.setExpectAck(expectAck.isSelected());
        systemModel.setCcReversePolarity(ccReversePolarity.isSelected());
    }
    
    /**
     * Lets callers enable expect-ack after initialize has disabled it for a non-superuser.
     */
    public void enableExpectAck() {
        expectAck.setEnabled(true);
    }
    
    /**
     * refresh sets this state again on its next run from entry 16.
     */
    public void enableColorCode(boolean isEnabled) {
    	colorCode.setEnabled(isEnabled);
    }
    
    public JComboBox getExtraLatencyRef() {
        return extraLatencyRef;
    }

    /**
     * Must be set before the focus listener fires or update runs, since both use the combo box
     * without a null check.
     */
    public void setExtraLatencyRef(JComboBox extraLatencyRef) {
        this.extraLatencyRef = extraLatencyRef;
    }
    
    public SystemForm getSystemForm() {
		return systemForm;
	}

	public void setSystemForm(SystemForm systemForm) {
		this.systemForm = systemForm;
	}
}
