/*
 * Edits the TCP polling settings held in the shared Properties object that is passed to the
 * DetailPanel constructor. initialize lays out labelled rows in a grid-bag layout, refresh copies
 * property values into the widgets, and update validates the widgets and writes them back. Most
 * options that are at their default value have their key removed instead of stored. update keeps
 * writing the remaining options after an invalid port or file size, but it turns that label red
 * and returns false. The port is also compared against the port keys that other panels write to
 * the same Properties.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PollTCPPanel extends DetailPanel
{
    private static final Log log = LogFactory.getLog(PollPanel.class);

    private static ConfigureForm configureForm;

    private JLabel tcpPortLabel = new JLabel(Messages.getString("PollTCPPanel.0")); //$NON-NLS-1$
    private JTextField tcpPort = new JTextField(15);

    /**
     * The combo index is what gets stored under appoll_tcp_connect_opt, so the order of these
     * entries matters: refresh accepts indexes 0 to length-1 and update writes the index itself.
     */
    public static final String[] CONNECT_OPTS = {
    	Messages.getString("PollTCPPanel.1"), //$NON-NLS-1$
    	Messages.getString("PollTCPPanel.2"), //$NON-NLS-1$
    	Messages.getString("PollTCPPanel.3")  //$NON-NLS-1$
    };
    private JComboBox connectOpts = new JComboBox(CONNECT_OPTS);

    /**
     * Stores the parent form and builds the widgets immediately, so refresh can be called right
     * after construction.
     */
    public PollTCPPanel (Properties props, ConfigureForm parentForm)
    {
        super(props);
        configureForm = parentForm;
        initialize();
    }

    @Override
    public void initialize()
    {
    	// The label inset has a larger top and right margin than the value inset, so each caption
    	// sits slightly lower than its field and has space before it.
    	Insets labelInset = new Insets(9, 3, 3, 30);
    	Insets valueInset = new Insets(5, 5, 5, 5);
    	
    	GridBagConstraints c = new GridBagConstraints();

    	c.gridwidth = 1;
    	c.gridheight = 1;

    	// title
    	JLabel titleLabel = new JLabel(Messages.getString("PollTCPPanel.4")); //$NON-NLS-1$
    	add(titleLabel, c);
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.FIRST_LINE_START;
    	c.gridwidth = 2;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = new Insets(17, 3, 3, 30);
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(titleLabel, c);
    
    	// gridwidth is reset and then set to 2 again, so the subtitle spans both the caption
    	// column and the value column, just as the title does.
    	c.gridwidth = 1;
    	JLabel subtitleLabel = new JLabel(Messages.getString("PollTCPPanel.5")); //$NON-NLS-1$
    	c.gridx = 0;
    	c.gridy++;
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.FIRST_LINE_START;
    	c.gridwidth = 2;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = labelInset;
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(subtitleLabel, c);

    	//------------------------------------------------------------

    	c.gridwidth = 1;
    	
    	JLabel caption;
    	JComponent component;
    	
    	// tcp port number
    
    	caption = tcpPortLabel;
        component = tcpPort;
        caption.setToolTipText(
            Messages.getString("PollTCPPanel.6") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.7") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.8")); //$NON-NLS-1$
        
    	c.gridx = 0;
    	c.gridy++;
    	c.weightx = 0.0;
    	// A non-zero weighty lets this row take a share of any spare vertical space instead of
    	// pushing all the rows to the centre of the panel.
    	c.weighty = 0.9;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = labelInset;
    	c.ipadx =  0;
    	c.ipady = 0;
    	add(caption, c);

    	c.gridx++;
    	c.weightx = 1.0;
    	c.weighty = 0.9;
    	c.anchor = GridBagConstraints.NORTHEAST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = valueInset;
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(component, c);

    	// The value field is registered in the inherited componentList, next to its grid
    	// placement.
    	componentList.add(component);

    	// connect options
    
    	caption = new JLabel(Messages.getString("PollTCPPanel.9")); //$NON-NLS-1$
        component = connectOpts;
        caption.setToolTipText(
            Messages.getString("PollTCPPanel.10") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.11") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.12") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.13") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.14") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.15") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.16") + //$NON-NLS-1$
            Messages.getString("PollTCPPanel.17")); //$NON-NLS-1$
        
    	c.gridx = 0;
    	c.gridy++;
    	c.weightx = 0.0;
    	c.weighty = 0.9;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = labelInset;
    	c.ipadx =  0;
    	c.ipady = 0;
    	add(caption, c);

    	c.gridx++;
    	c.weightx = 1.0;
    	c.weighty = 0.9;
    	c.anchor = GridBagConstraints.NORTHEAST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = valueInset;
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(component, c);

    	componentList.add(component);

    	
    	// Moves to the next free row and passes it to the inherited initializeApstatOptions, so
    	// the layout continues below the connect-option row with the same insets and constraints
    	// object.
    	c.gridy++;
	
    	
    	this.initializeApstatOptions(labelInset, valueInset, c, c.gridy);
    }

    @Override
    public void refresh() 
    {
    	// Disables the panel when hasLicense is false; update then writes nothing.
    	setEnabled(hasLicense());
    	
    	String v;
    	int i;
    	
    	// tcp port
    	
    	v = getNormalizedText(properties.getProperty("appoll_tcp_port")); //$NON-NLS-1$
    	tcpPort.setText(v);
    	
    	// connect options
    
    	v = properties.getProperty("appoll_tcp_connect_opt"); //$NON-NLS-1$
    	// A missing or non-numeric value throws inside the try, and so does an index outside the
    	// CONNECT_OPTS range; both fall back to index 0.
    	i = 0;
    	try {
    		i = Integer.valueOf(v).intValue();
    		if(i >= 0 && i < CONNECT_OPTS.length){
    			connectOpts.setSelectedIndex(i);
    		}else{
    			connectOpts.setSelectedIndex(0);
    		}
    	} catch (Exception ex) {
    		connectOpts.setSelectedIndex(0);
    	}

	    // individualized speed options   
	    v = properties.getProperty("appoll_tcp_indivspeed"); //$NON-NLS-1$
	    i = 0;
	    try {
	    	// Stored codes map to combo indexes as 3 to 2, 1 to 1, and anything else to 0. update
	    	// reverses this, so index 2 is written back as 3.
	    	i = Integer.valueOf(v).intValue();
	    	if(i == 3) { i = 2;}
	    	else if(i == 1){ i = 1;}
	    	else { i = 0;}
	    	
	    } catch (Exception ex) {
		    i = 0;
	    }
	    this.individualSpeed.setSelectedIndex(i);
    	
	    
	    
    	// max file size
    	
    	v = properties.getProperty("appoll_tcp_bpf");  //$NON-NLS-1$
    	// A missing file size shows 10000 rather than an empty field.
    	String d = "10000"; //$NON-NLS-1$
    	if (v == null) v = d;
    	maxFileSize.setText(v);
    	
    	// calculate average speed 
    	
    	v = properties.getProperty("appoll_tcp_speedavg"); //$NON-NLS-1$
    	boolean b = false;
    	// Any stored value other than "0", for example "2", checks the box.
    	if (v != null && ! v.equals("0")) b = true; //$NON-NLS-1$
    	averageSpeed.setSelected(b);
    	
    	// speed histogram option
    	
    	v = getNormalizedText(properties.getProperty("appoll_tcp_speedhist")); //$NON-NLS-1$
    	i = 0;
    	// If the value is null or not numeric, parsing fails silently and index 0 is kept.
    	try { i = Integer.parseInt(v); } catch (Exception ex) { }
    	speedHistogram.setSelectedIndex(i);
    	
    	// length histogram option
    
    	v = properties.getProperty("appoll_tcp_lengthhist"); //$NON-NLS-1$
    	i = 0;
    	try { i = Integer.valueOf(v).intValue(); } catch (Exception ex) { }
    	lengthHistogram.setSelectedIndex(i);
    	
    	// report interval
    	
    	v = getNormalizedText(properties.getProperty("appoll_tcp_report_int")); //$NON-NLS-1$
    	// The default index 2 is used for a missing value or an interval not in the switch. update
    	// writes index 2 back as 30, so a stored 30 and a stored 45 both end up as 30 after a
    	// round trip.
    	i = 2;
    	int idx = i;
    	try { i = Integer.valueOf(v).intValue(); 
    		switch(i)
    		{
    			case 10: idx = 0; break;
    			case 15: idx = 1; break;
    			case 60: idx = 3; break;
    			case 300: idx = 4; break;
    			case 600: idx = 5; break;
    			case 900: idx = 6; break;
    			default: break;
    		}
    	} catch (Exception ex) { }
    	reportInterval.setSelectedIndex(idx);
    	
    	
    	
    	// timestamp option
    
    	v = properties.getProperty("appoll_tcp_time_opt"); //$NON-NLS-1$
    	i = 0;
    	try { i  = Integer.valueOf(v).intValue();
    		// Values outside 0 to 2 are treated like an unreadable value and select the first
    		// entry.
    		if (i < 0 || i > 2) i = 0;
    	} catch (Exception ex) { i = 0; }
    	timestamp.setSelectedIndex(i);
    	
    	// units option
    
    	v = properties.getProperty("appoll_tcp_units");  //$NON-NLS-1$
    	i = 0;
    	try { i = Integer.valueOf(v).intValue(); } catch (Exception ex) { }
    	units.setSelectedIndex(i);
    	
    	// diagnostic options

    	v = properties.getProperty("appoll_tcp_diagopt"); //$NON-NLS-1$
    	i = 0;
    	try 
    	{ 
    		// The code is clamped to 0 to 3, so 7 becomes 3 (neither box checked) and -1 becomes 0
    		// (both checked).
    		i = Integer.valueOf(v).intValue();
    		if (i <0) i = 0;
    		else if (i >3) i = 3;
    	} catch (Exception ex) { i = 0; }
    	
    	correctAverages.setSelected(false);
    	correctReported.setSelected(false);
    	if (i == 0) 
    	{
    		correctAverages.setSelected(true);
    		correctReported.setSelected(true);
    	}
    	else if (i == 1)
    	{
    		correctAverages.setSelected(true);
    	}
    	else if (i == 2)
    	{
    		correctReported.setSelected(true);
    	}
    }

    /**
     * Counts as active when the port field yields non-null normalized text; the connect and
     * statistics options are not considered.
     */
    public boolean isActivated() 
    {
    	return getNormalizedText(tcpPort.getText()) != null;
    }
    
    @Override
    public boolean update() 
    {
    	// With no license the stored properties are left untouched and the result is reported as
    	// valid, so the form can still save.
    	if (!hasLicense()) return true;
    	
    	String v;
    	int i, idx;
    	
    	boolean ret = true;
    	
    	// check and assemble tcp port
    	
    	tcpPortLabel.setForeground(Color.BLACK);
    	try {
    		v = getNormalizedText(tcpPort.getText());
    		if (v == null) properties.remove("appoll_tcp_port"); //$NON-NLS-1$
    		else {
    			// A non-numeric port throws NumberFormatException, and a GuiException is thrown
    			// below for range or clash errors. Both reach the same catch, which marks the
    			// label red and leaves the old property value in place.
    			i = Integer.valueOf(v).intValue();
    			if (i < 1 || i > 65500) throw new GuiException("tcp port out of range"); //$NON-NLS-1$
    			if (v.equals(properties.getProperty("appoll_port"))) //$NON-NLS-1$
    				throw new GuiException("identical appoll_tcp_port and appoll_port"); //$NON-NLS-1$
    			if (v.equals(properties.getProperty("marksman_port"))) //$NON-NLS-1$
    				throw new GuiException("identical appoll_tcp_port and marksman_port"); //$NON-NLS-1$
    			if (v.equals(properties.getProperty("eproxy_port"))) //$NON-NLS-1$
    				throw new GuiException(Messages.getString("PollTCPPanel.18")); //$NON-NLS-1$
    			// The #### pattern has no grouping separator, so 8080 is written as "8080", not
    			// "8,080".
    			properties.put("appoll_tcp_port", MessageFormat.format("{0,number,#####}", new Object[] {Integer.valueOf(i)})); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	} catch (Exception ex) {
    		log.error("invalid tcp port value", ex); //$NON-NLS-1$
    		tcpPortLabel.setForeground(Color.RED);
    		ret = false;
    	}
    	
    	// connect option
    	
    	idx = connectOpts.getSelectedIndex();
    	// Index 0 is the default, so its key is removed rather than written as "0".
    	if (idx > 0) {
    		properties.put("appoll_tcp_connect_opt", String.valueOf(idx)); //$NON-NLS-1$
    	}
    	else properties.remove("appoll_tcp_connect_opt"); //$NON-NLS-1$
    	
    	// individualized speed options
    	 	
	    idx = individualSpeed.getSelectedIndex();
    	// Index 2 is converted to the stored code 3. The value is first put and then removed again
    	// when it is 0, so index 0 ends with no key.
    	if(idx != 0 && idx != 1)  {idx = 3;}
    	
    	properties.put("appoll_tcp_indivspeed",String.valueOf(idx)); //$NON-NLS-1$
    	
    	
    	if(idx == 0 ){
    		properties.remove("appoll_tcp_indivspeed"); //$NON-NLS-1$
    	}
    	
    	
    	// report interval
    	
    	i = reportInterval.getSelectedIndex();
    	idx = i;
    	// getSelectedIndex returns -1 when nothing is selected. In that case the key is removed;
    	// otherwise the index is converted to seconds, for example index 4 to 300.
    	if(idx != -1)
    	{
    		switch (idx)
    		{
    			case 0: idx = 10; break;
    			case 1: idx = 15; break;
    			case 2: idx = 30; break;
    			case 3: idx = 60; break;
    			case 4: idx = 300; break;
    			case 5: idx = 600; break;
    			case 6: idx = 900; break;
    			default: break;
    		}
    
            properties.put("appoll_tcp_report_int", String.valueOf(idx)); //$NON-NLS-1$
    	}
    	else 
    	{
    		 properties.remove("appoll_tcp_report_int"); //$NON-NLS-1$
    	}
    	
    	// check and assemble maximum file size
    	
    	maxFileSizeLabel.setForeground(Color.BLACK);
    	try {
    		v = getNormalizedText(maxFileSize.getText());
    		// A blank field removes the key, and refresh then shows its 10000 default. A
    		// non-numeric value keeps the previous property and fails the update.
    		if (v != null) {
    			i = Integer.valueOf(v).intValue();
    			properties.put("appoll_tcp_bpf", MessageFormat.format("{0,number,##########}", new Object[] {Integer.valueOf(i)})); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    		if (v == null) properties.remove("appoll_tcp_bpf"); //$NON-NLS-1$
    	} catch (Exception ex) {
    		ret = false;
    		maxFileSizeLabel.setForeground(Color.RED);
    		log.error("invalid max file size", ex); //$NON-NLS-1$
    	}
    	
    	// average speed
    	
    	boolean b = averageSpeed.isSelected();
    	if (b) properties.put("appoll_tcp_speedavg", "1"); //$NON-NLS-1$ //$NON-NLS-2$
    	else properties.remove("appoll_tcp_speedavg"); //$NON-NLS-1$
    	
    	// speed histogram
    	
    	i = speedHistogram.getSelectedIndex();
    	if (i != 0)
    		properties.put("appoll_tcp_speedhist", String.valueOf(i)); //$NON-NLS-1$
    	else properties.remove("appoll_tcp_speedhist"); //$NON-NLS-1$
    	
    	// length histogram
    	
    	i = lengthHistogram.getSelectedIndex();
    	if (i != 0)
    		properties.put("appoll_tcp_lengthhist", String.valueOf(i)); //$NON-NLS-1$
    	else properties.remove("appoll_tcp_lengthhist"); //$NON-NLS-1$
    	
    	
    	// timestamp option
    	
    	i = timestamp.getSelectedIndex();
    	if (i == 0) properties.remove("appoll_tcp_time_opt"); //$NON-NLS-1$
    	else properties.put("appoll_tcp_time_opt", String.valueOf(i)); //$NON-NLS-1$
    	
    	// units option
    	
    	i = units.getSelectedIndex();
    	if (i == 0) properties.remove("appoll_tcp_units"); //$NON-NLS-1$
    	else properties.put("appoll_tcp_units", String.valueOf(i)); //$NON-NLS-1$
    	
    	// correction options
    	
    	i = 0;
    	boolean correctAveragesChecked = correctAverages.isSelected();
    	boolean correctReportedChecked = correctReported.isSelected();
    	// This is the inverse of the mapping in refresh: both boxes give 0, averages only gives 1,
    	// reported only gives 2, and neither gives 3. Code 0 is the default, so its key is
    	// removed.
    	if (correctAveragesChecked && correctReportedChecked) i = 0;
    	else if (correctAveragesChecked) i = 1;
    	else if (correctReportedChecked) i = 2;
    	else i = 3;
    	
    	if (i == 0) properties.remove("appoll_tcp_diagopt"); //$NON-NLS-1$
    	else properties.put("appoll_tcp_diagopt", String.valueOf(i)); //$NON-NLS-1$
    	
    	return ret;
    }
}
