package com.tellanix.gui.view.commandline;

import com.tellanix.util.CgiClient;
import com.tellanix.util.Singleton;

import javax.swing.JTextPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a command on the base station through cmd.cgi
 * and shows the result in the assigned text pane.
 */
public class APCommandRunner implements Runnable {
	private static final Log log = LogFactory.getLog(APCommandRunner.class);

	private String cmd;
	
	private Singleton singleton;	
	private JTextPane tp;

	public APCommandRunner() {
		singleton = Singleton.INSTANCE;
	}
	
	public void setTP(JTextPane tp) {
		this.tp = tp;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// A null or empty command returns silently and leaves the pane unchanged.
		if (cmd == null) {
			return;
		}
		
		if (cmd.length() <= 0)
			return;

		String host = singleton.getSnpIpConnectionHost();
		if ( host == null )		// NO Host assigned, NO entry
			return;
		// Prepare the CGI parameters.
		String[] paramNames = { "bang" };
		// The whole command text is passed as the single "bang" value.
		String[] paramVals = { cmd };
		try {
			// Connect to the CGI on the base station.
			CgiClient cgi = new CgiClient(host);
			String body = cgi.runCmd("/cgi-bin/cmd.cgi", paramNames, paramVals);
			log.debug("cmd.cgi returns :"+body);
			// Without a pane the result only reaches the debug log.
			if ( tp != null )
				tp.setText(body);
		} catch(Exception e) {
			// Failures are only printed; the pane keeps its earlier text.
			e.printStackTrace();
		}

	}
	
	
	
	public void setCommand(String cmd) {
		this.cmd = cmd;
	}
}
