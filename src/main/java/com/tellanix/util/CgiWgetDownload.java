/*
 * Sends a local file to a remote device and shows progress and results in a Swing progress dialog,
 * doing the transfer on background threads that the dialog's cancel button interrupts. The
 * constructor only stores settings and builds the dialog, and start() picks a route from
 * transferType. For HTTP, a worker uploads the file name, the file's MD5 sum and the file itself,
 * then runs a checksum CGI script and the optional postWork script. For the other types, the file
 * is offered through HttpRequestHandler, and two threads drive the device through a CgiClient,
 * either directly or through a tunnel port looked up in Singleton.
 */
package com.tellanix.util;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.protocols.standards.HttpRequestHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class CgiWgetDownload {
  /**
   * Values for transferType: HTTP takes the upload route in start(), and the other two take the
   * CgiClient route.
   */
  public static final int HTTPDIRECT = 0;
  public static final int HTTPTUNNEL = 1;
  public static final int HTTP = 2;

  /**
   * Shared by every instance; while it is null, getPreferenceHttpPort() falls back to port 80.
   */
  public static Preference preference;

  /**
   * The current worker thread; cancel() interrupts it and sets it to null.
   */
  private Thread cgiRunnerThread;

  private Singleton singleton = Singleton.INSTANCE;

  /**
   * Set only on the HTTPDIRECT and HTTPTUNNEL route, so it stays null for HTTP transfers.
   */
  private Thread checkRunner;

  private File source;

  private int transferType;

  private String localIPAddr;

  private String postWork;


  private boolean showWorkResponse = false;

  private String title;

  private String completionMessage;
  private String completionAppendedMessage;

  private ProgressDialogForm cgiDownloadForm;

  /**
   * Nothing is shown yet: start() titles and realizes the dialog. A null postWork skips the extra
   * script, and a null completion message leaves the dialog text as it is.
   */
  public CgiWgetDownload(File source, int transferType, String localIPAddr, String title, String postWork, boolean showWorkResponse, String completionMessage, String completionAppendedMessage) {
    this.source = source;
    this.transferType = transferType;
    this.localIPAddr = localIPAddr;
    this.title = title;
    this.completionMessage = completionMessage;
    this.completionAppendedMessage = completionAppendedMessage;
    this.postWork = postWork;
    this.showWorkResponse = showWorkResponse;

    JFrame frame = new JFrame("CGI wget download");
    // If the icon resource is missing, the frame keeps its default icon.
    URL url = BasicForm.class.getResource("icon.gif");
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      frame.setIconImage(icon.getImage());
    }
    // cancel() interrupts both threads before the dialog handles its own cancel. The HTTP worker
    // checks its interrupt flag only after the uploads and again after the checksum script.
    cgiDownloadForm = new ProgressDialogForm(frame, Messages.getString("CgiWgetDownload.2")) {  //$NON-NLS-1$
        public void cancel() {
          if (cgiRunnerThread != null) {
            cgiRunnerThread.interrupt();
          }
          if (checkRunner != null) {
            checkRunner.interrupt();
          }
          checkRunner = null;
          cgiRunnerThread = null;
          super.cancel();
        }
      };
    cgiDownloadForm.setButtonLabel(Messages.getString("CgiWgetDownload.3")); //$NON-NLS-1$
  }


  /**
   * Gives 80 unless a preference is set, for example preference.getHttpPort() returning 8080 gives
   * 8080.
   */
  private static int getPreferenceHttpPort() {

    int ret = 80;
    if (preference != null) {
      ret = preference.getHttpPort();
    }

    return ret;

  }

  public void start() {
    // A local copy, so a failed tunnel lookup can fall back to HTTPDIRECT without changing the
    // field.
    int type = transferType;
    if (type == HTTP) {
      Runnable runner =
        new Runnable() {
            public void run() {
              try {
                // Opened up front but read only by the third upload.
                InputStream fis = new FileInputStream(source);
                Application app = Application.getGuiApplication();

                SnpConnection conn = app.getSnpConnection();

                // The HTTP route needs an IP connection; the GuiException falls to the outer
                // catch, which puts its message in the dialog's error text.
                if (!(conn instanceof SnpIpConnection)) {
                  throw new GuiException(Messages.getString("CgiWgetDownload.4")); //$NON-NLS-1$
                }

                SnpIpConnection ipconn = (SnpIpConnection) conn;

                HttpTransferClient client =
                  new HttpTransferClient(ipconn.getHost());
                HttpTransferClientListener listener =
                  new HttpTransferClientListener() {
                      public void progress(double perc) {
                        cgiDownloadForm.setProgress(perc);
                      }
                    };
                client.setListener(listener);
                String apfilename = source.getName();
                // The file lands in /tmp on the device under its local name.
                String dnldname = "/tmp/" + apfilename;
                ByteArrayInputStream bais = new ByteArrayInputStream(apfilename.getBytes());
                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.6")); //$NON-NLS-1$
                try {
                  // Each upload failure appends a message and ends the worker without setting full
                  // progress or the completion texts.
                  client.put(bais, "/tmp/dnldname.txt", apfilename.length()); //$NON-NLS-1$
                }
                catch (Exception e) {
                  cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.8")); //$NON-NLS-1$
                  return;
                }

                // Compute the MD5 sum.
                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.9")); //$NON-NLS-1$
                // The sum is taken from the local file and then uploaded as plain text next to the
                // name file.
                String md5cksum = MD5Checksum.getMD5Checksum(source.getAbsolutePath());
                bais.close();

                bais = new ByteArrayInputStream(md5cksum.getBytes());
                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.10")); //$NON-NLS-1$
                try {
                  client.put(bais, "/tmp/md5value.txt", md5cksum.length()); //$NON-NLS-1$
                }
                catch (Exception e) {
                  cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.12")); //$NON-NLS-1$
                  return;
                }
                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.13")); //$NON-NLS-1$
                bais.close();



                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.14")); //$NON-NLS-1$
                try {
                  // source.length() is passed as the expected size of the main upload.
                  client.put(fis, dnldname, source.length());
                }
                catch (Exception e) {
                  cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.15")); //$NON-NLS-1$
                  return;
                }

                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.16")); //$NON-NLS-1$
                CgiClient cgi = new CgiClient(ipconn.getHost());
                // First cancel point: once all three uploads are done, an interrupt stops the
                // worker before any script runs.
                if (Thread.currentThread().isInterrupted()) {
                  return;
                }
                cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.17"));  //$NON-NLS-1$
                try {
                  // The script output is shown in the dialog log, followed by a fixed message.
                  String body = cgi.invoke("/cgi-bin/md5sum.cgi", null, null); //$NON-NLS-1$
                  cgiDownloadForm.appendText(body + Messages.getString("CgiWgetDownload.19"));  //$NON-NLS-1$
                }
                catch (Exception e) {
                  cgiDownloadForm.appendText(Messages.getString("CgiWgetDownload.20"));  //$NON-NLS-1$
                  e.printStackTrace();
                  return;
                }
                if (Thread.currentThread().isInterrupted()) {
                  return;
                }

                // postWork is invoked as a CGI path on the same host; if it throws, the outer
                // catch reports it as an error.
                if (postWork != null) {
                  String body = cgi.invoke(postWork, null, null);
                  if (showWorkResponse) {
                    AlertDialog.showAlertDialog(postWork + Messages.getString("CgiWgetDownload.21")+body); //$NON-NLS-1$
                  }
                }

              }
              catch (Exception e) {
                cgiDownloadForm.setErrorText(Messages.getString("CgiWgetDownload.22")+e.getMessage()); //$NON-NLS-1$
                return;
              }
              // Reached only on success: progress goes to 100, the button label changes,
              // completionMessage replaces the text and completionAppendedMessage is added after
              // it.
              cgiDownloadForm.setProgress(100.0);
              cgiDownloadForm.setButtonLabel(Messages.getString("CgiWgetDownload.23")); //$NON-NLS-1$
              if (completionMessage != null) {
                cgiDownloadForm.setText(completionMessage);
              }
              if (completionAppendedMessage != null) {
				cgiDownloadForm.appendText(completionAppendedMessage);
			  }
            }
          };
      cgiRunnerThread = new Thread(runner);
      cgiRunnerThread.setName(Messages.getString("CgiWgetDownload.24")); //$NON-NLS-1$
      cgiRunnerThread.start();
    } else { //HTTPTUNNEL or HTTPDIRECT
      CgiClient cgi = null;
      Singleton.TunnelEntry te = null;
      // The tunnel needs a local forward for the device's HTTP port; without one, the user is
      // alerted and the direct route is used.
      if (type == HTTPTUNNEL) {
        int rport = getPreferenceHttpPort();
        te = singleton.getLTunnelPort(rport);
        if (te == null) {
          AlertDialog.showAlertDialog(Messages.getString("CgiWgetDownload.25")); //$NON-NLS-1$
          type = HTTPDIRECT;
        }
        else {
          int lport = te.getLport();
          cgi = new CgiClient("127.0.0.1", lport); //$NON-NLS-1$
        }
      }
      if (type == HTTPDIRECT) {
        // The direct route uses the current IP host with the preference port, and stops with an
        // alert when no host is known.
        String host = singleton.getCurrentIpHost();
        if (host == null) {
          AlertDialog.showAlertDialog(Messages.getString("CgiWgetDownload.27")); //$NON-NLS-1$
          return;
        }
        cgi = new CgiClient(host, getPreferenceHttpPort());
      }
      // paramVals lines up by index with these names: 0 rport, 1 filename, 2 md5, 3 rhost, 4
      // apfilename.
      String[] paramNames = {
        "rport", "filename", "md5", "rhost", "apfilename" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
      String[] paramVals = new String[5];
      // After a fallback, type is HTTPDIRECT here, so the direct values are used. On the tunnel
      // route, the reverse tunnel for local port 31415 gives the remote port, and the SSH host
      // fills rhost.
      if (type == HTTPTUNNEL) {
        int lport = 31415;
        te = singleton.getRTunnelPort(lport);
        if (te == null) {
          AlertDialog.showAlertDialog(Messages.getString("CgiWgetDownload.33")); //$NON-NLS-1$
          return;
        }

        String rhost = singleton.getSshHost();
        int rport = te.getRport();
        if (rhost == null) {
          AlertDialog.showAlertDialog(Messages.getString("CgiWgetDownload.34")); //$NON-NLS-1$
          return;
        }
        paramVals[0] = Integer.toString(rport);
        paramVals[3] = rhost;
      } else {
        // On the direct route, the local HTTP server's port and the localIPAddr given to the
        // constructor fill rport and rhost.
        int httpServerPort = Application.getGuiApplication().getMainForm().getConnectForm().getHttpServer().getPort();
        paramVals[0] = Integer.toString(httpServerPort);
        paramVals[3] = localIPAddr;
      }
      String filename = source.getAbsolutePath();
      String apfilename = source.getName();
      File fn = new File(filename);
      // A missing file stops the work with an alert before anything is offered or sent; like the
      // other early returns, the dialog is then never shown.
      if (!fn.exists()) {
        AlertDialog.showAlertDialog(Messages.getString("CgiWgetDownload.35") + filename + Messages.getString("CgiWgetDownload.36")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return;
      }
      // The file is offered to the local request handler before the runners send any parameters.
      HttpRequestHandler.offer(fn);
      try {
        // Only the full path is URL-encoded; the plain name goes into index 4 as it is.
        paramVals[1] = URLEncoder.encode(filename, "UTF-8"); //$NON-NLS-1$
      }
      catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }

      paramVals[4] = apfilename;
      try {
        // If the checksum fails, the md5 entry stays null and the transfer still starts.
        paramVals[2] = MD5Checksum.getMD5Checksum(filename);
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      // The transfer runner and the check runner share one CgiClient and one dialog; the check
      // runner also gets the file's byte length.
      CgiDownloadRunner cgiRunner = new CgiDownloadRunner(completionMessage, completionAppendedMessage);
      cgiRunner.setCgi(cgi);
      cgiRunner.setParams(paramNames, paramVals);
      cgiRunner.setForm(cgiDownloadForm);
      cgiRunner.setPostWork(postWork);
      cgiRunnerThread = new Thread(cgiRunner);
      cgiRunnerThread.setName(Messages.getString("CgiWgetDownload.38")); //$NON-NLS-1$
      cgiRunnerThread.start();

      CgiDownloadCheckRunner cgiCheckRunner = new CgiDownloadCheckRunner();
      cgiCheckRunner.setCgi(cgi);
      cgiCheckRunner.setForm(cgiDownloadForm);
      cgiCheckRunner.setFileSize(fn.length());
      checkRunner = new Thread(cgiCheckRunner);
      checkRunner.setName(Messages.getString("CgiWgetDownload.39")); //$NON-NLS-1$
      checkRunner.start();
    }
    // On the HTTP route this runs right after the worker starts, so the dialog appears while the
    // upload is under way.
    cgiDownloadForm.setTitle(title);
    cgiDownloadForm.realize();
  }
}
