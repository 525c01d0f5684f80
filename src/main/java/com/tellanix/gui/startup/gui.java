/*
 * Starts the desktop client, or hands its command-line host and port to a copy already running on
 * this machine and exits. When no running copy accepts the loopback connection, it loads the
 * Spring context, gives the shared preference to the CGI helpers and the application singleton,
 * and shows the main form on the Swing event thread. A background thread then listens on the same
 * loopback port. It reads one "host port [httpPort]" line per connection and opens that target
 * through the main form's connect form. Arguments given to this process are opened the same way
 * once the listener is running.
 */
package com.tellanix.gui.startup;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.connect.ConnectForm;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.CgiClient;
import com.tellanix.util.CgiWgetDownload;
import com.tellanix.util.JreVersionCheck;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class gui {
	private final static Log log = LogFactory.getLog(gui.class);

	private final static String PATH = "com/tellanix/gui/startup/app-context/*.xml";

	/**
	 * One port serves both sides: a second launch connects to it as a client, and the first launch
	 * listens on it in the monitor thread.
	 */
	private static int GUI_MONITOR_PORT = 10025;

	public static void main(String[] args) {
		// Hand the arguments to an already running instance, if there is one
		if (args.length >= 2) {
			Socket socket = new Socket();
			// If nothing is listening, connect throws and the empty catch lets startup continue as
			// the first instance.
			try {
				// getByName(null) resolves to the loopback address, so only local processes take
				// part.
				SocketAddress endpoint = new InetSocketAddress(
						InetAddress.getByName(null), GUI_MONITOR_PORT);
				socket.connect(endpoint);
				OutputStream os = socket.getOutputStream();
				// The newline ends the line that the listener reads with readLine; the optional
				// third argument becomes the HTTP port.
				if (args.length == 2)
					os.write((args[0] + " " + args[1] + "\n").getBytes());
				else if (args.length == 3)
					os.write((args[0] + " " + args[1] + " " + args[2] + "\n")
							.getBytes());
				os.flush();
				Thread.sleep(3000);
				System.exit(0);
			} catch (Exception e1) {
			}
		}

		// The wildcard loads every XML file in that package directory into one context.
		ApplicationContext ctxt = new ClassPathXmlApplicationContext(PATH);
		final MainForm form = (MainForm) ctxt.getBean("mainForm");
		Preference pref = (Preference) ctxt.getBean("preference");
		Application app = Application.getGuiApplication();
		// The preference is placed in these static fields before the form is realized, so requests
		// made later through these helpers already have it.
		CgiClient.preference = pref;
		CgiWgetDownload.preference = pref;
		app.setPreference(pref);
		app.setMainForm(form);

		try {
			Runnable runnable = new Runnable() {
				public void run() {
					// An older runtime gets an alert and exits before the main form is built.
					if (!JreVersionCheck.sixOrAbove()) {
						AlertDialog.showAlertDialog(Messages
								.getString("gui.0"));
						System.exit(1);
					}
					form.realize();

					AWTEventListener listener = new AWTEventListener() {
						public void eventDispatched(final AWTEvent event) {
							event.getSource();
						}
					};
					long mask = AWTEvent.KEY_EVENT_MASK
							| AWTEvent.MOUSE_EVENT_MASK;
					Toolkit.getDefaultToolkit().addAWTEventListener(listener,
							mask);
				}
			};
			// realize runs later on the event dispatch thread, while main goes on to start the
			// monitor.
			SwingUtilities.invokeLater(runnable);
			Runnable monitor = new Runnable() {

				public void run() {
					try {
						// Backlog of 50, bound to loopback only; if the port is taken, the
						// constructor throws, the error is logged at debug level and the monitor
						// thread ends.
						ServerSocket server = new ServerSocket(GUI_MONITOR_PORT, 50,
								InetAddress.getByName(null));
						Socket socket = null;
						while ((socket = server.accept()) != null) {
							try {
								InputStream is = socket.getInputStream();
								BufferedReader reader = new BufferedReader(new InputStreamReader(is));
								String line = reader.readLine();	
								StringTokenizer st = new StringTokenizer(line);
								final String host = st.nextToken().trim();
								final String port = st.nextToken().trim();
								// A one-element array lets the anonymous Runnable capture a final
								// reference whose content is chosen by the branch below.
								final String[] httpPort = new String[1];
								if (st.hasMoreTokens()) {
									httpPort[0] = st.nextToken().trim();
								} else {
									httpPort[0] = "80";
								}
								socket.close();
								final ConnectForm f = form.getConnectForm();
								Runnable runnable = new Runnable() {
									public void run() {
										f.openIpConnection(host, port, httpPort[0]);
									}
								};
								// The connection is opened on the event thread, not on the monitor
								// thread.
								SwingUtilities.invokeLater(runnable);

							} catch (Exception e) {
								log.debug("failed to read from command line client", e);
							}
						}
					} catch (Exception e) {
						log.debug(e);
					}
				}
			};
			Thread monitorThread = new Thread(monitor);
			monitorThread.start();
			if (args.length > 0) {
				final ConnectForm f = form.getConnectForm();
				final String host = args[0];
				final String port = args[1];
				final String[] httpPort = new String[1];
				if (args.length > 2)
					httpPort[0] = args[2];
				else
					httpPort[0] = "80";
				runnable = new Runnable() {
					public void run() {
						f.openIpConnection(host, port, httpPort[0]);
					}
				};
				SwingUtilities.invokeLater(runnable);
			}
		} catch (Exception e) {
			log.error(e);
			System.exit(1);
		}
	}
}
