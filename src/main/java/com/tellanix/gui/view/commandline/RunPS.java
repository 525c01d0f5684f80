/*
 * Opens a window with a 400x400 scrolling text pane and then starts a named thread running ps
 * through an APCommandRunner. The runner writes the base station's reply into the pane, so the
 * window appears empty until the reply arrives. Each call builds a new frame but reuses this
 * object's single pane.
 */
package com.tellanix.gui.view.commandline;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class RunPS {

	private JTextPane tp = new JTextPane();
	private JScrollPane sp = new JScrollPane(tp);
	
	public void run() {
		JFrame f = new JFrame(Messages.getString("RunPS.0"));
		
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
        c.insets = new Insets(15, 15, 15, 15);
        c.ipadx = 0;
		JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
		contentPane.add(p, BorderLayout.CENTER);
	    
	    tp.setPreferredSize(new Dimension(400, 400));
		p.add(sp, c);
		
		//set up window
        URL url = BasicForm.class.getResource("icon.gif");
        // If icon.gif is not found next to BasicForm, the frame keeps its default icon.
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            f.setIconImage(icon.getImage());
        }

        f.pack();
        f.setLocationRelativeTo(null);
        f.setVisible(true);

        // Run the ps command.
		APCommandRunner cmdRunner = new APCommandRunner();
		cmdRunner.setCommand("ps");
		cmdRunner.setTP(tp);
		// The command is started only after the frame is visible, so the window is not held back
		// while the network call runs.
		Thread th = new Thread(cmdRunner);
		th.setName("ps command runner");
		th.start();
	}	
}
