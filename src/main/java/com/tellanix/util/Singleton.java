/*
 * Holds process-wide connection state in one eagerly created instance: the SNP IP host, port and
 * connected flag, the SSH host and connected flag, a current IP host, and the tunnel port tables.
 * Most accessors are synchronized on that instance, but isSnpIpConnected, the table getters and
 * setters, and the current-host pair are not, and the table getters hand out the live maps rather
 * than copies.
 */
package com.tellanix.util;

import java.util.HashMap;

public class Singleton {

	public static final Singleton INSTANCE = new Singleton();
	
	private Singleton() {
		
	}
	
    /**
     * Maps local port to remote port; filled only by the two-int addRTunnelPort.
     */
    private HashMap<Integer, Integer> rTunnelPortHash = new HashMap<Integer, Integer>();

    private String snpIpHost;

    private int snpIpPort;

    /**
     * The remote port comes first in the arguments, but the local port becomes the key, so a
     * second call with the same local port overwrites the first.
     */
    public synchronized void addRTunnelPort(int rport, int lport) {
        rTunnelPortHash.put(lport, rport);
    }

    public synchronized void setSnpIpConnectionHost(String host) {
        this.snpIpHost = host;

    }

    public synchronized String getSnpIpConnectionHost() {
        return snpIpHost;

    }

    public synchronized void setSnpIpConnection(int port) {
        this.snpIpPort = port;
    }

    public synchronized int getSnpIpConnection() {
        return snpIpPort;
    }

    private boolean snpIpConnected = false;

    public synchronized void setSnpIpConnected(boolean b) {
        this.snpIpConnected = b;
    }

    /**
     * Non-static inner class, so each instance is tied to a Singleton instance; the tables below
     * key it by either its remote or its local port.
     */
    public class TunnelEntry {

        int lport;

        int rport;

        String host;

        public TunnelEntry(int lport, String host, int rport) {
            this.lport = lport;
            this.host = host;
            this.rport = rport;
        }

        public int getLport() {
            return lport;
        }

        public void setLport(int lport) {
            this.lport = lport;
        }

        public int getRport() {
            return rport;
        }

        public void setRport(int rport) {
            this.rport = rport;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }
    /**
     * Entries for local tunnels, keyed by remote port; rTunnelEntries below holds remote tunnels
     * keyed by local port.
     */
    private HashMap<Integer, TunnelEntry> lTunnelEntries = new HashMap<Integer, TunnelEntry>();

    private HashMap<Integer, TunnelEntry> rTunnelEntries = new HashMap<Integer, TunnelEntry>();

    /**
     * Keeps at most one entry per remote port: adding again with the same rport replaces the
     * earlier entry along with its host and local port.
     */
    public synchronized void addLTunnelPort(int lport, String rhost, int rport) {
    	TunnelEntry te = lTunnelEntries.get(rport);
        if (te != null) {        	
        	lTunnelEntries.remove(rport);
        } 
        lTunnelEntries.put(rport, new TunnelEntry(lport, rhost, rport));
    }

    /**
     * Looks up by local port in rTunnelEntries and returns null when none is registered.
     */
    public synchronized TunnelEntry getRTunnelPort(int lport) {
    	TunnelEntry te = rTunnelEntries.get(lport);
        if (te != null) {
            return te;
        }
        return null;
    }

    public synchronized TunnelEntry getLTunnelPort(int rport) {
    	TunnelEntry te = lTunnelEntries.get(rport);
        if (te != null) {
            return te;
        }
        return null;
    }

    public synchronized void addRTunnelPort(int rport, String rhost, int lport) {
    	TunnelEntry te = rTunnelEntries.get(lport);
        if (te != null) {        	
        	rTunnelEntries.remove(lport);
        } 
        // The constructor takes (lport, host, rport), the reverse of this method's parameter
        // order, so the entry's fields still match their names.
        rTunnelEntries.put(lport, new TunnelEntry(lport, rhost, rport));
    }


    private boolean sshConnected = false;

    private String sshHost;

    public synchronized void setSshConnected(boolean b) {
        sshConnected = b;
    }

    public synchronized boolean isSshConnected() {
        return sshConnected;
    }

    public synchronized void setSshHost(String host) {
        sshHost = host;
    }

    public synchronized String getSshHost() {
        return sshHost;
    }

	public boolean isSnpIpConnected() {
		return snpIpConnected;
	}

	public HashMap<Integer, TunnelEntry> getLTunnelEntries() {
		return lTunnelEntries;
	}

	/**
	 * Replaces the table reference outright, so later adds write into the caller's map.
	 */
	public void setLTunnelEntries(HashMap<Integer, TunnelEntry> tunnelEntries) {
		this.lTunnelEntries = tunnelEntries;
	}

	public HashMap<Integer, TunnelEntry> getRTunnelEntries() {
		return rTunnelEntries;
	}

    String currentIpHost;

	public void setRTunnelEntries(HashMap<Integer, TunnelEntry> tunnelEntries) {
		this.rTunnelEntries = tunnelEntries;
	}

    public void setCurrentIpHost(String currentIpHost) {
        this.currentIpHost = currentIpHost;
    }

    public String getCurrentIpHost() {
        return currentIpHost;
    }
}
