/*
 * Runs ps on the base station through cmd.cgi and reports whether any given string appears in the
 * output. It returns false when nothing matches or when the call throws.
 */
package com.tellanix.gui.view.commandline;

import com.tellanix.util.CgiClient;

public class GrepPS {

	String host;
	String []grepString;
	
	public GrepPS(String host, String []grepString) {
		this.host = host;
		this.grepString = grepString;
	}
	
	public boolean run() {
		String[] paramNames = { "bang" };
		String[] paramVals = { "ps" };
		try {
			CgiClient cgi = new CgiClient(host);
			String body = cgi.runCmd("/cgi-bin/cmd.cgi", paramNames, paramVals);
			for (int i=0; i<grepString.length; i++) {
				// This is a plain substring test, so the first string found anywhere in the output
				// returns true.
				if (body.contains(grepString[i])) {
					return true;
				}
			}
			return false;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
