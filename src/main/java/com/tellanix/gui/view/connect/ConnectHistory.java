/*
 * Keeps the last connection settings as strings with built-in defaults and persists them in
 * connect.properties under a .trafficdot folder in the user's home directory. The constructor
 * fixes the file path and loads at once, so a new instance already holds any saved values. Callers
 * change fields through the setters and then call save, which writes all six keys again.
 */
package com.tellanix.gui.view.connect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 
 * <p>
 * Title: connection history
 * </p>
 * 
 * <p>
 * Description: connection history policy
 * </p>
 */
public class ConnectHistory
{
    private String type = "ip"; //$NON-NLS-1$
    private String ipHost = "192.168.2.100"; //$NON-NLS-1$
    private String ipPort = "10000"; //$NON-NLS-1$
    private String httpPort = "80"; //$NON-NLS-1$ 
    private String serialPort = "/dev/ttyS0"; //$NON-NLS-1$
    private String serialSpeed = "115200"; //$NON-NLS-1$
    /**
     * Absolute path computed once in the constructor and used by both load and save.
     */
    private String file;

    /**
     * c'tor
     */
    public ConnectHistory()
    {
        Properties props = System.getProperties();
        String sep = props.getProperty("file.separator");
        String tmpdir = props.getProperty("user.home");
        File f = new File(tmpdir + sep + ".trafficdot" + sep + "connect.properties");

        file = f.getAbsolutePath();
        load();
    }// ConnectHistory();
    
    public String getHttpPort()
    {
        return httpPort;
    }
    
    public void setHttpPort(String httpPort)
    {
        this.httpPort = httpPort;
    }
    
    public String getIpHost()
    {
        return ipHost;
    }
    
    public void setIpHost(String ipHost)
    {
        this.ipHost = ipHost;
    }
    
    public String getIpPort()
    {
        return ipPort;
    }
    
    public void setIpPort(String ipPort)
    {
        this.ipPort = ipPort;
    }

    public String getSerialPort()
    {
        return serialPort;
    }
    
    public void setSerialPort(String serialPort)
    {
        this.serialPort = serialPort;
    }
    
    public String getSerialSpeed()
    {
        return serialSpeed;
    }

    public void setSerialSpeed(String serialSpeed)
    {
        this.serialSpeed = serialSpeed;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
    
    /**
     * load history from file connect.properties
     *
     */
    public void load()
    {
        File f = new File(file);
        Properties props = new Properties();

        try {
            // A missing or unreadable file leaves props empty, so every default below is kept.
            if (f.exists() && f.canRead()) {
                props.load(new FileInputStream(f));
            }

            String tmp = props.getProperty("gui.connect.type");
            if (tmp != null) {
                type = tmp;
            }

            tmp = props.getProperty("gui.connect.ip.host");
            if (tmp != null) {
                ipHost = tmp;
            }

            tmp = props.getProperty("gui.connect.ip.port");
            if (tmp != null) {
                ipPort = tmp;
            }
            
            tmp = props.getProperty("gui.connect.ip.httpPort"); //$NON-NLS-1$
            if (tmp != null) {
                httpPort = tmp;
            }

            tmp = props.getProperty("gui.connect.serial.port");
            if (tmp != null) {
                serialPort = tmp;
            }

            tmp = props.getProperty("gui.connect.serial.speed");
            if (tmp != null) {
                serialSpeed = tmp;
            }
        }
        catch (Exception e) {
            // Only props.load can fail here, and it runs before any field changes, so a failure
            // leaves every field as it was.
            System.out.println("can't load " + file); //$NON-NLS-1$
        }
    }// void load();

    /**
     * save to disk to connect.properties file
     *   
     */
    public void save()
    {
        File f = new File(file);
        Properties props = new Properties();

        try {
            // setProperty throws on a null value, so a null field, for example after
            // setIpHost(null), ends in the catch below and nothing is written.
            props.setProperty("gui.connect.type", type);

            props.setProperty("gui.connect.ip.host", ipHost);
            props.setProperty("gui.connect.ip.port", ipPort);
            props.setProperty("gui.connect.ip.httpPort", httpPort);
            
            props.setProperty("gui.connect.serial.port", serialPort);
            props.setProperty("gui.connect.serial.speed", serialSpeed);

            // The whole file is written again; if the .trafficdot directory does not exist, the
            // stream cannot open and the catch reports it.
            props.store(new FileOutputStream(f), "# connect history");
        }
        catch (Exception e) {
            System.out.println("can't save to " + file);
        }
    }// void save();
}
