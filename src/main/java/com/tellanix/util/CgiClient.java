/*
 * Sends HTTP POST requests to CGI paths on one host and port using Apache Commons HttpClient, with
 * a fresh client and connection manager per call. send uploads an install file name and checksum
 * and requires an "ok: " reply. invoke and runCmd post arbitrary name/value pairs through
 * callCGIString, then read the body: invoke does a single read and runCmd reads to the end. Both
 * release the connection in finally.
 */
package com.tellanix.util;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.global.Application;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;

public class CgiClient {
	
	/**
	 * Read only when the one-argument constructor runs; setting it later leaves existing clients
	 * on their port.
	 */
	public static Preference preference;

	private String host;

	private int port;

	public CgiClient(String host) {
		this(host, getPreferenceHttpPort());
	}

	private static int getPreferenceHttpPort() {
		int httpPort = 80;
		if (preference != null) {
			httpPort = preference.getHttpPort();
		}
		return httpPort;
	}

	public CgiClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String send(String ctx, String file, int cksum) throws Exception {
		HttpClient client = new HttpClient(
				new MultiThreadedHttpConnectionManager());

		String path = MessageFormat.format("http://{0}:{1,number,#####0}{2}",
				host, port, ctx);

		PostMethod post = new PostMethod(path);

		post.addParameter("app_install_file", file);
		post.addParameter("app_install_csum", String.valueOf(cksum));

		final int status = client.executeMethod(post);
		if (status != 200)
			throw new GuiException(Messages.getString("CgiClient.0") + file + "(" + status + ")");

		final InputStream is = post.getResponseBodyAsStream();

		byte buf[] = new byte[1024];
		String body = "";
		// The preference value is multiplied by 1000 to get milliseconds for Timer.schedule.
		final int timeout = 1000
				* Application.getGuiApplication().getMainForm().getPreference()
						.getConnectTimeout();
		int len;
		// closes the stream if no data arrives within the timeout
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// If no data arrives in time, the task closes the stream so the blocked read stops.
		timer.schedule(task, timeout);
		try {

			while ((len = is.read(buf)) > 0) {
				body = body.concat(new String(buf, 0, len));
				
				// Each chunk replaces the timer, so the limit bounds the idle gap between chunks,
				// not the whole download.
				timer.cancel();
				timer.purge();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, timeout);

			}


		} catch (SocketException e) {
		}

		// "ok: 42" returns "42"; "error: bad csum" throws with "bad csum"; any other body throws
		// with the whole body.
		if (!body.startsWith("ok: ")) {
			if (body.startsWith("error: ")) {
				body = body.substring(7);
				throw new GuiException(Messages.getString("CgiClient.1") + file + ": " + body);
			}
			throw new GuiException(Messages.getString("CgiClient.2") + file + ": " + body);
		}

		return body.substring(4);
	}

	private PostMethod callCGIString(String ctx, String[] paramNames,
			String[] paramVals) throws Exception {
		HttpClient client = new HttpClient(
				new MultiThreadedHttpConnectionManager());

		String path = MessageFormat.format("http://{0}:{1,number,#####0}{2}",
				host, port, ctx);

		PostMethod post = new PostMethod(path);
		int i = 0;
		if (paramNames != null) {
			for (String s : paramNames) {
				// Values pair with names by index, so paramVals needs at least as many entries;
				// null names send no parameters.
				post.addParameter(s, paramVals[i++]);
			}
		}

		final int status = client.executeMethod(post);
		if (status != 200) {
			// On failure the connection is released here; on success the caller must abort and
			// release it, as invoke and runCmd do.
			post.abort();
			post.releaseConnection();
			throw new GuiException(Messages.getString("CgiClient.14") + status);
		}
		return post;
	}

	public String invoke(String ctx, String[] paramNames, String[] paramVals)
			throws Exception {
		PostMethod post = callCGIString(ctx, paramNames, paramVals);
		try {

		final InputStream is = post.getResponseBodyAsStream();
		final byte[] buf = new byte[8192];
		// wait up to about 10 seconds for data to become available
		int retries = 0;
		// Polls up to 100 times at 100 ms, roughly 10 seconds, then reads anyway, which may block.
		while (retries++ < 100 && is.available() == 0) {
			Thread.sleep(100);
		}
		// One read of at most 8192 bytes; anything the server sends later is not returned.
		final int len = is.read(buf);
		if (len < 0)
			return "";
		final String body = new String(buf, 0, len);

		return body;
		} finally {
			// Abort drops the rest of the response instead of draining it.
			post.abort();
			post.releaseConnection();
		}

	}

	public String runCmd(String ctx, String[] paramNames, String[] paramVals)
			throws Exception {
		PostMethod post = callCGIString(ctx, paramNames, paramVals);
		try {

		final InputStream is = post.getResponseBodyAsStream();

		byte buf[] = new byte[8192];
		String body = new String("");
		int len = 0;

		int retries = 0;
		while (retries++ < 100 && is.available() == 0) {
			Thread.sleep(100);
		}
		// Collects until read returns 0 or end of stream, decoding each chunk with the default
		// charset.
		while ((len = is.read(buf)) > 0) {
			body += new String(buf, 0, len);
		}
		return body;
		} finally {
			post.abort();
			post.releaseConnection();
		}

	}

}
