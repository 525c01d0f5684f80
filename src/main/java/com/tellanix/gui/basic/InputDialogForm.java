package com.tellanix.gui.basic;

import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * The basic layout for most of our input forms with the button
 * on the bottom and text above.
 */
public abstract class InputDialogForm extends DialogForm {
	/**
	 * The status bar sits in row 1 of content, below the message.
	 */
	protected StatusBar statusBar = new StatusBar();
	
	/**
	 * Default text, replaced by the constructor argument.
	 */
	protected String message = Messages.getString("InputDialogForm.0");

	/**
	 * Creates the form calling the subclass set who is to be
	 * the text displayed at the top.  This is fairly common across
	 * all sub classes and is encapsulated in this abstract form
	 * 
	 * @param owner the owner window for modal behavior
	 * @param msg the message
	 */
	public InputDialogForm(JFrame owner, String msg) {
		super(owner);
		message = msg;
	}
	
	public void initialize() {
		// content and panel are prepared by super.initialize(), so it must run before anything is
		// added.
		super.initialize();
		GridBagConstraints c = new GridBagConstraints();
		
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 1;
        content.add(statusBar, c);

		
        
        // for now were going to use a jeditorpane to render
        // the top message for readability
        c.weightx = 1.0;
        // A weight near 1 gives the message almost all spare vertical space.
        c.weighty = 0.999;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 1, 10, 1);
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 0;

        // The message is inserted into HTML as it is, so any markup in it is rendered.
        String htmlText = MessageFormat.format("<html><center><h3 color='#27a72b'>{0}", message);
        JEditorPane msgPane = new JEditorPane();
        // displays top label in specific format
		Font font = new Font("Serif", Font.ITALIC, 30);
		msgPane.setFont(font);
		msgPane.setContentType("text/html");
		msgPane.setText(htmlText);
		msgPane.setAlignmentY(JComponent.TOP_ALIGNMENT);
		// This replaces the TOP_ALIGNMENT set on the line above. 0.5 is the value that stays.
		msgPane.setAlignmentY((float) 0.5);
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
        msgPane.setBorder(border);
        // disable text editing
	    msgPane.setEditable(false);
	    // The preferred height of 65 pixels is fixed. Longer text scrolls inside the scroll pane.
	    msgPane.setPreferredSize(new Dimension(380, 65));
	    JScrollPane sp = new JScrollPane();
		sp.getViewport().add(msgPane);
 
        
		panel.add(sp, c);
	}
	

	
	/**
	 * Only hides the dialog. It is not disposed and can be shown again.
	 */
	public void cancel() {
		setVisible(false);
	}
}
