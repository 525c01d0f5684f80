/*
 * Broadcasts a single reset datagram naming the target IP to the discovery port from its own
 * thread, and tells an optional owner whether the send succeeded.
 */
package com.tellanix.gui.view.discover;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public
class ResetController extends Thread 
{
    private ControllerOwner owner;
    private String ip = null;
    
    public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public ResetController() {
        super("reset-ap"); //$NON-NLS-1$
    }    
        
    @Override
	public void run() {
        try 
        {
            if (owner != null) 
                owner.onStart();
            
            InetAddress broadcast = 
                    InetAddress.getByName(System.getProperty("trafficdot.broadcast", "255.255.255.255")); //$NON-NLS-1$
        
            DatagramSocket socket = new DatagramSocket();
            
            socket.setBroadcast(true);
            socket.setSoTimeout(1000);
            
            byte[] data = ("reset " + ip + " ").getBytes();  //$NON-NLS-2$
            DatagramPacket msg = new DatagramPacket(data, 
                data.length, broadcast, DiscoverDialogForm.discoveryPort);
            
            socket.send(msg);

            // Success means only that the datagram was sent; no reply is awaited.
            if(owner != null)
            	owner.onSuccess();
            
            try {
                socket.close();
            } catch (Exception x) {
            }
            
        } 
        catch (Exception e) 
        {
        	// Any exception, whether from the address lookup, socket creation or sending, ends in
        	// onFailure.
        	if(owner != null)
        		owner.onFailure();
        }
    }
    
    public ControllerOwner getOwner() {
        return owner;
    }

    public void setOwner(ControllerOwner owner) {
        this.owner = owner;
    }    
}
