/*
 * Binds a server socket and then, when run on a thread, accepts clients forever, giving each
 * accepted socket to an HttpRequestHandler on its own thread named "httpd". The constructor tries
 * up to 100 ports, so getPort reports the port actually tried last rather than the one requested.
 */
package com.tellanix.protocols.standards;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpServer implements Runnable {
	private static final Log log = LogFactory.getLog(HttpServer.class);
	private static final int DEFAULT_PORT = 31415;
	private int port;
	private ServerSocket httpServerSocket;

	public HttpServer(final int portWanted) {
		// Zero or negative requests fall back to the default port.
		if (portWanted > 0)
			port = portWanted;
		else
			port = DEFAULT_PORT;

		// try successive ports until one can be bound
		for (int i = 0; i < 100; i++) {
			try {
				httpServerSocket = new ServerSocket(port);

				if (httpServerSocket.isBound()) {
					log.debug("HTTP server at port " + port);
					break;
				}
			} catch (BindException e) {
				// A busy port moves the attempt to the next number, e.g. 31415 in use gives a try
				// at 31416.
				port++;
				continue;
			} catch (IOException e) {
				log.debug("io exception binding server port", e);
			}
			
		}
	}

	/**
	 * Closing the socket makes a blocked accept in run throw, which ends the accept loop.
	 */
	public void close() {
		try {
			httpServerSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		Socket socket = null;

		try {
			while (true) {
				log.debug("accepting new client");
				socket = httpServerSocket.accept();
				log.debug("accepted new client "
						+ socket.getRemoteSocketAddress());

				final HttpRequestHandler httpRequestHandler = new HttpRequestHandler(socket);

				final Thread httpThread = new Thread(httpRequestHandler);
				httpThread.setName("httpd");
				httpThread.start();
			}
		} catch (Exception e) {
			log.info("http server encountered an exception; aborting");
		}
	}

	public int getPort() {
		return port;
	}
}
