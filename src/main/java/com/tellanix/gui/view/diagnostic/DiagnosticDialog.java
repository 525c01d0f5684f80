package com.tellanix.gui.view.diagnostic;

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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * Class DiagnosticDialog. 
 * Responsible for extracting diagnostic resources from the access point into a
 * local permanent file.
 */
public class DiagnosticDialog extends FileChooserDialogForm {
    // Dialog for selecting or creating a output diagnostic file.

    Thread runner;

    private static final String HELP_MSG = Messages.getString("DiagnosticDialog.0")
	    + Messages.getString("DiagnosticDialog.1")
	    + Messages.getString("DiagnosticDialog.2");

    private static final FileFilter TAR_FILTER = FileFilterMaker.getFileFilter(".tar",
	    Messages.getString("DiagnosticDialog.4"));

    public DiagnosticDialog(JFrame owner, String dir) {
	super(owner, dir, HELP_MSG, TAR_FILTER);

	// This is a save dialog because the user names a new local file.
	chooser.setDialogType(JFileChooser.SAVE_DIALOG);

	initialize();
    }

    public void initialize() {
	setTitle(Messages.getString("DiagnosticDialog.5"));
	super.initialize();
    }

    /**
     * The chosen name always gets a .tar suffix. The file name plus a random suffix names the copy
     * on the access point. For example, diag.tar with seed 537 gives diag.tar.537.
     */
    public void open(final File t) throws Exception {
	String fn = t.getAbsolutePath();
	if (!fn.endsWith(".tar"))
	    fn = fn + ".tar";
	final File target = new File(fn);
	// The seed runs from 0 to 999.
	int seed = (int) (Math.random() * 1000);
	final String source = MessageFormat.format("{0}.{1,number,###}",
		new Object[] { target.getName(), seed });
	Application app = Application.getGuiApplication();
	// The connection checks throw while the chooser is still visible, before it is hidden below.
	if (!app.isConnected())
	    throw new GuiException(Messages.getString("DiagnosticDialog.9"));
	SnpConnection conn = app.getSnpConnection();
	if (!(conn instanceof SnpIpConnection))
	    throw new GuiException(Messages.getString("DiagnosticDialog.10"));

	// hide file dialog now - so we don't see it after download
	this.setVisible(false);
	final SnpIpConnection ipconn = (SnpIpConnection) conn;
	final ProgressDialogForm form = new ProgressDialogForm(owner,
		Messages.getString("DiagnosticDialog.11")) {
	    // Interrupts and forgets the download thread, then closes the progress form.
	    public void cancel() { // When the cancel button is clicked
		if (DiagnosticDialog.this.runner != null) {
		    DiagnosticDialog.this.runner.interrupt();
		}
		DiagnosticDialog.this.runner = null;
		super.cancel();
	    }
	};
	Runnable runner = new Runnable() {
	    public void run() {

		try {
		    // Request Diagnostic data from the Access point
		    CgiClient cgi = new CgiClient(ipconn.getHost());
		    // The response carries the checksum the access point computed. A non-numeric reply
		    // fails parsing and ends as the error text.
		    String rsp = cgi.send("/cgi-bin/diagnostic.cgi", source, 0);

		    // Determine access point version and connect
		    int csum;
		    int cgisum = Integer.valueOf(rsp.trim()).intValue();
		    Application app = Application.getGuiApplication();
		    InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm()
				.getInfoPanel();
		    int apVersion = infoPanel.getApVersion();

		    // The reported access point version decides the transfer. Versions 33 and up use HTTP,
		    // older ones use FTP. Both read /tmp/ plus the source name.
		    if (apVersion >= 33) { // If using http download

			// Create the HTTPTransferClient
			HttpTransferClient client = new HttpTransferClient(ipconn
				.getHost());

			// Attach listener to take progress and report to GUI
			HttpTransferClientListener listener = new HttpTransferClientListener() { // Catches updates from http transfer
					public void progress(double perc) {
						form.setProgress(perc);
					}
				};
			client.setListener(listener);

			// Create file on user's machine to recieve file from ap
			OutputStream fos = new FileOutputStream(target);

			// Get data from ap and record checksum
			csum = client.get("/tmp/" + source, fos);

		    } else { // If using ftp download
			FtpClient client = new FtpClient(ipconn.getHost());
			FtpClientListener listener = new FtpClientListener() { // Catches updates from ftp transfer
			    public void progress(double perc) {
				form.setProgress(perc);
			    }
			};
			client.setListener(listener);

			client.connect();
			OutputStream fos = new FileOutputStream(target);
			csum = client.get("/tmp/" + source, fos);
			client.close();
		    }

		    // Clean up any mess on Access Point
		    rsp = cgi.send("/cgi-bin/cleanup.cgi", source, csum);

		    if (csum != cgisum) {
			// A checksum mismatch deletes the local file, so no partial or corrupt archive is
			// left.
			target.delete();
			throw new GuiException(Messages.getString("DiagnosticDialog.16"));
		    }
		    form.setOkText(Messages.getString("DiagnosticDialog.17"));

		} catch (Exception e) {
		    form.setErrorText(Messages.getString("DiagnosticDialog.3") + e.getMessage());
		}
	    }
	};
	// The worker starts before the progress form is realized.
	this.runner = new Thread(runner);
	this.runner.setName("diagnostic");
	this.runner.start();
	form.realize();
    }

}
