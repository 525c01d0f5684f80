package com.tellanix.util;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.global.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Properties;

import javax.mail.internet.MimeUtility;
import javax.xml.ws.http.HTTPException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HttpTransferClient implements an HTTP client that provides file upload and
 * download through the remote cgi scripts.
 */
public class HttpTransferClient {
  private static final Log log = LogFactory.getLog(HttpTransferClient.class);

  private String host;

  private int port;

  private HttpTransferClientListener listener;

  /**
   * Creates an HTTPTransferClient for the specified host.
   * 
   * @param host
   *          host name
   */
  public HttpTransferClient(String host) {
    // The 80 passed on is overwritten at once by the preference port, so this constructor needs
    // the GUI application and its preferences to exist.
    this(host, 80);
    Application app = Application.getGuiApplication();
    port = app.getPreference().getHttpPort();
  }

  /**
   * Creates an HTTPTransferClient for the specified host and port.
   * 
   * @param host
   *          host name
   * @param port
   *          port to access webserver on host
   */
  public HttpTransferClient(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * Upload a file from srcPath to the remote dstFile name. srcPath is a file in
   * this (local) filesystem. dstFile may be a complete path or just a filename
   * (which will be created in the remote working directory.) The
   * HttpTransferClient does a software uuencode. The only requirement is that
   * the filenames remain 7-bit ascii.
   * 
   * @param srcPath
   *          Path to local file.
   * @param dstFile
   *          Name for remote file (may be complete path).
   * @return byte sum of the uploaded data, starting at 206 and truncated to
   *         16 bits.
   */
  public int put(String srcPath, String dstFile) throws Exception {
    try {
      File file = new File(srcPath);
      long size = file.length();
      // File.length gives the raw size, which is only passed on as the total argument; a missing
      // file fails when the stream is opened.
      return put(new FileInputStream(srcPath), dstFile, size);
    } catch (Exception e) {
      throw e;
    }
  }

  private boolean interrupt = false;

  /**
   * Upload data from is to the remote dstFile name. is is an InputStream from
   * this (local) filesystem. dstFile may be a complete path or just a filename
   * (which will be created in the remote working directory.) The
   * HttpTransferClient does a software uuencode. The only requirement is that
   * the filenames remain 7-bit ascii.
   * 
   * @param is
   *          InputStream for local file.
   * @param dstFile
   *          Name for remote file (may be complete path).
   * @return byte sum of the uploaded data, starting at 206 and truncated to
   *         16 bits.
   */
  public int put(InputStream is, String dstFile, final double total)
      throws Exception {

    // The checksum starts at 206 and adds every unsigned source byte before encoding. Only the low
    // 16 bits are returned, so a running sum of 70000 gives 4464.
    int ret[] = new int[1];
    ret[0] = 206;
    final String ctx = "/cgi-bin/upload.cgi";

    HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
    // The #####0 pattern prints the port without grouping, so 8080 becomes "8080" rather than
    // "8,080".
    String path = MessageFormat.format("http://{0}:{1,number,#####0}{2}", host,
        port, ctx);
    PostMethod post = new PostMethod(path);

    // uuencode the data into a temporary file first.
    Properties props = System.getProperties();
    String sep = props.getProperty("file.separator");
    String tmpdir = props.getProperty("user.home");
    // The file name is fixed, so two uploads at once would share it. The .trafficdot directory
    // under the user's home must already exist; Preference creates it.
    File f = new File(tmpdir + sep + ".trafficdot" + sep + "httpPut.tmp");
    FileOutputStream fos = new FileOutputStream(f, false);

    try {
      // dstFile goes into the uuencode begin line, which is how the remote side learns the target
      // name, so it must stay 7-bit ASCII.
      OutputStream eos = MimeUtility.encode(fos, "uuencode", dstFile);
      byte b[] = new byte[1024];
      int n = 0;
      while ((n = is.read(b)) > 0) {
        for (int i = 0; i < n; ++i) {
          ret[0] += b[i] & 0xff; // compute the checksum
        }
        eos.write(b, 0, n);
      }
      eos.flush();
      // Closing the encoder writes the uuencode trailer, so the temporary file is complete only
      // after this. Closing fos again in finally does no harm.
      eos.close();
    } catch (Exception e) {
      throw new java.io.IOException(Messages
          .getString("HttpTransferClient.0"));
    } finally {
      fos.close();
    }

    // Now we have the whole uuencoded thing on disk in a temporary
    // file. Now we filter out the carriage returns (0x0d) one at a time.

    FileInputStream fis = new FileInputStream(f);
    File f2 = new File(tmpdir + sep + ".trafficdot" + sep
        + "httpPut.tmp.filtered");
    FileOutputStream fos2 = new FileOutputStream(f2, false);

    try {
      int read = 0;
      byte b[] = new byte[1];
      while ((read = fis.read(b, 0, 1)) > 0) {
        // Encoded data lines use only characters 0x20 to 0x60, so dropping 0x0d changes line
        // endings and not data.
        if (b[0] != '\015') { // carriage return
          fos2.write(b, 0, read);
          fos2.flush(); // clean up as we go
        }
      }
      fos2.close();
    } catch (Exception e) {
      throw new java.io.IOException(Messages
          .getString("HttpTransferClient.1"));
    } finally {
      fos2.close();
      fis.close();
    }

    f.delete();
    // The length must be taken after filtering and before writeRequest deletes f2, because it is
    // sent as the content length.
    final long encodedSize = f2.length();
    final FileInputStream fis2 = new FileInputStream(f2);

    // Now that we have our filtered file, we can send it to the remote
    // using the HttpClient RequestEntity mechanism.

    RequestEntity e = new RequestEntity() {

      public long getContentLength() {
        return encodedSize;
      }

      public String getContentType() {
        return null;
      }

      // The stream is read once and the file is deleted afterwards, so the request cannot be
      // replayed.
      public boolean isRepeatable() {
        return false;
      }

      public void writeRequest(OutputStream os) throws IOException {
        try {
          int total = 0;
          byte b[] = new byte[1024];
          int n = 0;
          // An interrupt stops sending, and put then returns -1 below instead of a checksum.
          while (!Thread.currentThread().isInterrupted()
              && (n = fis2.read(b)) > 0) {
            total += n;
            os.write(b, 0, n); // kick-off some HTTP traffic
            os.flush();

            // Progress is scaled to 98, so it stays below 100 until the server answers; 500 of
            // 1000 bytes reports 49. Files of 100 encoded bytes or fewer report nothing.
            if (listener != null && encodedSize > 100) {
              listener.progress(((double) total / (double) encodedSize) * .98
                  * 100.);
            }
          }
        } catch (Exception e) {
          throw new java.io.IOException(Messages
              .getString("HttpTransferClient.11"));
        } finally {
          fis2.close();
          f2.delete(); // delete the temp file here.
        }

      }
    };
    post.setRequestEntity(e);

    int status = client.executeMethod(post);
    // -1 cannot clash with a checksum, because checksums are masked to 0..65535.
    if (Thread.currentThread().isInterrupted())
      return -1;
    if (status != 200)
      throw new Exception(Messages.getString("HttpTransferClient.12"));

    InputStream rcv_is = post.getResponseBodyAsStream();
    byte b[] = new byte[1024];
    int n = 0;
    String body = "";

    // A SocketException ends reading, and the reply is judged on whatever arrived before it.
    try {
      while ((n = rcv_is.read(b)) > 0) {
        body = body.concat(new String(b, 0, n));
      }
    } catch (SocketException be) {
    }

    // The server must answer with a body starting "ok: ". A leading "error: " (seven characters)
    // is stripped before the remote text goes into the message.
    if (!body.startsWith("ok: ")) {
      if (body.startsWith("error: "))
        body = body.substring(7);
      throw new GuiException(Messages.getString("HttpTransferClient.16")
          + dstFile + ": " + body);
    }

    return ret[0] & 0xffff;
  }

  /**
   * Download a file from the remote srcPath. If dstFile is an absolute path it
   * is transfered exactly as is. If not, the file is written to the process'
   * working directory.
   * 
   * @param srcPath
   *          Path to remote file.
   * @param dstFile
   *          Name for local file (may be complete path).
   * @return byte sum of the downloaded data, starting at 206 and truncated to
   *         16 bits.
   */
  public int get(String srcPath, String dstFile) throws Exception {
    try {
      // The stream opened here is closed by the other get in its finally block.
      return get(srcPath, new FileOutputStream(dstFile));
    } catch (Exception fe) {
      throw fe;
    }

  }

  /**
   * Download a file from the remote srcFile and return it in an OutputStream.
   * 
   * @param srcFile
   *          Path to remote file.
   * @param os
   *          OutputStream for downloaded data.
   * @return byte sum of the downloaded data, starting at 206 and truncated to
   *         16 bits.
   */
  public int get(String srcFile, OutputStream os) throws Exception {

    int ret = 206;
    final String ctx = "/cgi-bin/dnload.cgi";

    HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
    String path = MessageFormat.format("http://{0}:{1,number,#####0}{2}", host,
        port, ctx);
    PostMethod post = new PostMethod(path);

    post.addParameter("fname", srcFile);
    // for size checking
    String[] paramNames = { "bang" };
    // The size is the fifth whitespace field of "ls -l" output run through cmd.cgi: "-rw-r--r-- 1
    // root root 2048 ..." gives 2048. Any failure leaves total at 0, which only disables progress.
    String[] paramVals = { "ls -l " + srcFile };
    int total = 0;
    int count = 0;
    CgiClient cgi;
    try {
      cgi = new CgiClient(host);
      String body = cgi.runCmd("/cgi-bin/cmd.cgi", paramNames, paramVals);
      log.debug("filesize check returns :" + body);
      String[] parsed = body.split(" +");
      total = Integer.parseInt(parsed[4]);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (total > 0) {
      log.debug("retrieving " + srcFile + " : size " + total + " bytes");
    }

    try {
      int status = client.executeMethod(post);
      if (status != 200)
        throw new java.io.IOException(Messages
            .getString("HttpTransferClient.27"));

      // The reply body is uudecoded, so the checksum and byte count below cover the decoded data.
      InputStream is = MimeUtility.decode(post.getResponseBodyAsStream(),
          "uuencode");
      int n = 0;
      byte b[] = new byte[256];
      while ((n = is.read(b, 0, b.length)) > 0) {
        for (int i = 0; i < n; ++i) {
          ret += b[i] & 0xff;
        }
        os.write(b, 0, n);

        count += n;
        // Progress compares decoded bytes with the remote size and is reported only when that size
        // exceeds 100 bytes.
        if (listener != null && total > 100) {
          listener.progress(((double) count / (double) total) * 100.);
        }

      }
    } catch (IOException e) {
      System.out.print(e.getMessage());
      throw e;
    } catch (HTTPException e) {
      System.out.print(e.getMessage());
      throw e;
    } finally {
      // os is always closed, including a stream supplied by the caller.
      if (os != null) {
        try {
          os.close();
        } catch (Exception e) {
          log.warn("failed to close output stream");
        }
      }
    }

    return ret & 0xffff;
  }

  /**
   * Add a listener for callback.
   * @param l
   */
  public void setListener(HttpTransferClientListener l) {
    listener = l;
  }

}
