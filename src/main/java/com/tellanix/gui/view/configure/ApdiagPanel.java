/*
 * Builds a GridBag form of five labelled text fields for apdiag settings and moves their values
 * between those fields and the shared Properties object. The constructor hands the properties to
 * DetailPanel and calls initialize, which lays out the rows and seeds default text. refresh then
 * copies stored values into the fields, and update validates the fields and writes them back.
 * Uphold, downhold and stuck time are stored scaled by 1024 relative to the whole seconds shown,
 * so refresh divides and update multiplies. Both refresh and update check hasLicense: without a
 * license the panel is disabled and update leaves the properties alone.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApdiagPanel
        extends
            DetailPanel {
    private static final Log log = LogFactory.getLog(ApdiagPanel.class);

    /**
     * Static, so each new panel replaces the form held for every instance of this class.
     */
    private static ConfigureForm configureForm;

    private static final String[] TIME_OPT =
                                                 {"0 sec",
                                                  "10 sec",
                                                  "30 sec",
                                                  "1 min",
                                                  "1.5 min",
                                                  "2 min",
                                                  "4 min ",
                                                  "5 min"};

    private static final String[] DELAY_TIME_OPT =
                                                       {"0 sec",
                                                        "5 sec",
                                                        "10 sec",
                                                        "15 sec",
                                                        "20 sec",
                                                        "25 sec",
                                                        "30 sec"};

    private static final String[] DISTANCE_OPT =
                                                     {"0 ft",
                                                      "10 ft",
                                                      "20",
                                                      "50"};

    /**
     * The label texts show the displayed defaults; when a property is absent, refresh falls back
     * to 5 for delay proc and 10 for adaptive downhold.
     */
    private JLabel delayprocLabel = new JLabel("Delay Proc (1-30)                 default: < 5>");

    private JLabel upholdLabel = new JLabel("Uphold (s)                                             < 0>");

    private JLabel downholdLabel = new JLabel("Downhold (s)                                        < 0>");

    private JLabel adaptiveLabel = new JLabel("Adaptive Downhold (ft)                     <10>");

    private JLabel stucktimeLabel = new JLabel("Stuck Time (s)                                     < 0>");

    /**
     * update parses each field's text as a decimal int; the width of 15 is only the preferred
     * column count.
     */
    private JTextField delayproc = new JTextField(15);

    private JTextField uphold = new JTextField(15);

    private JTextField downhold = new JTextField(15);

    private JTextField adaptive_downhold = new JTextField(15);

    private JTextField stucktime = new JTextField(15);

    /**
     * super(props) runs first so the properties and the inherited componentList exist before
     * initialize adds fields to it; the fields hold seeded defaults until refresh is called.
     */
    public ApdiagPanel(Properties props, ConfigureForm parentForm) {
        super(props);
        configureForm = parentForm;
        initialize();
    }

    @Override
    public void initialize() {

        // The 30 px right inset on labels keeps a gap between the label column and the value
        // column.
        Insets labelInset = new Insets(9, 3, 3, 30);
        Insets valueInset = new Insets(5, 5, 5, 5);

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;
        JLabel deviceLabel = new JLabel("Note: Valid AP-E License required");
        add(deviceLabel, c);

        // Adding the same label again moves it, because Swing removes a component from its
        // container before re-adding it. The note therefore ends up at row 0, spanning both
        // columns, with a 17 px top inset.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(17, 3, 3, 30);
        c.ipadx = 0;
        c.ipady = 0;
        add(deviceLabel, c);

        // Back to one column, so each following row holds a label in column 0 and its field in
        // column 1.
        c.gridwidth = 1;

        //delay proc
        JComponent delayprocName = delayprocLabel;

        JComponent delayprocField = delayproc;
        // Seeded default; refresh overwrites it from the properties.
        delayproc.setText("5");

        delayprocName.setToolTipText("Reporting mode options.");

        c.gridx = 0;
        // gridy is incremented from the note's row 0, so the rows run delay proc 1, adaptive
        // downhold 2, downhold 3, stuck time 4 and uphold 5.
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(delayprocName, c);
        c.gridx++;
        // Only the field column takes horizontal weight, so widening the panel stretches the
        // fields and leaves the labels at their preferred width.
        c.weightx = 1d;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(delayprocField, c);
        // Only the fields, not their labels, are registered in the inherited componentList.
        componentList.add(delayprocField);

        //Adaptive Downhold
        JComponent adaptiveName = adaptiveLabel;

        JComponent adaptiveField = adaptive_downhold;
        // Seeded as 0 here, although refresh falls back to 10 when the property is absent.
        adaptive_downhold.setText("0");

        adaptiveName.setToolTipText("Reporting mode options.");

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(adaptiveName, c);
        c.gridx++;
        c.weightx = 1d;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(adaptiveField, c);
        componentList.add(adaptiveField);

        //Downhold
        JComponent downholdName = downholdLabel;

        JComponent downholdField = downhold;
        downhold.setText("0");

        downholdName.setToolTipText("Reporting mode options.");

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(downholdName, c);
        c.gridx++;
        c.weightx = 1d;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(downholdField, c);
        componentList.add(downholdField);

        //stuck time
        JComponent stucktimeName = stucktimeLabel;

        JComponent stucktimeField = stucktime;
        stucktime.setText("0");

        stucktimeName.setToolTipText("Reporting mode options.");

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(stucktimeName, c);
        c.gridx++;
        c.weightx = 1d;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(stucktimeField, c);
        componentList.add(stucktimeField);

        //uphold
        JComponent upholdName = upholdLabel;

        JComponent upholdField = uphold;

        uphold.setText("0");

        upholdName.setToolTipText("Reporting mode options.");

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        // The last row carries weighty .9, so it absorbs the extra vertical space and the rows
        // above stay packed at the top.
        c.weighty = .9d;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = labelInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(upholdName, c);
        c.gridx++;
        c.weightx = 1d;
        c.weighty = .9d;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = valueInset;
        c.ipadx = 0;
        c.ipady = 0;
        add(upholdField, c);
        componentList.add(upholdField);

    }

    @Override
    public void refresh() {

        // The enabled state follows the license check again on every refresh.
        this.setEnabled(hasLicense());

        // Delay process
        String delayprocValue = getNormalizedText(properties.getProperty("apdiag_delayproc"));

        // setText(null) clears the field, and the default 5 then replaces the cleared text.
        delayproc.setText(delayprocValue);
        if (delayprocValue == null) {
            delayproc.setText("5");
        }

        // Uphold (stored in units of 1/1024 s)
        String upholdValue = getNormalizedText(properties.getProperty("apdiag_uphold"));

        if (upholdValue == null) {
            uphold.setText("0");
        }
        else {
            // Integer division truncates, so a stored 1536 shows as 1 and a later update writes
            // 1024 back. A stored value that is not an integer makes Integer.valueOf throw
            // NumberFormatException. Nothing here catches it, so the fields after this one are not
            // refreshed.
            int upholdVal = Integer.valueOf(upholdValue).intValue() / 1024;
            uphold.setText(Integer.toString(upholdVal));
        }

        // Downhold (stored in units of 1/1024 s)
        String downholdValue = getNormalizedText(properties.getProperty("apdiag_downhold"));

        if (downholdValue == null) {
            downhold.setText("0");
        }
        else {
            int downholdVal = Integer.valueOf(downholdValue).intValue() / 1024;
            downhold.setText(Integer.toString(downholdVal));
        }

        // Adaptive Downhold
        String adaptiveValue = getNormalizedText(properties.getProperty("apdiag_adaptiveHold"));

        if (adaptiveValue == null) {
            adaptive_downhold.setText("10");
        }
        else {
            // Adaptive downhold is copied as stored text, with no parsing or scaling.
            adaptive_downhold.setText(adaptiveValue);
        }

        // Stucktime (stored in units of 1/1024 s)
        String stucktimeValue = getNormalizedText(properties.getProperty("apdiag_stuckHighTimeout"));

        if (stucktimeValue == null) {
            stucktime.setText("0");
        }
        else {
            int stucktimeVal = Integer.valueOf(stucktimeValue).intValue() / 1024;
            stucktime.setText(Integer.toString(stucktimeVal));
        }
    }

    /**
     * Returns true unconditionally, whatever the license or field contents.
     */
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean update() {

        // Without a license this reports success and writes nothing, so the existing property
        // values are kept.
        if ( !hasLicense()) {
            return true;
        }

        boolean ret = true;
        // The colours are reset first, so a label marked red by an earlier failed update clears
        // once its field is valid.
        delayprocLabel.setForeground(Color.BLACK);
        upholdLabel.setForeground(Color.BLACK);
        downholdLabel.setForeground(Color.BLACK);
        adaptiveLabel.setForeground(Color.BLACK);
        stucktimeLabel.setForeground(Color.BLACK);

        // Each field has its own try, so one bad value marks only its own label red and the
        // remaining fields are still written.
        try {
            String delayprocText = getNormalizedText(delayproc.getText());
            if (delayprocText == null) {
                // A blank field deletes the key rather than storing an empty or default value.
                properties.remove("apdiag_delayproc");
            }
            else {
                int delayprocVal = Integer.valueOf(delayprocText).intValue();
                // The range is 1 to 30 inclusive. The GuiException is caught below like a parse
                // error, so an entry of 0 or 31 skips the put and leaves the earlier property
                // value in place.
                if (delayprocVal < 1 || delayprocVal > 30) {
                    throw new GuiException("delay proc out or range.  <1 - 30>");
                }
                // The pattern writes plain digits with no grouping separator, so 3072 is stored as
                // 3072, not 3,072.
                properties.put("apdiag_delayproc",
                        MessageFormat.format("{0,number,#####}", new Object[]{new Integer(delayprocVal)}));
            }
        }
        catch (Exception e) {
            log.error("invalid apdiag port value", e);
            delayprocLabel.setForeground(Color.RED);
            ret = false;
        }

        try {
            String upholdText = getNormalizedText(uphold.getText());
            if (upholdText == null) {
                properties.remove("apdiag_uphold");
            }
            else {
                // Seconds are scaled by 1024, so 3 becomes 3072. No range check applies: negative
                // values pass, and inputs above 2097151 overflow int and wrap to a negative value.
                int upholdVal = Integer.valueOf(upholdText).intValue() * 1024;
                properties.put("apdiag_uphold",
                        MessageFormat.format("{0,number,#####}", new Object[]{new Integer(upholdVal)}));
            }
        }
        catch (Exception e) {
            log.error("invalid apdiag port value", e);
            upholdLabel.setForeground(Color.RED);
            ret = false;
        }

        try {
            String downholdText = getNormalizedText(downhold.getText());
            if (downholdText == null) {
                properties.remove("apdiag_downhold");
            }
            else {
                int downholdVal = Integer.valueOf(downholdText).intValue() * 1024;
                properties.put("apdiag_downhold",
                        MessageFormat.format("{0,number,#####}", new Object[]{new Integer(downholdVal)}));
            }
        }
        catch (Exception e) {
            log.error("invalid apdiag port value", e);
            downholdLabel.setForeground(Color.RED);
            ret = false;
        }

        try {
            String adaptiveText = getNormalizedText(adaptive_downhold.getText());
            if (adaptiveText == null) {
                properties.remove("apdiag_adaptiveHold");
            }
            else {
                // Stored unscaled, matching refresh, which shows the stored text as it is.
                int adaptiveVal = Integer.valueOf(adaptiveText).intValue();
                properties.put("apdiag_adaptiveHold",
                        MessageFormat.format("{0,number,#####}", new Object[]{new Integer(adaptiveVal)}));
            }
        }
        catch (Exception e) {
            log.error("invalid apdiag port value", e);
            adaptiveLabel.setForeground(Color.RED);
            ret = false;
        }

        try {
            String stucktimeText = getNormalizedText(stucktime.getText());
            if (stucktimeText == null) {
                properties.remove("apdiag_stuckHighTimeout");
            }
            else {
                // Uses the same 1024 scaling as uphold, so 2 seconds is stored as 2048.
                int stucktimeVal = Integer.valueOf(stucktimeText).intValue() * 1024;
                properties.put("apdiag_stuckHighTimeout",
                        MessageFormat.format("{0,number,#####}", new Object[]{new Integer(stucktimeVal)}));
            }
        }
        catch (Exception e) {
            log.error("invalid apdiag port value", e);
            stucktimeLabel.setForeground(Color.RED);
            ret = false;
        }

        // false means at least one field was rejected; each rejected key keeps its earlier
        // property value.
        return ret;
    }
}
