/*
 * Builds a two-column form of network settings, loads it from the shared Properties in refresh and
 * writes it back in update. initialize lays out one label and value row per setting. refresh
 * copies property keys into the widgets. update validates the mask, IP address and DHCP-monitor
 * host, then stores or removes each key, returning false if any check failed. The IP mode combo
 * enables or disables the parent form's modem panel, both when the user picks a mode and when
 * refresh loads one. configureForm is static, so every instance uses the parent passed to the most
 * recently constructed panel.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.view.configure.models.EthernetMode;
import com.tellanix.gui.view.configure.models.IpMode;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel that allows the specification of Network Configuration parameters
 * 
 * <P>
 */
public class NetworkPanel extends DetailPanel {
	private static final Log log = LogFactory.getLog(NetworkPanel.class);

	/** parent dialog */
	private static ConfigureForm configureForm;

	/**
	 * Kept as a field rather than a local so update can turn this label red when the mask is
	 * rejected and back to black on the next attempt.
	 */
	private JLabel eth0MaskLabel = new JLabel(Messages
			.getString("NetworkPanel.0")); //$NON-NLS-1$

	/**
	 * Held as a field for the same reason: update recolors it to flag an invalid IP address.
	 */
	private JLabel ipAddressLabel = new JLabel(Messages
			.getString("NetworkPanel.1")); //$NON-NLS-1$

	/**
	 * The DHCP host value
	 */
	private JLabel dhcpmonHostLabel = new JLabel(Messages
			.getString("NetworkPanel.2")); //$NON-NLS-1$

	/** IP mode */
	private JComboBox ipMode = new JComboBox(IpMode.NAMES);

	/** ethernet0 mode */
	private JComboBox eth0Mode = new JComboBox(EthernetMode.NAMES);

	/** ethernet0 network mask */
	private JTextField eth0Mask = new JTextField("255.255.255.0"); //$NON-NLS-1$

	/** ip address */
	private JTextField ipAddress = new JTextField("192.168.2.100"); //$NON-NLS-1$

	/** gateway address */
	private JTextField gateway = new JTextField("192.168.2.2"); //$NON-NLS-1$

	/** DNS servers */
	private JTextField dns = new JTextField("192.168.2.2"); //$NON-NLS-1$

	/**
	 * The DHCP host value
	 */
	private JTextField dhcpmonHost = new JTextField("192.168.13.31"); //$NON-NLS-1$

	/** NTP servers */
	private JTextField ntpServers = new JTextField(
			"time1.vendor.example"); //$NON-NLS-1$

	/**
	 * Create a new NetworkPanel
	 */
	public NetworkPanel(Properties properties, ConfigureForm parentForm) {
		super(properties);
		// Static assignment, so constructing another NetworkPanel replaces the parent form used by
		// all instances, including the ipMode listener and refresh.
		configureForm = parentForm;
		initialize();
	}

	/**
	 * One GridBagConstraints object is reused for every cell, and each cell sets all of its fields
	 * again so values from an earlier cell don't carry over. Labels go in column 0 with weightx 0,
	 * and values go in column 1 with weightx 1, so only the value column widens when the panel
	 * grows.
	 */
	public void initialize() {
		Insets labelInset = new Insets(5, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;

		// Converts the combo index to an IpMode with findByValue, which relies on the combo order
		// matching IpMode values; refresh uses the same mapping in reverse through getValue.
		ipMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx = ipMode.getSelectedIndex();
				IpMode mode = IpMode.findByValue(idx);

				if (mode == IpMode.GPRS) {
					configureForm.enableModemPanel();
				} else {
					configureForm.disableModemPanel();
				}
			}
		});

		JLabel ipModeLabel = new JLabel(Messages.getString("NetworkPanel.9")); //$NON-NLS-1$
		JComponent ipModeComponent = ipMode;
		ipModeLabel.setToolTipText(Messages.getString("NetworkPanel.10")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		// Only the first row uses a larger top inset (17 for the label, 15 for the combo), leaving
		// extra space above the form; later rows use labelInset and valueInset.
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		this.add(ipModeLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
		this.add(ipModeComponent, c);

		JLabel eth0ModeLabel = new JLabel(Messages.getString("NetworkPanel.11")); //$NON-NLS-1$
		JComponent eth0ModeComponent = eth0Mode;
		eth0ModeLabel.setToolTipText(Messages.getString("NetworkPanel.12")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(eth0ModeLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(eth0ModeComponent, c);

		JLabel eth0MaskComponentLabel = eth0MaskLabel;
		JComponent eth0MaskComponent = eth0Mask;
		eth0MaskComponentLabel.setToolTipText(Messages
				.getString("NetworkPanel.13")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(eth0MaskComponentLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(eth0MaskComponent, c);

		final JLabel ipAddressComponentLabel = this.ipAddressLabel;
		JComponent ipAddressComponent = this.ipAddress;
		ipAddressComponentLabel.setToolTipText(Messages
				.getString("NetworkPanel.14")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(ipAddressComponentLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(ipAddressComponent, c);

		JLabel gatewayLabel = new JLabel(Messages.getString("NetworkPanel.15")); //$NON-NLS-1$
		JComponent gatewayComponent = gateway;
		gatewayLabel.setToolTipText(Messages.getString("NetworkPanel.16") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.17")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(gatewayLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(gatewayComponent, c);

		JLabel dnsLabel = new JLabel(Messages.getString("NetworkPanel.18")); //$NON-NLS-1$
		JComponent dnsComponent = dns;
		dnsLabel.setToolTipText(Messages.getString("NetworkPanel.19") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.20") + Messages.getString("NetworkPanel.21")); //$NON-NLS-1$ //$NON-NLS-2$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dnsLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dnsComponent, c);

		final JLabel dhcpmonHostComponentLabel = this.dhcpmonHostLabel;
		JComponent dhcpmonHostComponent = this.dhcpmonHost;
		dhcpmonHostComponentLabel.setToolTipText(Messages
				.getString("NetworkPanel.22") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.23") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.24") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.25") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.26")); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dhcpmonHostComponentLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(dhcpmonHostComponent, c);

		JLabel ntpServersLabel = new JLabel(Messages
				.getString("NetworkPanel.27")); //$NON-NLS-1$
		JComponent ntpServersComponent = ntpServers;
		ntpServersLabel.setToolTipText(Messages.getString("NetworkPanel.28") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.29") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.30") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.31") //$NON-NLS-1$
				+ Messages.getString("NetworkPanel.32") + Messages.getString("NetworkPanel.33")); //$NON-NLS-1$ //$NON-NLS-2$

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(ntpServersLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = .9; // last one pushes everything up
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		this.add(ntpServersComponent, c);
	}

	/**
	 * A missing ipmode key means STATIC and a missing eth0mode key means BASE_10M, mirroring
	 * update, which removes these keys for those values. Text fields receive the raw property, so
	 * a missing key passes null to setText and leaves the field empty.
	 */
	public void refresh() {
		String ipModeProp = properties.getProperty("ipmode"); //$NON-NLS-1$

		IpMode mode = IpMode.STATIC;
		if (ipModeProp != null) {
			mode = IpMode.findByName(ipModeProp);
		}

		// The combo index comes from mode.getValue(), the inverse of the findByValue lookup used
		// in update and in the listener.
		ipMode.setSelectedIndex(mode.getValue());

		// Sets the modem panel state from the loaded mode directly, so the parent form matches the
		// stored setting after a reload.
		if (mode == IpMode.GPRS) {
			configureForm.enableModemPanel();
		} else {
			configureForm.disableModemPanel();
		}

		String eth0ModeProp = properties.getProperty("eth0mode"); //$NON-NLS-1$
		EthernetMode ethernetMode = EthernetMode.BASE_10M;
		if (eth0ModeProp != null) {
			ethernetMode = EthernetMode.findByName(eth0ModeProp);
		}

		eth0Mode.setSelectedIndex(ethernetMode.getValue());

		String eth0MaskProp = properties.getProperty("eth0mask"); //$NON-NLS-1$
		eth0Mask.setText(eth0MaskProp);

		String ipAddressProp = properties.getProperty("ipaddr"); //$NON-NLS-1$
		ipAddress.setText(ipAddressProp);

		String gatewayProp = properties.getProperty("gateway"); //$NON-NLS-1$
		gateway.setText(gatewayProp);

		String dnsProp = properties.getProperty("dns"); //$NON-NLS-1$
		dns.setText(dnsProp);

		String dhcpmonHostProp = properties.getProperty("dhcpmonhost"); //$NON-NLS-1$
		dhcpmonHost.setText(dhcpmonHostProp);

		String ntpServersProp = properties.getProperty("ntpserver"); //$NON-NLS-1$
		ntpServers.setText(ntpServersProp);
	}

	public boolean update() {
		boolean ret = true;

		int idx = ipMode.getSelectedIndex();
		IpMode mode = IpMode.findByValue(idx);

		// The key is written and then removed again for STATIC, so the stored properties only ever
		// hold a non-default mode.
		properties.put("ipmode", mode.toString()); //$NON-NLS-1$
		if (mode == IpMode.STATIC) {
			properties.remove("ipmode"); //$NON-NLS-1$
		}

		int ethernetIdx = eth0Mode.getSelectedIndex();
		EthernetMode ethernetMode = EthernetMode.findByValue(ethernetIdx);

		properties.put("eth0mode", ethernetMode.toString()); //$NON-NLS-1$
		if (ethernetMode == EthernetMode.BASE_10M) {
			properties.remove("eth0mode"); //$NON-NLS-1$
		}

		final String IP_ADDRESS_PATTERN = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"; //$NON-NLS-1$

		// Resetting to black first clears a red label left by an earlier failed update once the
		// entry is valid.
		eth0MaskLabel.setForeground(Color.BLACK);
		try {
			String maskText = eth0Mask.getText();

			if (maskText != null) {
				maskText = maskText.trim();
				if ((maskText.length() == 0)
						|| (maskText.equals("255.255.255.0"))) { //$NON-NLS-1$
					maskText = null; // removed from properties
				}
			}

			if (maskText != null) {
				if (!maskText.matches(IP_ADDRESS_PATTERN)) {
					throw new GuiException(Messages
							.getString("NetworkPanel.48")); //$NON-NLS-1$
				}

				// Turns the dotted text into four address bytes for validateMask, which throws
				// GuiException if the bits aren't contiguous; that exception lands in the catch
				// below.
				InetAddress mask = InetAddress.getByName(maskText);
				validateMask(mask);
				properties.put("eth0mask", maskText); //$NON-NLS-1$
			}

			if (maskText == null) {
				properties.remove("eth0mask"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			ret = false;
			eth0MaskLabel.setForeground(Color.RED);
			log.error("invalid mask", e); //$NON-NLS-1$
		}

		/* get ipaddr */
		ipAddressLabel.setForeground(Color.BLACK);
		try {
			String ipAddressText = ipAddress.getText();

			if (ipAddressText != null) {
				ipAddressText = ipAddressText.trim();
				if (ipAddressText.length() == 0) {
					ipAddressText = null; // removed from properties
				}
			}

			// Unlike the mask, the IP address gets only the pattern check before it is stored.
			if (ipAddressText != null) {
				if (!ipAddressText.matches(IP_ADDRESS_PATTERN)) {
					throw new GuiException("invalid network mask"); //$NON-NLS-1$
				}

				properties.put("ipaddr", ipAddressText); //$NON-NLS-1$
			}

			if (ipAddressText == null) {
				properties.remove("ipaddr"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			ret = false;
			ipAddressLabel.setForeground(Color.RED);
			log.error("invalid ip address", e); //$NON-NLS-1$
		}

		/* get dhcpmonHost */
		dhcpmonHostLabel.setForeground(Color.BLACK);
		try {
			String dhcpmonHostText = dhcpmonHost.getText();

			if (dhcpmonHostText != null) {
				dhcpmonHostText = dhcpmonHostText.trim();
				if (dhcpmonHostText.length() == 0) {
					dhcpmonHostText = null; // removed from properties
				}
			}

			// The DHCP-monitor host also gets only the pattern check, so host names are rejected
			// here.
			if (dhcpmonHostText != null) {
				if (!dhcpmonHostText.matches(IP_ADDRESS_PATTERN)) {
					throw new GuiException("invalid dhcp address"); //$NON-NLS-1$
				}

				properties.put("dhcpmonhost", dhcpmonHostText); //$NON-NLS-1$
			}

			if (dhcpmonHostText == null) {
				properties.remove("dhcpmonhost"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			ret = false;
			dhcpmonHostLabel.setForeground(Color.RED);
			log.error("invalid DHCP ip address", e); //$NON-NLS-1$
		}

		/*
		 * gateway, dns and ntp servers are stored without checking against
		 * IP_ADDRESS_PATTERN
		 */
		String gatewayText = gateway.getText();

		// Gateway, DNS and NTP text is trimmed, and only a blank value changes behaviour: it
		// removes the key instead of storing an empty string.
		if (gatewayText != null) {
			gatewayText = gatewayText.trim();
			if (gatewayText.length() == 0) {
				gatewayText = null; // means cull from properties
			}
		}

		if (gatewayText != null) {
			properties.put("gateway", gatewayText); //$NON-NLS-1$
		}

		if (gatewayText == null) {
			properties.remove("gateway"); //$NON-NLS-1$
		}

		/* get dns */
		String dnsText = dns.getText();

		if (dnsText != null) {
			dnsText = dnsText.trim();
			if (dnsText.length() == 0) {
				dnsText = null; // removed from properties
			}
		}

		if (dnsText != null) {
			properties.put("dns", dnsText); //$NON-NLS-1$
		}

		if (dnsText == null) {
			properties.remove("dns"); //$NON-NLS-1$
		}

		// NTP text is stored as typed after trimming, so names as well as dotted addresses are
		// kept.
		String ntpServersText = ntpServers.getText();

		if (ntpServersText != null) {
			ntpServersText = ntpServersText.trim();
			if (ntpServersText.length() == 0) {
				ntpServersText = null; // removed from properties
			}
		}

		if (ntpServersText != null) {
			properties.put("ntpserver", ntpServersText); //$NON-NLS-1$
		}

		if (ntpServersText == null) {
			properties.remove("ntpserver"); //$NON-NLS-1$
		}

		// False if any of the mask, IP address or DHCP-monitor host checks failed; every other key
		// has been updated regardless.
		return ret;
	}

	boolean validateMask(InetAddress mask) {
		byte[] addr = mask.getAddress();
		ByteBuffer bb = ByteBuffer.wrap(addr);
		// ByteBuffer reads big-endian by default, so the first octet becomes the high eight bits
		// of the int.
		int single = bb.getInt();

		/*
		 * lowest bit of the last octet must not be set
		 */
		if ((single & 1) == 1) {
			throw new GuiException(Messages.getString("NetworkPanel.3")); //$NON-NLS-1$
		}

		/*
		 * once a 0 is found, any 1 following it is invalid
		 */

		boolean one = true;
		// Stops before bit 0 because the check above has already rejected a set bit 0.
		for (int i = 31; i > 0; i--) {
			if (one) {
				// At i = 31, 1 << i is the sign bit and negative, but masking and comparing with
				// zero still tests that single bit.
				if ((single & (1 << i)) == 0) {
					one = false;
				}
			} else {
				if ((single & (1 << i)) != 0) {
					throw new GuiException(Messages
							.getString("NetworkPanel.64")); //$NON-NLS-1$
				}
			}
		}

		return true;
	}
}
