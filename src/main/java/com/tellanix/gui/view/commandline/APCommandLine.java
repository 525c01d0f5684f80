/*
 * Opens a window with a command field, a Run button and a scrolling output pane. Each click
 * rejects an empty command with an alert, and otherwise starts a new named thread running an
 * APCommandRunner. That runner sends the command to the base station's cmd.cgi and replaces the
 * pane's text with the reply.
 */
package com.tellanix.gui.view.commandline;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class APCommandLine {

	/**
	 * One pane is shared by every run from this window, so each reply overwrites the previous
	 * output.
	 */
	private JTextPane tp = new JTextPane();
	private JScrollPane sp = new JScrollPane(tp);
	
	public void showDialog() {
		JFrame f = new JFrame(Messages.getString("APCommandLine.0"));
		
		Container contentPane = f.getContentPane();
		int y = 0;
		
		GridBagConstraints c = new GridBagConstraints();
		// No padding.
		c.gridwidth = 1;
		c.gridheight = 1;
        c.gridx = 0;
        c.gridy = y;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        // These insets put a 15-pixel margin around every cell in the grid.
        c.insets = new Insets(15, 15, 15, 15);
        c.ipadx = 0;
		JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
		contentPane.add(p, BorderLayout.CENTER);
		
		//get the command to execute
			final JTextField cmdTF = new JTextField(15);
			
			//run the entered command remotely through an APCommandRunner
			JButton b = new JButton(Messages.getString("APCommandLine.2"));
		    b.addActionListener(	new ActionListener() {
		        	public void actionPerformed(final ActionEvent e) {
		        		String cmd = cmdTF.getText();

		        		if ( cmd == null ) {
		        			AlertDialog.showAlertDialog(Messages.getString("APCommandLine.3"));
		        			return;
		        		}
		        		if ( cmd.length() <= 0 ) {
		        			AlertDialog.showAlertDialog(Messages.getString("APCommandLine.4"));
		        			return;
		        		}
		        		
		        		APCommandRunner cmdRunner = new APCommandRunner();
		        		cmdRunner.setCommand(cmd);
		    			cmdRunner.setTP(tp);
		    			// The command runs on its own thread so the network call does not block
		    			// the Swing event thread; several clicks can start several runs at once.
		    			Thread th = new Thread(cmdRunner);
		    			th.setName(Messages.getString("APCommandLine.5"));
		    			th.start();
		        	}
		        }
		    );
		    // The field and button share row 0, in columns 0 and 1.
		    p.add(cmdTF, c);
		    c.gridx = 1;
		    p.add(b, c);

			c.gridx = 0;
		    // The output pane goes in row 2 and spans both columns, under the field and button.
		    c.gridy = 2;
		    c.gridwidth = 2;
		    tp.setPreferredSize(new Dimension(400, 400));
			p.add(sp, c);
			
			//set up window
	        URL url = BasicForm.class.getResource("icon.gif");
	        if (url != null) {
	            ImageIcon icon = new ImageIcon(url);
	            f.setIconImage(icon.getImage());
	        }

	        // pack sizes the frame from the 400x400 preferred size, and a null reference centres
	        // it on screen.
	        f.pack();
	        f.setLocationRelativeTo(null);
	        f.setVisible(true);	

	}	
}
