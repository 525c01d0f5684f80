/*
 * Builds a window holding one tabbed pane with a single SSH panel tab, and installs that panel's
 * own menu as the frame's menu bar. The constructor creates the panel from an empty Properties
 * object and the main form before calling initialize, which needs the panel to exist.
 */
package com.tellanix.gui.view.vpn;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.gui.view.ssh.SshPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VPNForm extends BasicForm {
	private static final Log log = LogFactory.getLog(VPNForm.class);
	/**
	 * Starts empty and is handed to the SSH panel at construction; this form never fills or reads
	 * it.
	 */
	private Properties properties = new Properties();
	private MainForm mf;
	private SshPanel sshPanel;

	public VPNForm(MainForm mf) {
		super("VPN ");
		this.mf = mf;
		this.sshPanel = new SshPanel(this.properties, mf);
		initialize();
	}

	public void initialize() {
		JTabbedPane tab = new JTabbedPane();

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		// A 15-pixel margin on every side, with BOTH fill and full weights, lets the tab pane grow
		// with the window.
		c.insets = new Insets(15, 15, 15, 15);
		c.ipadx = 0;
		mainPanel.add(tab, c);

		tab.addTab("sshPanel", sshPanel);

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = sshPanel.createSshMenu();
		menuBar.add(menu);
		// frame and mainPanel come from BasicForm; the menu bar is built from the panel's menu, so
		// it matches the tab's content.
		frame.setJMenuBar(menuBar);
		frame.setName("VPN");
	}

	public SshPanel getSshPanel() {
		return sshPanel;
	}

	/**
	 * Replacing the panel only changes what getSshPanel returns; the tab and menu built by
	 * initialize keep the original panel.
	 */
	public void setSshPanel(SshPanel sshPanel) {
		this.sshPanel = sshPanel;
	}

	public void realize() {
		super.realize();
	}
}
