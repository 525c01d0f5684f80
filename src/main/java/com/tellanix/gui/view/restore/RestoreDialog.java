/*
 * Offers a .tar file chooser whose chosen file is restored onto the connected device. open first
 * requires an IP-based connection, then hides the chooser and shows a progress form. A background
 * thread uploads the file to /tmp under a randomized name and then asks the device's restore CGI
 * to apply it, passing the checksum the upload returned. The transfer goes over HTTP when the
 * reported AP version is 33 or higher and over FTP otherwise. Progress, success or error text all
 * go to the shared progress form, whose cancel interrupts the thread.
 */
package com.tellanix.gui.view.restore;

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

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/** Restore dialog form */
public class RestoreDialog extends FileChooserDialogForm {
  private static final String HELP_MSG = 
  Messages.getString("RestoreDialog.0") //$NON-NLS-1$
	  +   Messages.getString("RestoreDialog.1") //$NON-NLS-1$
	  +   Messages.getString("RestoreDialog.2"); //$NON-NLS-1$
  /**
   * Restore worker thread, set by open before the progress form is realized and cleared by the
   * form's cancel.
   */
  Thread runner;

  private static final FileFilter TAR_FILTER = FileFilterMaker.getFileFilter(".tar", Messages.getString("RestoreDialog.4")); //$NON-NLS-1$ //$NON-NLS-2$

  /** Creates new dialog form */
  public RestoreDialog(JFrame owner, String dir) {
    // The help text and the .tar filter are handed to the base chooser, which limits the files
    // offered.
    super(owner, dir, HELP_MSG, TAR_FILTER);
    initialize();
  }

  public void initialize() {
    // The title is set before the base initialization runs.
    setTitle(Messages.getString("RestoreDialog.5")); //$NON-NLS-1$
    super.initialize();
  }

  /** Accepts restore file */
  public void open(final File source) throws Exception {
    // The upload name is the source name plus a random suffix from 0 to 999, so "backup.tar" with
    // 427 becomes "backup.tar.427".
    final String target = MessageFormat.format("{0}.{1,number,###}", //$NON-NLS-1$
			  new Object[] {source.getName(), Integer.valueOf((int)(Math.random()*1000))});

    final Application app = Application.getGuiApplication();
    // Both checks throw before the chooser is hidden, so a failed precondition leaves the dialog
    // on screen.
    if (!app.isConnected()) throw new GuiException(Messages.getString("RestoreDialog.7")); //$NON-NLS-1$
    SnpConnection conn = app.getSnpConnection();
    if (!(conn instanceof SnpIpConnection)) throw new GuiException(Messages.getString("RestoreDialog.8")); //$NON-NLS-1$
    setVisible(false);
    final SnpIpConnection ipconn = (SnpIpConnection)conn;

    final ProgressDialogForm form = new ProgressDialogForm(owner, Messages.getString("RestoreDialog.9")) { //$NON-NLS-1$
      public void cancel() {
	// Interrupting only signals the thread; an upload already under way decides for itself whether
	// to stop.
	if (runner != null) runner.interrupt();
	runner = null;
	super.cancel();
      }
    };

    // This local Runnable shadows the runner field; the field receives the Thread wrapping it
    // below.
    Runnable runner = new Runnable() {
      public void run() {
	try {              
	  InputStream fis = new FileInputStream(source);
	  int csum = 0;
	  // See what version of AP we are dealing with here.
	  Application app = Application.getGuiApplication();
	  InformationPanel infoPanel = (InformationPanel)app.getMainForm().getSystemForm().getInfoPanel();
	  int apVersion = infoPanel.getApVersion();
	  // Version 33 and above use HTTP; lower versions use FTP.
	  if(apVersion >= 33) {
	    // Use HTTP to upload the file to the AP.
	    HttpTransferClient client = new HttpTransferClient(ipconn.getHost());
	    HttpTransferClientListener listener = new HttpTransferClientListener() {
	      public void progress(double perc) {
		form.setProgress(perc);
	      }
	    };
	    client.setListener(listener);
	    // The checksum returned by the HTTP upload is the one sent to the restore CGI.
	    csum = client.put(fis, "/tmp/"+target, source.length()); //$NON-NLS-1$
	    CgiClient cgi = new CgiClient(ipconn.getHost());
	    cgi.send("/cgi-bin/restore.cgi", target, csum);  //$NON-NLS-1$
	    form.setOkText(Messages.getString("RestoreDialog.12")  //$NON-NLS-1$
			   + Messages.getString("RestoreDialog.13")); //$NON-NLS-1$
	  } else {
	    // Use FTP to upload the file to the AP.
	    FtpClient client = new FtpClient(ipconn.getHost());
	    FtpClientListener listener = new FtpClientListener() {
	      public void progress(double perc) {
		form.setProgress(perc);
	      }
	    };
	    client.setListener(listener);
	    // The FTP session is opened before the upload and closed before the CGI call.
	    client.connect();
	    int ftpsum = client.put(fis, "/tmp/"+target, source.length()); //$NON-NLS-1$
	    client.close();
	    CgiClient cgi = new CgiClient(ipconn.getHost());
	    cgi.send("/cgi-bin/restore.cgi", target, ftpsum);  //$NON-NLS-1$
	    form.setOkText(Messages.getString("RestoreDialog.16")  //$NON-NLS-1$
			   + Messages.getString("RestoreDialog.17")); //$NON-NLS-1$
	  }
	} catch(Exception e) {
	  // Any exception from either path ends the restore and puts its message on the progress form.
	  form.setErrorText(Messages.getString("RestoreDialog.18") + e.getMessage()); //$NON-NLS-1$
	}
      }
    };

    this.runner = new Thread(runner);
    this.runner.setName("restore"); //$NON-NLS-1$
    this.runner.start();

    form.realize();
  }
}
