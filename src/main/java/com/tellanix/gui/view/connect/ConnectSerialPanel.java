package com.tellanix.gui.view.connect;

import com.tellanix.util.Messages;

import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * Title: serial connection panel
 * </p>
 * 
 * <p>
 * Description: serial port name and speed of the Access Point
 * </p>
 */
public class ConnectSerialPanel extends JPanel
{
    private static final long serialVersionUID = -6035480911723349568L;
    private final static Log log = LogFactory.getLog(ConnectSerialPanel.class);

    private static final String[] UNIX_PORTS = {
        "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyUSB0", "/dev/ttyUSB1" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    };
    private static final String[] WINDOWS_PORTS = {
        "COM1", "COM2", "COM3", "COM4" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    };
    private static final Integer[] SPEEDS = {
        9600, 19200, 38400, 57600, 115200
    };

    private JComboBox<String> port = new JComboBox<String>(File.separatorChar == '\\' ? WINDOWS_PORTS : UNIX_PORTS);
    private JComboBox<Integer> speed = new JComboBox<Integer>(SPEEDS);

    /**
     * c'tor
     */
    public ConnectSerialPanel()
    {
        super(new GridBagLayout());
        port.setEditable(true);
        speed.setSelectedItem(115200);
        initialize();
    }

    private void initialize()
    {
        ConnectIpPanel.addRow(this, 0, Messages.getString("ConnectSerialPanel.0"), Messages.getString("ConnectSerialPanel.1"), port); //$NON-NLS-1$ //$NON-NLS-2$
        ConnectIpPanel.addRow(this, 1, Messages.getString("ConnectSerialPanel.2"), Messages.getString("ConnectSerialPanel.3"), speed); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the port name as typed or chosen
     */
    public String getPort()
    {
        Object item = port.getEditor().getItem();
        if (item == null) {
            item = port.getSelectedItem();
        }
        return item == null ? "" : item.toString().trim(); //$NON-NLS-1$
    }

    public void setPort(String name)
    {
        port.setSelectedItem(name);
    }

    public int getSpeed()
    {
        return ((Integer) speed.getSelectedItem()).intValue();
    }

    /**
     * @param value the speed in bits per second; ignored unless it is a number
     */
    public void setSpeed(String value)
    {
        try {
            Integer s = Integer.valueOf(value.trim());
            if (s.intValue() <= 0) {
                throw new NumberFormatException(value);
            }
            boolean known = false;
            for (int i = 0; i < speed.getItemCount(); i++) {
                if (s.equals(speed.getItemAt(i))) {
                    known = true;
                }
            }
            if (!known) {
                speed.addItem(s);
            }
            speed.setSelectedItem(s);
        }
        catch (Exception x) {
            log.warn("ignoring serial speed " + value); //$NON-NLS-1$
        }
    }
}// class ConnectSerialPanel
