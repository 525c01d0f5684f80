/*
 * Abstract dialog that puts a single-selection JFileChooser under the InputDialogForm message and
 * passes the approved file to the subclass's open method. The constructors set the start
 * directory, turn off multi-selection and the accept-all filter, and optionally install one
 * filter; initialize must then run to lay out the chooser and connect its buttons. Approving calls
 * open and hides the dialog only if open returns normally; if open throws, the dialog stays up and
 * shows the exception message in the status bar.
 */
package com.tellanix.gui.basic;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

public abstract class FileChooserDialogForm extends InputDialogForm {
	protected JFileChooser chooser;
	
	public FileChooserDialogForm(JFrame owner, String dir, String msg, FileFilter filter) {
		this(owner, dir, msg);
		// The chooser exists only after the delegated constructor runs, so the filter can only be
		// set here.
		chooser.setFileFilter(filter);
	}

	public FileChooserDialogForm(JFrame owner, String dir, String msg) {
		super(owner, msg);
		chooser = new JFileChooser(dir);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
	}
	
	public void initialize() {
		super.initialize();
		JPanel shell = new JPanel(new GridBagLayout());
		Border border = BorderFactory.createEtchedBorder();
		shell.setBorder(border);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.999;
		c.weighty = 0.999;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(3, 3, 3, 3);
		c.ipadx = 0;
		c.ipady = 0;
		shell.add(chooser, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		// Row 1 sits under the message pane, and this tiny weighty leaves nearly all extra panel
		// height to row 0.
		c.weighty = 0.001;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 1, 1, 1);
		c.ipadx = 0;
		c.ipady = 0;
		panel.add(shell, c);
		
		ActionListener actionListener = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equals(JFileChooser.CANCEL_SELECTION)) {
					cancel();
				} else if (command.equals(JFileChooser.APPROVE_SELECTION)) {
					try {
						File target = chooser.getSelectedFile();
						open(target);
						setVisible(false);
					} catch (Exception x) {
						statusBar.setStatusErrorText(x.getMessage());
					}
				}
		    }    
		};
		chooser.addActionListener(actionListener);
        
		this.setSize(new Dimension(620, 480));
	}

	public abstract void open(File file) throws Exception;

}
