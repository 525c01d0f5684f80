/*
 * Uploads a chosen .jffs2 firmware image to the connected device and then asks the device to
 * install it. The image is stored under /tmp with a name made of the source file name plus a
 * random number. It goes over HTTP when the information panel reports version 33 or higher, and
 * over FTP otherwise. A CGI request then names that file and passes the checksum the upload
 * returned. Below version 33 the user first picks FTP or HTTP-direct, and HTTP-direct hands the
 * whole job to CgiWgetDownload instead.
 */
package com.tellanix.gui.view.firmware;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.CgiClient;
import com.tellanix.util.CgiWgetDownload;
import com.tellanix.util.FileFilterMaker;
import com.tellanix.util.FtpClient;
import com.tellanix.util.FtpClientListener;
import com.tellanix.util.HttpTransferClient;
import com.tellanix.util.HttpTransferClientListener;
import com.tellanix.util.Messages;
import com.tellanix.util.Singleton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FirmwareDialog
    extends FileChooserDialogForm
{
    private static final Log log = LogFactory.getLog(FirmwareDialog.class);
    
    private static final String HELP_MSG = 
        Messages.getString("FirmwareDialog.0") //$NON-NLS-1$
            + Messages.getString("FirmwareDialog.1"); //$NON-NLS-1$
    
    /**
     * Upload thread for the current run. The progress dialog's cancel interrupts it and clears
     * this field.
     */
    private Thread runner;
    private Thread checkRunner;
    private Singleton singleton = Singleton.INSTANCE;
            
    /**
     * Passed to the superclass so the chooser lists .jffs2 files.
     */
    private static FileFilter JFFS2_FILTER = 
        FileFilterMaker.getFileFilter(".jffs2",  //$NON-NLS-1$
				      Messages.getString("FirmwareDialog.3")); //$NON-NLS-1$
    
    public FirmwareDialog(JFrame owner, String dir)
    {
        super(owner, dir, HELP_MSG, JFFS2_FILTER);
        
        initialize();
    }
    
    public void initialize()
    {
        setTitle(Messages.getString("FirmwareDialog.4")); //$NON-NLS-1$
        super.initialize();
    }
    
    public void open(File source)
        throws Exception
    {
        // The random part lies in 0 to 999 and is formatted without grouping. For example,
        // "image.jffs2" with Math.random() returning 0.4567 gives "image.jffs2.456".
        final String target = MessageFormat.format
            ("{0}.{1,number,###}", source.getName(), //$NON-NLS-1$
             new Integer((int) (Math.random() * 1000)));

        // Hides the chooser before any prompt or progress dialog appears.
        setVisible(false);

        Application app = Application.getGuiApplication();

        InformationPanel infoPanel =
            (InformationPanel)app.getMainForm().getSystemForm().getInfoPanel();

        // Read here only to decide whether to prompt; the worker reads the version again to pick
        // the transport.
        final int version = infoPanel.getApVersion();

        if(version < 33) {
            Object[] selections = {"FTP", "HTTP-direct"}; //$NON-NLS-1$ //$NON-NLS-2$

            Object val = JOptionPane.showInputDialog
                (null, Messages.getString("FirmwareDialog.8"), //$NON-NLS-1$
                 Messages.getString("FirmwareDialog.9"), JOptionPane.INFORMATION_MESSAGE, //$NON-NLS-1$
                 null, selections, selections[0]);

            // A cancelled protocol prompt ends the upgrade with nothing sent.
            if (val == null) {
                return ;
            }

            String protocol = val.toString();

            if(protocol.equals("HTTP-direct")) { //$NON-NLS-1$
                // The typed address is passed on as entered, or as null if this prompt is
                // cancelled.
                String localIPAddr =
                    JOptionPane.showInputDialog(Messages.getString("FirmwareDialog.11")); //$NON-NLS-1$

                // HTTP-direct skips the connection checks and the worker thread below;
                // CgiWgetDownload does the transfer.
                upgradeAPViaHttp(source, true, localIPAddr);
                setVisible(false);

                return ;
            } else if (protocol.equals("HTTP-ssh-tunnel")) {  //$NON-NLS-1$
                upgradeAPViaHttp(source, false, null);
                setVisible(false);

                return ;
            }
        }

        // The FTP path, and every path at version 33 or above, needs a live connection and throws
        // a GuiException without one.
        if (!app.isConnected()) {
            throw new GuiException(Messages.getString("FirmwareDialog.13")); //$NON-NLS-1$
        }
        
        SnpConnection conn = app.getSnpConnection();
        
        // The host for the upload and the CGI call comes from an IP connection, so other
        // connection types are rejected.
        if (!(conn instanceof SnpIpConnection))
        {
            throw new GuiException(Messages.getString("FirmwareDialog.14")); //$NON-NLS-1$
        }
        
        setVisible(false);
        
        final SnpIpConnection ipconn = (SnpIpConnection) conn;
        
        final ProgressDialogForm form =
            new ProgressDialogForm(owner, Messages.getString("FirmwareDialog.15")) //$NON-NLS-1$
            {
                // Interrupts and clears both thread fields before the base form finishes
                // cancelling.
                public void cancel()
                {
                    if (runner != null)
                    {
                        runner.interrupt();
                    }
                    
                    runner = null;
                    
                    if (checkRunner != null)
                    {
                        checkRunner.interrupt();
                    }
                    
                    checkRunner = null;
                    
                    super.cancel();
                }
            };
        
        form.setTitle(Messages.getString("FirmwareDialog.16")); //$NON-NLS-1$
        
        // This local Runnable shares its name with the field; the field receives the Thread built
        // from it further down.
        Runnable runner = new Runnable()
        {
            public void run()
            {
               
                try
                {
                    Application app = Application.getGuiApplication();

                    InformationPanel infoPanel =
                        (InformationPanel)app.getMainForm().getSystemForm().getInfoPanel();

                    // The transport is chosen from this reading, made on the worker thread at the
                    // moment of upload.
                    int version = infoPanel.getApVersion();
                    int csum ;

                    if(version >= 33) {
                        // HTTP upload path. put writes the stream to /tmp/ plus the target name
                        // and returns the checksum that the CGI request sends later.
                        HttpTransferClient client =
                                        new HttpTransferClient(ipconn.getHost());

                        HttpTransferClientListener listener = new HttpTransferClientListener()
                            {
                                // Upload progress is forwarded straight to the dialog's progress
                                // bar.
                                public void progress(double perc)
                                {
                                        form.setProgress(perc);
                                }
                            };

                        client.setListener(listener);

                        InputStream fis = new FileInputStream(source);
                        BufferedInputStream bis = new BufferedInputStream(fis);

                        long size = source.length();

                        form.appendText(Messages.getString("FirmwareDialog.17")); //$NON-NLS-1$

                        try
                        {
                            // A failure here prints the stack trace and is rethrown as a generic
                            // localized exception, so the dialog does not show the original
                            // message.
                            csum = client.put(bis, "/tmp/" + target, size); //$NON-NLS-1$

                        }
                        catch (Exception e)
                        {
                            form.appendText(Messages.getString("FirmwareDialog.19")); //$NON-NLS-1$
                            e.printStackTrace();
                            throw new Exception(Messages.getString("FirmwareDialog.20")); //$NON-NLS-1$
                        }

                        form.appendText(Messages.getString("FirmwareDialog.21")); //$NON-NLS-1$

                    } else {
                        System.out.println(version);
                        // FTP path: connect before put, and close the client on both success and
                        // failure.
                        FtpClient client = new FtpClient(ipconn.getHost());

                        client.connect();

                        long size = source.length();

                        FtpClientListener listener = new FtpClientListener()
                            {
                                public void progress(double perc)
                                {
                                    form.setProgress(perc);
                                }
                            };

                        client.setListener(listener);

                        InputStream fis = new FileInputStream(source);

                        form.appendText(Messages.getString("FirmwareDialog.22")); //$NON-NLS-1$

                        try
                        {
                            // As with HTTP, put returns the checksum passed to the CGI request.
                            csum = client.put(fis, "/tmp/" + target, size); //$NON-NLS-1$

                        }
                        catch (Exception e)
                        {
                            form.appendText(Messages.getString("FirmwareDialog.24")); //$NON-NLS-1$
                            // The client is closed before the original exception is rethrown to
                            // the outer handler.
                            client.close();

                            throw e;
                        }

                        client.close();

                        form.appendText(Messages.getString("FirmwareDialog.25")); //$NON-NLS-1$
                    }

                    form.appendText(Messages.getString("FirmwareDialog.26")); //$NON-NLS-1$
                    
                    try
                    {
                        CgiClient cgi = new CgiClient(ipconn.getHost());
                        // The CGI request receives the bare target name without the /tmp/ prefix,
                        // together with the upload checksum.
                        cgi.send("/cgi-bin/firmware.cgi", target, csum); //$NON-NLS-1$
                    }
                    catch (Exception e)
                    {
                        form.appendText(
                            Messages.getString("FirmwareDialog.28")); //$NON-NLS-1$
                        throw e;
                    }
                        
                    form.appendText(Messages.getString("FirmwareDialog.29")); //$NON-NLS-1$
                    
                    form.appendText(Messages.getString("FirmwareDialog.30")); //$NON-NLS-1$
                    
                    // On success the dialog's OK text ends with a red warning not to power off the
                    // access point until the upgrade completes.
                    form.setOkText(Messages.getString("FirmwareDialog.31") + Messages.getString("FirmwareDialog.32") + "<font color=red>DON'T POWER OFF THE ACCESS POINT UNTIL UPGRADE IS COMPLETED!!!</font>");
                    
                }
                catch (Exception e)
                {
                    // Any failure from upload or CGI ends here as error text in the progress
                    // dialog.
                    form.setErrorText(
                        Messages.getString("FirmwareDialog.34") + e.getMessage()); //$NON-NLS-1$
                }
            }
        };
        
        this.runner = new Thread(runner);
        this.runner.setName(Messages.getString("FirmwareDialog.35")); //$NON-NLS-1$
        // The thread starts before the form is realized, so the upload runs while the dialog is
        // shown.
        this.runner.start();
        
        form.realize();
    }

    private void upgradeAPViaHttp(File source, boolean directConnect,
                                  String localIPAddr) {
        // Mode 0 is used for a direct connection and 1 otherwise. The local address, CGI path, and
        // progress, success and failure texts are passed through unchanged.
        CgiWgetDownload cwd =
            new CgiWgetDownload(source, directConnect ? 0 : 1, localIPAddr,
                                Messages.getString("FirmwareDialog.36"), //$NON-NLS-1$
                                "/cgi-bin/apupdate.cgi", false, //$NON-NLS-1$
                                Messages.getString("FirmwareDialog.38") +
                                Messages.getString("FirmwareDialog.39") +
                                "<font color=red>DON'T POWER OFF THE ACCESS POINT UNTIL UPGRADE IS COMPLETED!!!</font>",
                                Messages.getString("FirmwareDialog.41"));
        cwd.start();
    }
}
