/*
 * Shows a dialog with a message label above a save button and a close button. Save disables itself
 * and runs a SaveController over the application's SNP connection. Either outcome first calls
 * unrealize on this dialog and then runs the controller's own success or failure handling. Close
 * only hides the dialog.
 */
package com.tellanix.gui.basic;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.main.SaveController;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveDialogForm extends DialogForm {
    private static final Log log = LogFactory.getLog(SaveDialogForm.class);
    /**
     * Replaced in the constructor by the owner frame, which is later handed to SaveController as
     * its parent.
     */
    private JFrame frame = new JFrame();
    private JPanel upperPanel = new JPanel();
    private JPanel lowerPanel = new JPanel();
    private JButton saveButton = new JButton(Messages.getString("SaveDialogForm.0")); //$NON-NLS-1$
    private JButton closeButton = new JButton(Messages.getString("SaveDialogForm.1")); //$NON-NLS-1$
    public SaveDialogForm(JFrame frame){
        super(frame);
        this.frame = frame;
        initialize();
    }
    public void initialize() {
        // The base initialization runs before anything is added to the inherited panel.
        super.initialize();
        GridBagConstraints c = new GridBagConstraints();
        // Add top label
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH; 
        c.insets = new Insets(5,5,5,5); 
        c.ipadx = 0;
        c.ipady = 0; 
        JLabel label = new JLabel();
        label.setText(Messages.getString("SaveDialogForm.2")); //$NON-NLS-1$
        upperPanel.add(label);
        panel.add(upperPanel, c);
        // add buttons
        c.gridy = 1;
        saveButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Disabled before the save starts so that a second click cannot launch another
                // save; nothing in this class enables it again.
                saveButton.setEnabled(false);
                saveToFlash();
            }
        });
        lowerPanel.add(saveButton);
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        lowerPanel.add(closeButton);
        panel.add(lowerPanel, c);
    }
    private void saveToFlash(){
    	SnpConnection conn = Application.getGuiApplication().getSnpConnection();
        log.debug("saving to flash"); //$NON-NLS-1$
        // The anonymous subclass tears this dialog down before delegating, so the dialog goes away
        // whether the save succeeds or fails.
        SaveController c = new SaveController(frame, conn){
        	public void onSuccess(){
        		SaveDialogForm.this.unrealize();
                super.onSuccess();
        	}
        	public void onFailure(){
        		SaveDialogForm.this.unrealize();
                super.onFailure();
        	}
        };
        c.execute();
    }
}
