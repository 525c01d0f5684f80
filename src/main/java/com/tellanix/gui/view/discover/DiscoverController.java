/*
 * Runs one network discovery on its own thread: it broadcasts a hello datagram, collects replies
 * for as long as they keep arriving, and turns each reply into an entry in a shared set. Progress
 * is reported to an optional owner, which reads the set through getDiscovered while this thread
 * may still be adding to it.
 */
package com.tellanix.gui.view.discover;

import com.tellanix.util.Messages;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class DiscoverController extends Thread {

	/**
	 * Entries with equal hostname and IP collapse to one, so repeated replies from the same device
	 * are listed once.
	 */
	private Set<DiscoverEntry> discovered = new HashSet<DiscoverEntry>(); 	
	private ControllerOwner owner;
	
	public DiscoverController() {
		super(Messages.getString("DiscoverController.0"));
	}
	
	public void run() {
		try {
			if (owner != null) 
				owner.onStart();
			
		    InetAddress broadcast = 
		    		InetAddress.getByName(System.getProperty("trafficdot.broadcast", "255.255.255.255"));
		    
		    DatagramSocket socket = null;
		    int port = 31416;
		    // Tries up to 50 consecutive local ports; for example, with 31416 and 31417 taken, the
		    // socket binds 31418. If all of them fail, the run ends without any owner callback.
		    for (int i = 0; i < 50; i++) {
			    try {
			    	socket = new DatagramSocket(port);
			    	break;
			    } catch (BindException x) {
			    	port++;
			    }
		    }
		    
		    if (socket == null)
		    	return;
		    
		    socket.setBroadcast(true);
		    // Each receive waits at most 10 seconds, so the loop ends at the first 10-second
		    // silence or after 50 packets.
		    socket.setSoTimeout(10000);
		    
		    byte[] data = "hello".getBytes();
		    DatagramPacket msg = new DatagramPacket(data, 
		    		data.length, 
		    		broadcast, 
		    		DiscoverDialogForm.discoveryPort);
		    
		    socket.send(msg);
		    
		    for (int i = 0; i < 50 ; i++) {
			    byte[] buf = new byte[254];
			    DatagramPacket p = 
			    		new DatagramPacket(buf, buf.length, broadcast, port);
			    
			    try {
			    	socket.receive(p);
			    
			    	SocketAddress saddr = p.getSocketAddress();
			    
			    	if(! (saddr instanceof InetSocketAddress))
			    		continue;
			    
			    	InetSocketAddress iaddr = (InetSocketAddress) saddr;
			    
			    	String ip = iaddr.getAddress().getHostAddress();
			    
			    	// The reply text is split on whitespace. The first token is the hostname, and
			    	// an optional "channel:" token followed by an integer sets the channel; for
			    	// example, "ap7 channel: 6" gives hostname ap7 and channel 6. A number that
			    	// cannot be parsed leaves the channel at -1.
			    	StringTokenizer st = new StringTokenizer(new String(p.getData()));
			    
			    	if (!st.hasMoreTokens())
			    		continue;
			    
			    	DiscoverEntry entry = new DiscoverEntry(); 
			    	entry.setIp(ip);
			    	entry.setHostname(st.nextToken());
			    	if (st.hasMoreTokens()) {
			    		String s = st.nextToken();
			    		if (s.equals("channel:") && st.hasMoreTokens()) { //$NON-NLS-1$
			    			int channel;
			    			try {
			    				channel = Integer.parseInt(st.nextToken());
			    				entry.setChannel(channel);
			    			} catch (Exception x) {
			    			}
			    		}
			    	}
			    
			    	discovered.add(entry);
			    	if (owner != null)
		    			owner.onProgress();				    	
			    } catch (SocketTimeoutException x) {
			    	break;
			    	
			    } finally {
			    	// Runs after every receive attempt, including the one that timed out, so the
			    	// owner is notified once per loop pass.
			    	if (owner != null)
			    		owner.onSuccess();				    	
			    }
		    } 
		    
		    try {
		    	socket.close();
		    } catch (Exception x) {
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public ControllerOwner getOwner() {
		return owner;
	}

	public void setOwner(ControllerOwner owner) {
		this.owner = owner;
	}

	public Set<DiscoverEntry> getDiscovered() {
		return discovered;
	}

	public void setDiscovered(Set<DiscoverEntry> discovered) {
		this.discovered = discovered;
	}
	
	
}
