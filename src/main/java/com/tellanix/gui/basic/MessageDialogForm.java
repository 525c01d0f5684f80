package com.tellanix.gui.basic;

import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog with a read-only wrapping text area and one button that hides the dialog and clears the
 * text.
 */
public class MessageDialogForm extends DialogForm {
	private JPanel upperPanel = new JPanel();
	private JPanel lowerPanel = new JPanel();
	
	private JButton button = new JButton(Messages.getString("MessageDialogForm.0")); //$NON-NLS-1$
	private JLabel label = new JLabel(""); //$NON-NLS-1$
	private JTextArea textArea = new JTextArea("", 10, 30); //$NON-NLS-1$
	/**
	 * Both scroll bars are always shown, even though lines wrap.
	 */
	private JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

	/**
	 * MessageDialog which has a message area to display messages
	 */
	public MessageDialogForm(JFrame owner) {
		super(owner);
						
		textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
	}
	
	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Clearing on close means the next showing starts empty. Text from earlier
			// appendMessage calls does not carry over.
			MessageDialogForm.this.setVisible(false);
			MessageDialogForm.this.textArea.setText(""); //$NON-NLS-1$
		}
	}
	private ButtonListener bl = new ButtonListener();
	
	
	/**
	 * The DialogForm is okay and responsible for putting together the buttons
	 * on the bottom.   Per form were responsible for putting together the 
	 * actual content
	 */
	public void initialize() {
		super.initialize();
		
		// Now create the main panel which is positioned in the middle
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(1, 1, 1, 1);
		c.ipadx = 0;
		c.ipady = 0;
		// The upper and lower panels both get weight 1.0, so they split extra space evenly between
		// rows 0 and 1.
		panel.add(upperPanel, c);
		c.gridy = 1;
		panel.add(lowerPanel, c);
		
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // The panel keeps JPanel's default FlowLayout, so the scroll pane stays near the 10 by 30
        // size of the text area instead of stretching.
        upperPanel.add(scrollPane);
        
		button.addActionListener(bl);
		lowerPanel.add(button);
		lowerPanel.add(label);
	}

	/**
	 * Sets the label
	 *
	 */
	public void setLabelText(String msg) {
	   label.setText(msg);
	}
	
	/**
	 * Appends a message to the end of JTextArea
	 * 
	 * @param msg what to append
	 */
	public void appendMessage(String msg) {
	  // The whole text is rebuilt on each append. The caret then moves to the end so the newest
	  // text is visible.
	  String s = textArea.getText();
	  msg = s + msg; 
	  textArea.setText(msg);
      textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	/**
	 * Replaces the text area contents with the message
	 * 
	 * @param msg What to set the message to
	 */
	public void setMessage(String msg) {
	   // The caret is moved to the end to match appendMessage.
	   textArea.setText(msg);
       textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
}
