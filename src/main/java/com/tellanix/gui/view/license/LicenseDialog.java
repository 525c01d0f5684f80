/*
 * Lets the user pick a .lic file, copies it to /tmp on the connected access point under a name
 * with a random suffix, then asks the device's license.cgi to install it and reports the license
 * type. open first checks that a connection exists and is IP based, then hides the chooser and
 * starts a background thread while a progress form is shown. The thread chooses an HTTP or FTP
 * transfer from the device version, feeds transfer progress into the form, and ends by setting OK
 * or error text on it. Cancelling the progress form interrupts the thread held in the runner
 * field.
 */
package com.tellanix.gui.view.license;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.CgiClient;
import com.tellanix.util.FileFilterMaker;
import com.tellanix.util.FtpClient;
import com.tellanix.util.FtpClientListener;
import com.tellanix.util.HttpTransferClient;
import com.tellanix.util.HttpTransferClientListener;
import com.tellanix.util.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The dialog to choose a license file to upload to ACP.
 */
public class LicenseDialog extends FileChooserDialogForm {
    private static final Log log = LogFactory.getLog(LicenseDialog.class);

    private final static String HELP_MSG = Messages.getString("LicenseDialog.0") + //$NON-NLS-1$
	Messages.getString("LicenseDialog.1"); //$NON-NLS-1$
    
    /**
     * Upload thread started by open; the progress form's cancel interrupts it and then clears this
     * field.
     */
    Thread runner;

    private static FileFilter JFFS2_FILTER = FileFilterMaker.getFileFilter(
									   ".lic", Messages.getString("LicenseDialog.3")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Gives the chooser base the help text and the .lic filter, then builds the form.
     */
    public LicenseDialog(JFrame owner, String dir) {
	super(owner, dir, HELP_MSG, JFFS2_FILTER);
	initialize();
    }

    /**
     * The title is set before the base class builds the rest of the form.
     */
    public void initialize() {
	setTitle(Messages.getString("LicenseDialog.4")); //$NON-NLS-1$
	super.initialize();
    }

    /**
     * Upload the chosen license file to the Access Point and inform the user of the results.
     * @param source - the file chosen by the user.
     */
    public void open(File source) throws Exception {
        // target name is the source name with a random numeric suffix
        String target = MessageFormat.format("{0}.{1,number,###}", //$NON-NLS-1$
					     new Object[] { source.getName(),
							    new Integer((int) (Math.random() * 1000)) 
					     });
        Application app = Application.getGuiApplication();

        // Both checks throw before the chooser is hidden or any thread is started, so a rejected
        // attempt transfers nothing.
        if (!app.isConnected()) {
            throw new GuiException(Messages.getString("LicenseDialog.6")); //$NON-NLS-1$
        }
        SnpConnection conn = app.getSnpConnection();
        if (!(conn instanceof SnpIpConnection)) {
            throw new GuiException(Messages.getString("LicenseDialog.7")); //$NON-NLS-1$
        }
        setVisible(false);
        final SnpIpConnection ipconn = ((SnpIpConnection) conn);
        ProgressDialogForm form = new ProgressDialogForm(
							 owner, Messages.getString("LicenseDialog.8")) { //$NON-NLS-1$
                // Stops the upload if a thread is recorded, then lets the base form finish its own
                // cancel handling.
                public void cancel() {
		    if (runner != null) {
			runner.interrupt();
		    }
		    runner = null;
		    super.cancel();
		}
	    };
        
        // Runs off the event thread. Every outcome ends as text on the progress form: setOkText on
        // success, and setErrorText for any exception from reading, transfer or the CGI call.
        Runnable runner = new Runnable() {
		public void run() {
		    try {
			InputStream fis = new FileInputStream(source);
			long size = source.length();
			int csum = 0;
			
			Application app = Application.getGuiApplication();
			InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm().getInfoPanel();
			int apVersion = infoPanel.getApVersion();				
		    	// Devices at version 33 or later receive the file over HTTP. Older ones use FTP,
		    	// which needs an explicit connect and close. Either path returns the checksum that
		    	// license.cgi is given below.
		    	if(apVersion>= 33)
		    	{
		    		HttpTransferClient client = new HttpTransferClient(ipconn.getHost());
				
				HttpTransferClientListener listener = new HttpTransferClientListener() {
					public void progress(double perc) {
					    form.setProgress(perc);
					}
				    };
				
				client.setListener(listener);
				// The target is the chosen name plus a dot and a number from 0 to 999. For
				// example, site.lic with a random value of 0.4271 gives 427, so the file is sent
				// to /tmp/site.lic.427.
				csum = client.put(fis, "/tmp/" + target, size); //$NON-NLS-1$			
			}
			else 
			{
				FtpClient client = new FtpClient(ipconn.getHost());
				client.connect();
				FtpClientListener listener = new FtpClientListener() {
					public void progress(double perc) {
					    form.setProgress(perc);
					}
				    };

				client.setListener(listener);
                csum = client.put(fis, "/tmp/" + target, size); //$NON-NLS-1$		
				client.close();
			}
			    
			// uploading license file and verifying.
			CgiClient cgi = new CgiClient(ipconn.getHost());
			// The CGI gets the uploaded name and the checksum from the transfer; its reply text is
			// parsed token by token below.
			String type = cgi.send("/cgi-bin/license.cgi", target, csum); //$NON-NLS-1$
			
			// the second token of the license.cgi reply is the license code:
			// 11 means AP-S
			// 10 means AP-E
			StringTokenizer st = new StringTokenizer(type);
			// The first token is read only to move past it to the code.
			if (st.hasMoreTokens())
				type = st.nextToken();
			
			String ltype = "AP-S"; //$NON-NLS-1$
				
			// If there is no second token, AP-S is kept without logging. A second token of 10
			// gives AP-E and 11 gives AP-S; any other value logs an error and keeps AP-S.
			if (st.hasMoreTokens()) {
				String code = st.nextToken();
				if (code.equals("10")) { //$NON-NLS-1$
					// AP-E
					ltype = "AP-E"; //$NON-NLS-1$
				}
				else if (code.equals("11")) { //$NON-NLS-1$
					// AP-S
					ltype = "AP-S"; //$NON-NLS-1$
				}
				else
				{
					log.error("invalid code from license.cgi; assuming AP-S"); //$NON-NLS-1$
				}
			}
			
			
		        form.setOkText(Messages.getString("LicenseDialog.17") + ltype + ".<br>" + //$NON-NLS-1$ //$NON-NLS-2$
				       Messages.getString("LicenseDialog.19")); //$NON-NLS-1$
		    } catch (Exception e) {
			// The exception message is appended to the failure text shown in the progress form.
			form.setErrorText(Messages.getString("LicenseDialog.20") + e.getMessage()); //$NON-NLS-1$
		    }
		}
	    };

        // The field, not the local Runnable of the same name, gets the Thread, so cancel can
        // interrupt it.
        this.runner = new Thread(runner);
        this.runner.setName("license"); //$NON-NLS-1$
        this.runner.start();

        // The progress form is realized only after the upload thread has started.
        form.realize();
    }
}
