package com.tellanix.api.transport.ip;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snc.SncConnectREQ;
import com.tellanix.api.msg.snc.SncConnectRSP;
import com.tellanix.api.msg.snn.SnnAliveREQ;
import com.tellanix.api.msg.snn.SnnAliveRSP;
import com.tellanix.api.msg.snn.SnnLoggableMSG;
import com.tellanix.api.msg.snp.serializer.SnpMessageSerializer;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.util.Messages;
import com.tellanix.util.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements an ip-data-based connection to the sy2 firmware. Uses standard
 * java.net.Socket
 * 
 */

public class SnpIpConnection extends SnpConnection {
	private static final Log log = LogFactory.getLog(SnpIpConnection.class);

	// default host to connect to
	private String host = Messages.getString("SnpIpConnection.0"); //$NON-NLS-1$

	// default port to connect to
	private int port = 10000;

	// the socket we use to communicate with
	private Socket socket;

	/**
	 * Set by the receiver thread on every read and by sendMsg on every write. The heartbeat thread
	 * compares both against the clock.
	 */
	private Date lastReceivedTimestamp;

	private Date lastSentTimestamp;

	/**
	 * Construct a connection to the provided socket settings
	 * 
	 * @param host
	 *            host to connect to
	 * @param port
	 *            port to connect to
	 */
	public SnpIpConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * connects to remote endpoint. This method should be called before any data
	 * is to be exchanged.
	 * 
	 * @throws IOException
	 *             if any error with communications happened.
	 */
	@Override
	public void connect() throws IOException {
		// first, see if we're already connected
		if (socket != null) {
			// A second connect while a socket exists is only logged. No exception is thrown.
			log.error("already connected");
			return;
		}

		// switch the snp serializer into patch mode
		SnpMessageSerializer.patch = true;

		// Created unconnected so the timed connect below can be used.
		socket = new Socket();

		// initiate the connection
		SocketAddress addr = new InetSocketAddress(host, port);

		// wait 5 seconds for connection...
		try {
			// Gives up after 5000 ms. The field is reset so a later connect can start over.
			socket.connect(addr, 5000);
		} catch (IOException e) {
			socket = null;
			throw e;
		}

		// check to make sure the connection process/thread finished up.
		Runnable monitor = new Runnable() {
			public void run() {
				// give the client 15 seconds
				try {
					// Closing the socket after 15 s makes the blocking handshake read fail, which
					// limits how long connect can hang. An interrupt during the sleep skips the
					// close.
					Thread.sleep(1000 * 15);
					socket.close();
				} catch (Exception e) {
					log.info("monitor thread interrupted");
				}
			}
		};

		Thread thread = new Thread(monitor);
		thread.start();

		// connected.. now do a connectREQ and get a rsp
		try {
			SncConnectREQ req = new SncConnectREQ();
			sendMsg(req);

			InputStream is = socket.getInputStream();

			// The first message read must be the connect response. Any other type fails the cast
			// and ends in the IOException below.
			SncConnectRSP rsp = (SncConnectRSP) readMsg(is);

			// shutdown the check thread
			thread.interrupt();

			log.info("connected to " + this
					+ Messages.getString("SnpIpConnection.1") + rsp.getClientId()); //$NON-NLS-1$

			// set some top level state..
			Singleton singleton = Singleton.INSTANCE;
			// Global state is published only after the handshake has succeeded.
			singleton.setSnpIpConnectionHost(host);
			singleton.setSnpIpConnection(port);
			singleton.setSnpIpConnected(true);

			// let's spin off a listener to listen/dispatch any incoming
			// messages
			listen();

		} catch (Exception e) {
			// On any handshake failure, the watchdog is stopped and the field is cleared before
			// closing, so a retry is allowed. A single IOException is thrown without the original
			// cause.
			thread.interrupt();
			Socket failed = socket;
			socket = null;
			failed.close();
			throw new IOException(Messages.getString("SnpIpConnection.2")); //$NON-NLS-1$
		}
	}

	public void disconnect() {
		try {
			// Clearing running ends both loops. Closing the socket unblocks the receiver's pending
			// read.
			running = false;
			if (socket != null) {
				socket.close();
				socket = null;
			}
			onDisconnect(this);
			// Listeners are notified before they are dropped, so they still receive this
			// disconnect.
			unregisterMessageListeners();
		} catch (Exception e) {
			// ignore
		}

		log.info("disconnected from " + this); //$NON-NLS-1$

		// set some top level state..
		Singleton singleton = Singleton.INSTANCE;
		// Global state is reset even if the close above threw.
		singleton.setSnpIpConnectionHost(Messages.getString("SnpIpConnection.3")); //$NON-NLS-1$
		singleton.setSnpIpConnection(-1);
		singleton.setSnpIpConnected(false);
	}

	/**
	 * Spin up a thread to listen for incoming data from the snap server
	 * 
	 * @throws IOException
	 */
	public void listen() throws IOException {
		// Prevents a second pair of threads from starting. running is set true only here.
		if (running) {
			log.error("already listen to " + this); //$NON-NLS-1$
		} else {
			final SnpConnection connection = this;
			// Requires the socket created by connect.
			final InputStream is = socket.getInputStream();

			// we listen to any incoming data while running is set to true
			lastSentTimestamp = new Date();
			// Both stamps start at now, so the heartbeat thread neither times out nor pings on its
			// first pass.
			lastReceivedTimestamp = new Date();
			running = true;
			Thread thread;

			// kick off a heartbeat thread
			thread = new Thread(this + Messages.getString("SnpIpConnection.4")) { //$NON-NLS-1$
						public void run() {
							int sleepFor = 1000 * 10;
							// onConnect runs on this thread, so it can overlap the receiver's
							// first dispatches.
							onConnect(connection);
							while (running) {
								try {
									long now = new Date().getTime();
									long sent = lastSentTimestamp.getTime();
									long sentDiff = now - sent;
									long recv = lastReceivedTimestamp.getTime();
									long recvDiff = now - recv;

									// No data for over 60 s: both loops stop, and closing the
									// socket makes the receiver's read fail and fire onDisconnect.
									if (recvDiff > 1000 * 60) {
										;// we have timed out disconnect
										running = false;
										socket.close();
									} else if (sentDiff > 1000 * 15) {
										// been a while since we've sent
										// something... let's heartbeat
										SnnAliveREQ req = new SnnAliveREQ();
										// Idle for over 15 s, checked every 10 s, so a keep-alive
										// leaves between 15 and 25 s after the last send.
										sendMsg(req);
									}

									Thread.sleep(sleepFor);
								} catch (InterruptedException e) {
									// The shared flag also stops the receiver loop.
									running = false;
								} catch (IOException e) {
									// A failed heartbeat send is only logged. The 60 s receive
									// timeout still decides when to disconnect.
									log.error(e);
								}
							}
						}
					};
			// Replaces the name passed to the constructor.
			thread.setName(Messages.getString("SnpIpConnection.5")); //$NON-NLS-1$
			thread.start();

			// kick off a receiver thread
			thread = new Thread(this + Messages.getString("SnpIpConnection.6")) { //$NON-NLS-1$
						public void run() {
							while (running) {
								try {
									SimpleMessage msg = readMsg(is);
									// Every received message, heartbeats included, resets the 60 s
									// liveness window.
									lastReceivedTimestamp = new Date();

									log.debug("got a msg: " + msg);

									// Keep-alive traffic is consumed here and never reaches
									// listeners.
									if ((msg instanceof SnnAliveREQ)
											|| (msg instanceof SnnAliveRSP)) {
										// nothing to be done for a heart beat
									} else {
										// A frame the serializer could not decode arrives here as
										// null and is dispatched as is.
										dispatch(msg);
									}
								} catch (IOException e) {
									log
											.error("unexpected io exception"); //$NON-NLS-1$
									running = false;
									break;
								}
							}
							running = false;
							// Runs on every loop exit, so listeners hear about timeouts and read
							// failures as well.
							SnpIpConnection.this.onDisconnect(connection);
						}
					};
			thread.start();

			log.info("listening to " + this);
		}
	}

	/**
	 * sends simpleMessage msg to server.
	 * 
	 * @param msg
	 *            the msg to send. look at {@SimpleMessage}
	 * 
	 * @throws IOException
	 *             if any error with communications happened.
	 */
	public void sendMsg(SimpleMessage msg) throws IOException {

		log.debug("sending msg: " + msg.getClass().getName());
		// Needs the socket from connect. The handshake and the heartbeat thread both send through
		// here.
		OutputStream os = socket.getOutputStream();

		os.write(SimpleMessageSerializer.serialize(msg));
		// Set only after a successful write, which pushes back the next heartbeat.
		lastSentTimestamp = new Date();

		if (msg instanceof SnnLoggableMSG) {
			COMMAND_LOG.info(String.valueOf(msg));
		}
	}

	/**
	 * reads the data from the input stream and converts it to a
	 * simpleMessage...
	 * 
	 * @param is
	 *            the stream to read from
	 * @return the message read
	 * 
	 * @throws IOException
	 *             if there's an error with communications
	 */
	private SimpleMessage readMsg(InputStream is) throws IOException {
		int rlen;
		int expectedLen;
		int slen;
		int msgLen = 0;
		// A frame is at most 255 bytes, since its length is one unsigned byte.
		byte[] bytes = new byte[256];

		// First read the 3-byte prefix: magic, type and total length.
		expectedLen = 3;

		while(msgLen < expectedLen) {
			// read can return fewer bytes than asked, so keep looping. A result of 0 or -1 ends
			// with an IOException.
			rlen = is.read(bytes, msgLen, expectedLen - msgLen); 
			if(rlen > 0) msgLen+=rlen;
			else throw new IOException(Messages.getString("SnpIpConnection.7")); //$NON-NLS-1$
		}

		// get msg identifying info
		slen = bytes[2] & 0xFF;
		// The length covers the whole frame including the prefix. For example, 9 means 6 more
		// bytes. A length of 3 or less reads nothing more.
		expectedLen = slen;

		while(msgLen < expectedLen) {
			rlen = is.read(bytes, msgLen, expectedLen - msgLen); 
			if(rlen > 0) msgLen+=rlen;
			else throw new IOException(Messages.getString("SnpIpConnection.8")); //$NON-NLS-1$
		}

		// is this a msg type we recognize?

		log.debug("read msg type (" + bytes[1] + Messages.getString("SnpIpConnection.9")); //$NON-NLS-1$ //$NON-NLS-2$
		// May return null for an unknown magic or type. The caller gets it unchanged.
		SimpleMessage ret = SimpleMessageSerializer.deserialize(bytes,
				expectedLen);

		// log for debugging purposes what message type we just read in..
		if (ret != null) {
			log.debug("read msg: " + ret.getClass().getName());
		}

		if (ret instanceof SnnLoggableMSG) {
			COMMAND_LOG.info(String.valueOf(ret));
		}
		return ret;
	}

	/**
	 * get string version for present state of connection
	 * 
	 * @return string detailing connection status
	 */
	public String toString() {
		return host + Messages.getString("SnpIpConnection.10") + port + (running ? Messages.getString("SnpIpConnection.11") : Messages.getString("SnpIpConnection.12")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * gets the connection name for id purposes
	 * 
	 * @return the connection name. The exact format of name is subclass
	 *         specific.
	 */
	public String getName() {
		return host + ':' + port;
	}

	/**
	 * gets the host to connection to
	 * 
	 * @return the connection hostname
	 */
	public String getHost() {
		return host;
	}
}
