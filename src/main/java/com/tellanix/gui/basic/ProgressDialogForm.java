/*
 * Builds a progress dialog that stacks an HTML headline, a scrolling log, one button and a
 * progress bar in grid rows 0 to 3, with an optional status bar in row 4. Both constructors go
 * through setupForm, which stores the message before initialize reads it, then adds the status bar
 * if asked and sets the preferred size. Callers feed it through appendText for log lines,
 * setMaximum, setProgress and setIndeterminate for the bar, and setOkText or setErrorText to
 * finish with a new headline and button label.
 */
package com.tellanix.gui.basic;

import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * The basic layout for a progress form with a message on top,
 * a progress log, a button and a progress bar.
 */
public class ProgressDialogForm extends DialogForm {
	protected StatusBar statusBar = new StatusBar();
	
	protected String message = Messages.getString("ProgressDialogForm.0");
	
	/**
	 * Starts with range 0 to 100; setMaximum can widen it, which changes what a given setProgress
	 * value means.
	 */
	protected JProgressBar progress = new JProgressBar(0, 100);
	protected JButton cancelButton = new JButton(Messages.getString("ProgressDialogForm.1"));
	protected JTextArea progressText = new JTextArea();
	
	protected JEditorPane textPane = new JEditorPane();

	/**
	 * Runs inside the constructors, so a subclass override of initialize executes before that
	 * subclass's own field initializers.
	 */
	public void setupForm(JFrame owner, String msg, boolean enableStatusBar) {
		message = msg;
		initialize();
		
		if(enableStatusBar)
		   initializeStatusBar();
		
		setPreferredSize(new Dimension(400, 300));
	}
	
	/**
	 * Creates the form with the text displayed at the top.
	 * 
	 * @param owner the owner window for modal behavior
	 * @param msg the message
	 */
	public ProgressDialogForm(JFrame owner, String msg) {
		super(owner);
		setupForm(owner, msg, false);
	}
	
	public ProgressDialogForm(JFrame owner, String msg, boolean enableStatusBar) {
		super(owner);
		setupForm(owner, msg, enableStatusBar);
	}
	
	public void initialize() {
		super.initialize();
		GridBagConstraints c = new GridBagConstraints();
		
		c.weightx = 1.0;
        // The headline row gets weight 0.5 against 0.999 for the log row, so the log takes most
        // extra height.
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 1, 10, 1);
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;

        setText(message);
        textPane.setEditable(false);
		Border border = BorderFactory.createEtchedBorder();
        textPane.setBorder(border);
		panel.add(textPane, c);

		c.weightx = 1.0;
        c.weighty = 0.999;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 1, 10, 1);
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        // Moves to row 1; each later gridy++ adds one row, ending with the progress bar at row 3.
        c.gridy++;
        progressText.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(progressText);
        scrollPane.setBorder(border);
		panel.add(scrollPane, c);
		
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTH;
        // NONE keeps the button at its natural size instead of stretching it across the row.
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 1, 10, 1);
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy++;
		JButton button = cancelButton;
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		}; 
		button.addActionListener(listener);
		panel.add(button, c);
		
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 1, 10, 1);
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy++;
		panel.add(progress, c);
	}



	public void initializeStatusBar() {
		GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // Row 4 sits directly below the progress bar, which initialize places at row 3.
        c.gridy = 4;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 6, 2, 6);
        c.ipadx = 0;
        c.ipady = 0;
        panel.add(this.statusBar, c);
	}
	
	public void cancel() {
		setVisible(false);
	}

	/**
	 * May be called from outside the event thread, so the append
	 * is retried until it succeeds instead of letting an exception
	 * escape to the caller.
	 * 
	 * @param text what to append
	 */
	public void appendText(String text) {
		boolean done = false;
		while(!done) {
			try {
				// Set before the append so a normal return ends the loop; an exception resets it
				// and the append is tried again, with no limit on attempts.
				done = true;
				progressText.append(text);
			}
			catch(Exception e) {
				done = false;
			}
		}
		progressText.setWrapStyleWord(true);
	    // Moving the caret to the end keeps the scroll pane on the newest text.
	    progressText.setCaretPosition(progressText.getDocument().getLength());
	}
	
	public void setText(String text) {
		String htmlText = MessageFormat.format("<html><center><h3>{0}", text);
		textPane.setContentType("text/html");
		textPane.setText(htmlText);		
		progressText.setCaretPosition(progressText.getDocument().getLength());
	}

	public void setOkText(String text) {
		String htmlText = MessageFormat.format("<html><center><h3>{0}", text);
		textPane.setContentType("text/html");
		textPane.setText(htmlText);	
		setButtonLabel(Messages.getString("ProgressDialogForm.6"));
		// Fills the bar only while the maximum is 100; after setMaximum(400) this shows a quarter.
		setProgress(100.0);
		progressText.setCaretPosition(progressText.getDocument().getLength());
	}


	
	public void setErrorText(String text) {
		// MessageFormat strips the quotes around red, so the markup becomes color=red, which HTML
		// still accepts.
		String htmlText = MessageFormat.format("<html><center><h3 color='red'>{0}", text);
		textPane.setContentType("text/html");
		textPane.setText(htmlText);
		setButtonLabel(Messages.getString("ProgressDialogForm.9"));
		progressText.setCaretPosition(progressText.getDocument().getLength());
	}

	public void setMaximum(double max) {
		// The cast truncates toward zero, so 99.9 becomes 99.
		progress.setMaximum((int) max);
	}
	
	public void setProgress(double perc) {
		progress.setValue((int) perc);
	}

	public void setButtonLabel(String text) {
		cancelButton.setText(text);
	}
	
	public void setIndeterminate(boolean val) {
		progress.setIndeterminate(val);
	}
	
	
	
	public void setStatusBarText(String msg) {
		this.statusBar.setStatusText(msg);
	}
	
	public void setStatusBarErrorText(String msg) {
		this.statusBar.setStatusErrorText(msg);	
	}
}
