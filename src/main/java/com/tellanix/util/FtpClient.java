package com.tellanix.util;

import com.tellanix.gui.global.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client API. Wrapper around Apache Commons FTPClient.
 */

public class FtpClient {

	private static final Log log = LogFactory.getLog(FtpClient.class);

	/**
	 * custom exception type that wraps network io exceptions
	 */
	public static class FtpException extends RuntimeException {
		public FtpException(String msg) {
			super(msg);
		}
		public FtpException(Exception e) {
			super(e);
		}
	}

	private String host;

	private int port;

	private String user;

	private String pass;

	/**
	 * One FTPClient per instance, shared by connect, the transfers and close.
	 */
	private FTPClient client = new FTPClient();

	private FtpClientListener listener;

	/**
	 * Creating an instance will ONLY allow connections to the host given here.
	 * This host used in all FtpClient methods. Typically the FtpClient instance
	 * is only used for one set of transactions on one singled out host.
	 * This constructor will use the default port and the credentials from the preferences.
	 */
	public FtpClient(String host) {
		this(host, 21);

		// Preference credentials replace the defaults set by the delegated constructor.
		Application app = Application.getGuiApplication();
		this.user = app.getPreference().getFtpUser();
		this.pass = app.getPreference().getFtpPassword();
	}

	/**
	 * as above but use non default port and the default credentials
	 */

	public FtpClient(String host, int port) {
		this(host, port, "root", "PASSWORD_PLACEHOLDER");
	}

	/**
	 * a mix choice of port, user and password allowed.
	 */

	public FtpClient(String host, int port, String user, String pass) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
	}

	/**
	 * Set up and login the host and credentials specified at construction time.
	 */
	public void connect() throws FtpException {
		try {
			InetAddress addr = InetAddress.getByName(this.host);
			this.client.connect(addr, this.port);
			int reply = this.client.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				String msg = Messages.getString("FtpClient.2") + host + ": " + reply; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				throw new FtpException(msg);
			}
			if (!this.client.login(this.user, this.pass)) {
				String msg = Messages.getString("FtpClient.4") + host; //$NON-NLS-1$
				throw new FtpException(msg);
			}
			// Binary type and passive mode are applied after login on every connect.
			this.client.setFileType(FTP.BINARY_FILE_TYPE);
			this.client.enterLocalPassiveMode();
		} catch (Exception e) {
			throw new FtpException(e);
		}
	}

	/**
	 * This never throws, despite its signature. Failures are only logged.
	 */
	public void close() throws FtpException {
		try {
			this.client.logout();
			this.client.disconnect();
		} catch (Exception e) {
			// nothing we can do
			log.warn("failed to close ftp client");
		}
	}

	/**
	 * dst is the local name for saving the remote file.
	 */
	public int get(String src, String dst) throws FtpException {
		try {
			return this.get(src, new FileOutputStream(dst));
		} catch (FtpException fe) {
			throw fe;
		} catch (Exception e) {
			throw new FtpException(e);
		}
	}

	/**
	 * os is the output stream for saving the remote file.
	 */

	public int get(String src, OutputStream os) throws FtpException {
		// The return value is 206 plus the sum of every byte, kept to the low 16 bits. For
		// example, bytes 0x01 and 0xFF give 206+1+255 = 462.
		int ret = 206;
		InputStream is = null;

		try {
			byte[] buf = new byte[256];

			// The size comes from the listing. An empty listing throws an unchecked exception,
			// which is rethrown without wrapping.
			FTPFile[] dirList = client.listFiles(src);
			long total = dirList[0].getSize();
			long count = 0;

			is = this.client.retrieveFileStream(src);
			int len;
			while ((len = is.read(buf, 0, buf.length)) > 0) {
				for (int i = 0; i < len; ++i) {
					ret += (((int) (buf[i]) & 0xff));
				}
				os.write(buf, 0, len);
				count += len;
				// Progress is reported only for files over 100 bytes.
				if (listener != null && total > 100) {
					listener.progress((double) count / total * 100);
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new FtpException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
					// completePendingCommand must follow closing the data stream to finish the
					// transfer.
					this.client.completePendingCommand();
				} catch (Exception e) {
					log.warn("failed to close input stream");
				}
			}
			// The stream is closed here even when the caller supplied it.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					log.warn("failed to close output stream");
				}
			}
		}
		return ret & 0xFFFF;
	}

	/**
	 * src is the local file for upload.
	 * dst is the remote target for the upload.
	 */

	public int put(String src, String dst) throws FtpException {
		try {
			File file = new File(src);
			long size = file.length();
			return this.put(new FileInputStream(src), dst, size);
		} catch (FtpException fe) {
			throw fe;
		} catch (Exception e) {
			throw new FtpException(e);
		}
	}

	/**
	 * is is the input stream containing bytes for upload. This is borrowed by this client
	 * implementation and closed upon exit.
	 * dst is the remote target for the upload.
	 * total is a double containing the number of bytes of the entire upload request.
	 */

	public int put(InputStream is, String dst, double total) throws FtpException {
		// The same byte-sum checksum as get.
		int ret = 206;
		OutputStream os = null;

		try {
			int count = 0;
			byte[] buf = new byte[256];

			os = this.client.storeFileStream(dst);
			int len;
			// An interrupt stops the copy between 256-byte blocks.
			while (!Thread.currentThread().isInterrupted() && (len = is.read(buf, 0, buf.length)) > 0) {
				for (int i = 0; i < len; ++i)
					ret += (((int) (buf[i]) & 0xff));
				count += len;
				os.write(buf, 0, len);
				if (listener != null && total > 100) {
					// Scaling by 98% of total reaches 100 early. For example, with total 1000,
					// count 980 gives 100%.
					listener.progress(count / (total*0.98) * 100);
				}
			}
		} catch (Exception e) {
			throw new FtpException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					log.warn("failed to close input stream");
				}
			}
			if (os != null) {
				try {
					os.close();
					this.client.completePendingCommand();
				} catch (Exception e) {
					log.warn("failed to close output stream");
				}
			}
		}
		// -1 marks an interrupted upload, which cannot clash with the checksum range 0 to 65535.
		if (Thread.currentThread().isInterrupted())
			return -1;
		else
			return ret & 0xFFFF;
	}

	public void setListener(FtpClientListener listener) {
		this.listener = listener;
	}
}
