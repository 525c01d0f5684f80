/*
 * Edits the settings of a controller polled on its own port; they are stored in the shared
 * Properties under the appoll_ctd4 keys. initialize builds three labelled rows: port, controller
 * address, and a configuration-code combo. refresh loads the stored values into these widgets.
 * update checks that the port is between 1 and 65500 and differs from the other port keys, checks
 * that the address is between 1 and 255, and maps the combo index to the codes 71, 72, 74 or 78.
 * The configuration code is stored only while a port or an address is stored.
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

public class PollTOSPanel extends DetailPanel 
{
    private static final Log log = LogFactory.getLog(PollTOSPanel.class);

    /**
     * The order of these entries must match the index-to-code mapping in refresh and update: index
     * 0 is 71, 1 is 72, 2 is 74 and 3 is 78.
     */
    private static final String[] CONFIG_CODES = {
    	Messages.getString("PollTOSPanel.0"), //$NON-NLS-1$
    	Messages.getString("PollTOSPanel.1"), //$NON-NLS-1$
    	Messages.getString("PollTOSPanel.2"), //$NON-NLS-1$
    	Messages.getString("PollTOSPanel.3")  //$NON-NLS-1$
    };

    private static ConfigureForm configureForm;

    private JLabel portLabel = new JLabel(Messages.getString("PollTOSPanel.4")); //$NON-NLS-1$
    private JLabel controllerAddressLabel = new JLabel(Messages.getString("PollTOSPanel.5")); //$NON-NLS-1$
    private JLabel configurationCodeLabel = new JLabel(Messages.getString("PollTOSPanel.6")); //$NON-NLS-1$
    
    private JTextField port = new JTextField(15);
    private JTextField controllerAddress = new JTextField(15);
    private JComboBox configurationCode = new JComboBox(CONFIG_CODES);
    

    /**
     * Keeps the parent form and builds the widgets at once, before any refresh.
     */
    public PollTOSPanel (Properties props, ConfigureForm parentForm)
    {
        super(props);
        configureForm = parentForm;
        initialize();
    }

    @Override
    public void initialize()
    {
    	Insets labelInset = new Insets(9, 3, 3, 30);
    	Insets valueInset = new Insets(5, 5, 5, 5);

    	GridBagConstraints c = new GridBagConstraints();

    	c.gridwidth = 1;
    	c.gridheight = 1;

    	// title
    	JLabel titleLabel = new JLabel(Messages.getString("PollTOSPanel.7")); //$NON-NLS-1$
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
    
    	c.gridwidth = 1;
    	JLabel subtitleLabel = new JLabel(Messages.getString("PollTOSPanel.8")); //$NON-NLS-1$
    	c.gridx = 0;
        c.gridy++;
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.gridwidth = 2;
    	c.anchor = GridBagConstraints.FIRST_LINE_START;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = labelInset;
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(subtitleLabel, c);
    	subtitleLabel.setBackground(Color.RED);

    	c.gridwidth = 1;

    	JLabel caption;
    	JComponent component;
    	
    	// port
            caption = portLabel;
            component = port;
            caption.setToolTipText(
                    Messages.getString("PollTOSPanel.9") + //$NON-NLS-1$
                    Messages.getString("PollTOSPanel.10")); //$NON-NLS-1$

            c.gridx = 0;
    	c.gridy++;
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.FIRST_LINE_START;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = labelInset;
    	c.ipadx =  0;
    	c.ipady =  0;
    	add(caption, c);
    	c.gridx++;
    	c.weightx = 1.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.NORTHEAST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = valueInset;
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(component, c);
    	componentList.add(component);

    	// controller address
    	
    	caption = controllerAddressLabel;
    	component = controllerAddress;

    	caption.setToolTipText(
    			Messages.getString("PollTOSPanel.11")); //$NON-NLS-1$

    	c.gridx = 0;
    	c.gridy++;
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.FIRST_LINE_START;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = labelInset;
    	c.ipadx =  0;
    	c.ipady =  0;
    	add(caption, c);
    	c.gridx++;
    	c.weightx = 1.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.NORTHEAST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = valueInset;
    	c.ipadx = 0;
    	c.ipady = 0;
    	add(component, c);
    	componentList.add(component);

    	// configuration code
    	caption = configurationCodeLabel;
    	// Preselects the last entry, code 78. refresh does not change the selection when the
    	// property is missing or unrecognised, so this entry remains the effective default.
    	configurationCode.setSelectedIndex(configurationCode.getItemCount()-1);
    	component = configurationCode;

    	caption.setToolTipText(
    			Messages.getString("PollTOSPanel.12")); //$NON-NLS-1$

    	c.gridx = 0;
    	c.gridy++;
    	c.weightx = 0.0;
    	// Only the last row gets vertical weight, so spare height collects below the final row
    	// rather than between the rows.
    	c.weighty = 0.9;
    	c.anchor = GridBagConstraints.FIRST_LINE_START;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = labelInset;
    	c.ipadx =  0;
    	c.ipady =  0;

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
    }

    @Override
    public void refresh() 
    {
    	setEnabled(hasLicense());
    	
    	String v;
    
    	// polling port
    	
    	v = getNormalizedText(properties.getProperty("appoll_ctd4_port")); //$NON-NLS-1$
    	port.setText(v);
    	
    	// controller address
    	
    	v = getNormalizedText(properties.getProperty("appoll_ctd4_address")); //$NON-NLS-1$
    	controllerAddress.setText(v);
    	
    	// configuration code
    	v = getNormalizedText(properties.getProperty("appoll_ctd4_config")); //$NON-NLS-1$

    	// A missing code or a value other than the four known ones leaves the current selection
    	// unchanged.
    	if(v == null){}
        else if(v.equals("71")){ //$NON-NLS-1$
    		configurationCode.setSelectedIndex(0);
    	}
    	else if(v.equals("72")){ //$NON-NLS-1$
    		configurationCode.setSelectedIndex(1);
    	}
    	else if(v.equals("74")){ //$NON-NLS-1$
    		configurationCode.setSelectedIndex(2);
    	}
    	else if(v.equals("78")){ //$NON-NLS-1$
    		configurationCode.setSelectedIndex(3);
    	}
    }
    
    /**
     * Needs both the port and the controller address to be non-blank; having only one of them
     * counts as inactive.
     */
    public boolean isActivated() 
    {
    	return (getNormalizedText(port.getText()) != null && getNormalizedText(controllerAddress.getText()) != null);
    }
    
    @Override
    public boolean update() 
    {
    	// Without a license, update reports success and changes nothing.
    	if (!hasLicense()) return true;

    	String v;
    	int i;
    	
    	boolean ret = true;
    	
    	// check and assemble port
    	
    	portLabel.setForeground(Color.BLACK);
    	try {
    		v = getNormalizedText(port.getText());
    		if (v == null) {
    			properties.remove("appoll_ctd4_port"); //$NON-NLS-1$
    		} else {
    			// Non-numeric text throws here. Every rejection, including a port clash, reaches
    			// the shared catch, which turns the label red and keeps the previous stored value.
    			i = Integer.valueOf(v).intValue();
    			if (i < 1 || i > 65500) 
    				throw new GuiException(Messages.getString("PollTOSPanel.13")); //$NON-NLS-1$
    			if (v.equals(properties.getProperty("appoll_port"))) //$NON-NLS-1$
    				throw new GuiException(Messages.getString("PollTOSPanel.14")); //$NON-NLS-1$
    			// This panel compares its port with appoll_tcp_port, so the polling ports clash
    			// only if both panels store the same number.
    			if (v.equals(properties.getProperty("appoll_tcp_port"))) //$NON-NLS-1$
    				throw new GuiException("identical appoll_ctd4_port and appoll_tcp_port"); //$NON-NLS-1$
    			if (v.equals(properties.getProperty("marksman_port"))) //$NON-NLS-1$
    				throw new GuiException(Messages.getString("PollTOSPanel.27")); //$NON-NLS-1$
    			if (v.equals(properties.getProperty("eproxy_port"))) //$NON-NLS-1$
    				throw new GuiException(Messages.getString("PollTOSPanel.29")); //$NON-NLS-1$
    			properties.put("appoll_ctd4_port", MessageFormat.format("{0,number,#####}", new Object[] {Integer.valueOf(i)})); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	} catch (Exception ex) {
    		log.error("invalid port value", ex); //$NON-NLS-1$
    		portLabel.setForeground(Color.RED);
    		ret = false;
    	}
    	
    	// controller address
    	
    	controllerAddressLabel.setForeground(Color.BLACK);
    	try {
    		v = getNormalizedText(controllerAddress.getText());
    		if (v == null) {
    			properties.remove("appoll_ctd4_address"); //$NON-NLS-1$
    		} else {
    			// The address must be a number from 1 to 255 and is written without a grouping
    			// separator, so 12 becomes "12".
    			i = Integer.valueOf(v).intValue();
    			if (i < 1 || i > 255) 
    				throw new GuiException(Messages.getString("PollTOSPanel.33")); //$NON-NLS-1$
    			properties.put("appoll_ctd4_address", MessageFormat.format("{0,number,###}", new Object[] {Integer.valueOf(i)})); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	} catch (Exception ex) {
    		log.error("invalid controller address value", ex); //$NON-NLS-1$
    		controllerAddressLabel.setForeground(Color.RED);
    		ret = false;
    	}
    	i = configurationCode.getSelectedIndex();

        // This reads the keys just written or removed above, so it must stay after the port and
        // address handling. When both are blank, the configuration code is dropped too.
        if(properties.getProperty("appoll_ctd4_port") == null && properties.getProperty("appoll_ctd4_address") == null){ //$NON-NLS-1$ //$NON-NLS-2$
        	properties.remove("appoll_ctd4_config"); //$NON-NLS-1$
        }
        else if(i > -1){
         	if(i == 0){
         		properties.put("appoll_ctd4_config","71"); //$NON-NLS-1$ //$NON-NLS-2$
         	}
         	else if(i == 1){
         		properties.put("appoll_ctd4_config","72"); //$NON-NLS-1$ //$NON-NLS-2$
         	}
         	else if(i == 2){
         		properties.put("appoll_ctd4_config","74"); //$NON-NLS-1$ //$NON-NLS-2$
         	}
         	else if(i == 3){
         		properties.put("appoll_ctd4_config","78"); //$NON-NLS-1$ //$NON-NLS-2$
         	}
        }
    	else properties.put("appoll_ctd4_config","78"); //$NON-NLS-1$ //$NON-NLS-2$

    	
    	return ret;
    }
    
}
