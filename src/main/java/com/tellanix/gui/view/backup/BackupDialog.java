/*
 * Saves a backup archive from the connected device into a local .tar file. open() fixes up the
 * chosen file name and derives a remote name with a random suffix. It checks for an IP connection,
 * hides the chooser and opens a progress form, then starts a worker thread. The worker asks
 * backup.cgi to build the archive and return a checksum, downloads it over HTTP or FTP depending
 * on the device version, calls cleanup.cgi and compares checksums. The runner field is shared
 * between open(), which sets it, and the progress form's cancel(), which interrupts and clears it.
 */
package com.tellanix.gui.view.backup;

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

public class BackupDialog extends FileChooserDialogForm
{
    /**
     * Help text given to the base chooser, made by joining two message strings.
     */
    private static final String HELP_MSG = Messages.getString( "BackupDialog.0" ) + Messages.getString( "BackupDialog.1" );

    /**
     * Worker thread for the current backup, assigned at the end of open() and cleared by the
     * progress form's cancel().
     */
    Thread runner;

    /**
     * Limits the chooser's listing to .tar files.
     */
    private static final FileFilter TAR_FILTER = FileFilterMaker.getFileFilter( ".tar", Messages.getString( "BackupDialog.3" ) );

    /**
     * Creates a new file dialog for saving a backup archive.
     *
     * @param owner @c JFrame.
     * @param dir String pointing to the starting directory.
     */
    public BackupDialog( final JFrame owner, final String dir )
    {
        super( owner, dir, HELP_MSG, TAR_FILTER );
        // Switches the chooser to save mode before initialize() builds the dialog.
        chooser.setDialogType( JFileChooser.SAVE_DIALOG );
        initialize();
    }

    @Override
    public void initialize()
    {
        setTitle( Messages.getString( "BackupDialog.4" ) );
        super.initialize();
    }

    @Override
    public void open( final File file ) throws Exception
    {
            String fn = file.getAbsolutePath();

            // The check is case-sensitive: "site" becomes "site.tar", and "site.TAR" becomes
            // "site.TAR.tar".
            if ( !fn.endsWith( ".tar" ) )
            {
                fn = fn + ".tar";
            }

            final File target = new File( fn );

            // Math.random() is in [0, 1), so the cast gives a value from 0 to 999.
            int seed = (int) (Math.random() * 1000.0);
            // The "###" pattern prints the number with no grouping, so "site.tar" with seed 42
            // gives "site.tar.42", the name used for the archive under /tmp on the device.
            final String source = MessageFormat.format( "{0}.{1,number,###}", target.getName(), seed );

            Application app = Application.getGuiApplication();

            // These checks throw before the dialog is hidden, so the error reaches open()'s caller
            // while the chooser is still visible.
            if ( !app.isConnected() )
            {
                throw new GuiException( Messages.getString( "BackupDialog.8" ) );
            }

            SnpConnection conn = app.getSnpConnection();

            // The transfers below need a host name, which only the IP connection type supplies.
            if ( !( conn instanceof SnpIpConnection ) )
            {
                throw new GuiException( Messages.getString( "BackupDialog.9" ) );
            }

            this.setVisible( false );

            final SnpIpConnection ipconn = (SnpIpConnection) conn;

            final ProgressDialogForm form = new ProgressDialogForm( owner, Messages.getString( "BackupDialog.10" ) )
            {
                // Interrupts the worker and then clears the field; here runner means the field,
                // because the local Runnable below is not yet in scope.
                @Override
                public void cancel()
                {
                    if ( runner != null )
                    {
                        runner.interrupt();
                    }
                    runner = null;
                    super.cancel();
                }
            };

            final Runnable runner = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        final CgiClient cgi = new CgiClient( ipconn.getHost() );
                        // The response must be a decimal integer, possibly padded with whitespace;
                        // anything else throws NumberFormatException and ends up in the error text
                        // below.
                        String rsp = cgi.send( "/cgi-bin/backup.cgi", source, 0 );
                        final int cgisum = Integer.valueOf( rsp.trim() ).intValue();

                        int csum;

                        final Application app = Application.getGuiApplication();
                        final InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm().getInfoPanel();
                                                 
                        // The device version read from the system information panel picks the
                        // download method.
                        int apVersion = infoPanel.getApVersion();

                        // Version 33 or later downloads over HTTP with no connect step; older
                        // versions use FTP.
                        if (apVersion >= 33) {
                            final HttpTransferClient client = new HttpTransferClient( ipconn.getHost() );

                            final HttpTransferClientListener listener = new HttpTransferClientListener()
                            {
                                public void progress( final double perc )
                                {
                                    form.setProgress( perc );
                                }
                            };

                            client.setListener( listener );

                            // Creates or truncates the local target file before any data arrives.
                            final OutputStream fos = new FileOutputStream( target );

                            // get() returns a checksum of the received data, which is compared
                            // with the one from backup.cgi.
                            csum = client.get( "/tmp/" + source, fos );
                        }
                        else {
                            final FtpClient client = new FtpClient( ipconn.getHost() );

                            final FtpClientListener listener = new FtpClientListener()
                            {
                                public void progress( final double perc )
                                {
                                    form.setProgress( perc );
                                }
                            };

                            client.setListener( listener );

                            // The FTP client needs connect() before get() and is closed after the
                            // transfer.
                            client.connect();

                            final OutputStream fos = new FileOutputStream( target );

                            csum = client.get( "/tmp/" + source, fos );
                            client.close();
                        }

                        // cleanup.cgi is called with the local checksum before the comparison, so
                        // it runs whether or not the checksums match.
                        rsp = cgi.send( "/cgi-bin/cleanup.cgi", source, csum );
                        // On a mismatch the partial file is deleted and the exception goes to the
                        // catch below like any other failure.
                        if ( csum != cgisum )
                        {
                            target.delete();
                            throw new GuiException( Messages.getString( "BackupDialog.15" ) );
                        }
                        form.setOkText( Messages.getString( "BackupDialog.16" ) );
                    }
                    catch ( Exception e )
                    {
                        // Every failure, including a checksum mismatch or a failed parse, is shown
                        // on the progress form and not rethrown.
                        form.setErrorText( Messages.getString( "BackupDialog.17" ) + e.getMessage() );
                    }
                }
            };
            // this.runner is needed because the local Runnable has the same name; the thread is
            // stored before it starts so cancel() can reach it.
            this.runner = new Thread( runner );
            this.runner.setName( Messages.getString( "BackupDialog.18" ) );
            this.runner.start();
            form.realize();
        
    }
}
