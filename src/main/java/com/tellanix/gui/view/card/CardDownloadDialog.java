/*
 * Lets the user pick a local file and hands it to a CgiWgetDownload that calls the device's
 * c170install.cgi. open() hides the chooser, shows a notice, and then chooses a transfer type.
 * Type 2 is used when the device version is 33 or later and the system menu is enabled. Otherwise,
 * with protocol fixed to "HTTP-direct", the user is asked for a local IP address and type 0 is
 * used. upgrade170ViaHttp() builds and starts the transfer and then shows the card table form.
 */
package com.tellanix.gui.view.card;

import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.CgiWgetDownload;
import com.tellanix.util.Messages;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CardDownloadDialog extends FileChooserDialogForm
{

    public CardDownloadDialog( final JFrame owner, final String dir )
    {
        // Passes only help text to the base chooser, so unlike the backup dialog no file filter is
        // set.
        super( owner, dir, Messages.getString( "CardDownloadDialog.0" ) );
        initialize();
    }

    @Override
    public void initialize()
    {
        setTitle( Messages.getString( "CardDownloadDialog.1" ) );
        super.initialize();
    }

    @Override
    public void open( final File source ) throws Exception
    {
    	this.setVisible(false);
    	
    	JOptionPane.showMessageDialog(null, Messages.getString("CardDownloadDialog.2") + Messages.getString("CardDownloadDialog.3") + Messages.getString("CardDownloadDialog.4"));
    	
    	final Application app = Application.getGuiApplication();
    	final InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm().getInfoPanel();
                           
    	// The version comes from the system information panel, as in the backup dialog.
    	final int apVersion = infoPanel.getApVersion();
    	
    	final String protocol = "HTTP-direct";
    	
    	// Type 2 passes no local address.
    	if (apVersion >= 33 && app.getMainForm().systemMenuIsEnabled()) {
   			upgrade170ViaHttp(source, 2, null);
    	}
    	else if (protocol.equals("HTTP-direct")) {
        	String localIPAddr = JOptionPane.showInputDialog(Messages.getString("CardDownloadDialog.7"));
        	// Keeps prompting while the answer is empty; Cancel returns null, which ends the loop.
        	while (localIPAddr != null && localIPAddr.isEmpty()) {
            	localIPAddr = JOptionPane.showInputDialog(Messages.getString("CardDownloadDialog.8"));
        	}

        	// the input dialog was cancelled
        	if (localIPAddr == null) {
        		return;
        	}

        	upgrade170ViaHttp(source, 0, localIPAddr);

    		this.setVisible(false);
    	}
    	else if (protocol.equals("HTTP-ssh-tunnel")) {
    		upgrade170ViaHttp(source, 1, null);

    		this.setVisible(false);
    	}
    }
    
    /**
     * transferType is 0, 1 or 2 as chosen in open(); localIPAddr is set only for type 0 and is
     * null otherwise.
     */
    private void upgrade170ViaHttp(File source, int transferType, String localIPAddr) {
    	final CgiWgetDownload cwd = new CgiWgetDownload(source,
    			transferType,
    			localIPAddr,
    			Messages.getString("CardDownloadDialog.10"), 
    			"/cgi-bin/c170install.cgi",
    			false,
    			Messages.getString("CardDownloadDialog.12"),
    			Messages.getString("CardDownloadDialog.13"));
    	
    	// After starting the transfer, this shows the card table form.
    	cwd.start();

    	Application.getGuiApplication().getMainForm().getCardTableForm().realize();
 	}
}
