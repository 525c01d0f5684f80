package com.tellanix.gui.view.about;

import com.tellanix.gui.basic.DialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.startup.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class AboutDialog extends DialogForm {
	JFrame owner;
	ImageIcon icon;
	
	public AboutDialog(JFrame owner) {
		super(owner);
		
		if (icon == null) {
			// getResource resolves the name relative to this class's package, so the image must
			// sit beside the class on the classpath.
			URL url = AboutDialog.class.getResource("about.jpg");
				icon = new ImageIcon(url);
		}
		initialize();
	}
	
	public void initialize()
	{
		setTitle("About VDS240 ..."); //$NON-NLS-1$
		Color background = new Color(252,254,251);
		panel.setBackground(background);
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		// 10 pixels above the logo and 20 below separate it from the text block.
		c.insets = new Insets(10, 1, 20, 1);
		c.ipadx = 0;
		c.ipady = 0;
		c.gridy = 0;
		panel.add(getLogo(), c);
		
		c.gridy++;
		c.insets = new Insets(1, 1, 20, 1);
		panel.add(getCopyright(),c);
		c.gridy++;
		// The button row takes most of the spare vertical space, and the NORTH anchor keeps the
		// button at the top of that space.
		c.weighty = 0.9;
		c.insets = new Insets(1, 1, 5, 1);
		panel.add(getDismissButton(),c);
		setContentPane(panel);
		
	}
	
	private JPanel getCopyright()
	{
		String version = Application.getMessage("version");
		JPanel panel = new JPanel(new GridBagLayout());
		Color backgroundColor = panel.getBackground();

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		c.ipadx = 0;
		c.ipady = 0;

		String versionString = "Version " + version + " ";
		// This reads the Implementation-Version from the manifest of the package holding the
		// startup class. For example, version "2.1" with manifest entry "b45" gives "Version 2.1
		// b45"; with no entry it gives "Version 2.1 ".
		String istr = gui.class.getPackage().getImplementationVersion();
		if (istr != null)
			versionString += istr;
		JTextArea field = new JTextArea(versionString);
		// Each text area takes the panel's background and has no border and no editing, so it
		// reads like a label but can still be selected.
		field.setBackground(backgroundColor);
		field.setAlignmentX(Component.CENTER_ALIGNMENT);
		field.setEditable(false);
		field.setBorder(null);
		panel.add(field, c);
		c.gridy++;
		field = new JTextArea("Copyrighted (C) 2007 Acme Roadway Corp.");
		field.setBackground(backgroundColor);
		field.setAlignmentX(Component.CENTER_ALIGNMENT);
		field.setEditable(false);
		field.setBorder(null);
		panel.add(field, c);
		c.gridy++;
		c.weighty = 0.9;
		field = new JTextArea("All Rights Reserved."); //$NON-NLS-1$
		field.setBackground(backgroundColor);
		field.setAlignmentX(Component.CENTER_ALIGNMENT);
		field.setEditable(false);
		field.setBorder(null);
		panel.add(field, c);

		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// The whole dialog is sized to 300 by 225 here, as a side effect of building this panel.
		setSize(new Dimension(300,225));
		return panel;
	}
	
	private JLabel getLogo() {
		JLabel logo = new JLabel(icon);
		return logo;
	}

	private JButton getDismissButton() {
		JButton button = new JButton("OK"); //$NON-NLS-1$
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is hidden, not disposed, so it can be shown again.
				setVisible(false);
			}
		});
		return button;
	}

}
