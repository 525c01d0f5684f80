package com.tellanix.gui.view.discover;

public class DiscoverEntry 
{
    @Override
    public String toString() {
        String ret = hostname + ":" + ip; //$NON-NLS-1$
        if (channel >= 0) {
            ret += ":" + channel; //$NON-NLS-1$
        }
        return ret;
    }

    private String hostname = "unknown"; //$NON-NLS-1$
    private String ip = "0.0.0.0"; //$NON-NLS-1$
    private int channel = -1;
    
    
    @Override
    public boolean equals(Object o) 
    {
        if(!this.getClass().isAssignableFrom(o.getClass()))
            return false;
        
        DiscoverEntry that = (DiscoverEntry) o;
        
        // Equality and the hash use only hostname and IP, so two replies that differ only in
        // channel count as one entry, and a set keeps whichever was added first.
        return (this.hostname.equals(that.hostname) &&
                this.ip.equals(that.ip));
    }
    
    @Override
    public int hashCode() 
    {
        return ip.hashCode() + hostname.hashCode();
    }
    
    public String getHostname() {
        return hostname;
    }
    
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    
    public String getIp() {
        return ip;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
