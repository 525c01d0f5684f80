package com.tellanix.gui.view.connect;

import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * <p>
 * Title: IP connection panel
 * </p>
 * 
 * <p>
 * Description: host, SNP port and HTTP port of the Access Point; Enter in
 * a field starts the connection
 * </p>
 */
public class ConnectIpPanel extends JPanel
{
    private static final long serialVersionUID = 2871659143527718410L;

    private JTextField host = new JTextField(16);
    private JTextField port = new JTextField(16);
    private JTextField httpPort = new JTextField(16);

    /**
     * c'tor
     * 
     * @param connectListener told when Enter is pressed in a field
     */
    public ConnectIpPanel(ActionListener connectListener)
    {
        super(new GridBagLayout());
        initialize();
        if (connectListener != null) {
            host.addActionListener(connectListener);
            port.addActionListener(connectListener);
            httpPort.addActionListener(connectListener);
        }
    }

    private void initialize()
    {
        addRow(this, 0, Messages.getString("ConnectIpPanel.0"), Messages.getString("ConnectIpPanel.1"), host); //$NON-NLS-1$ //$NON-NLS-2$
        addRow(this, 1, Messages.getString("ConnectIpPanel.2"), Messages.getString("ConnectIpPanel.3"), port); //$NON-NLS-1$ //$NON-NLS-2$
        addRow(this, 2, Messages.getString("ConnectIpPanel.4"), Messages.getString("ConnectIpPanel.5"), httpPort); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** a label and its field on one row of a connect panel */
    static void addRow(JPanel panel, int row, String labelText, String toolTip, JComponent field)
    {
        JLabel label = new JLabel(labelText);
        label.setToolTipText(toolTip);
        field.setToolTipText(toolTip);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 30);
        panel.add(label, c);

        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(field, c);
    }

    public String getHost()
    {
        return host.getText().trim();
    }

    public void setHost(String host)
    {
        this.host.setText(host);
    }

    /**
     * @return the SNP port
     * @throws NumberFormatException if the field is not a number
     */
    public int getPort()
    {
        return Integer.parseInt(port.getText().trim());
    }

    public void setPort(String port)
    {
        this.port.setText(port);
    }

    /**
     * @return the HTTP port
     * @throws NumberFormatException if the field is not a number
     */
    public int getHttpPort()
    {
        return Integer.parseInt(httpPort.getText().trim());
    }

    public void setHttpPort(String httpPort)
    {
        this.httpPort.setText(httpPort);
    }
}// class ConnectIpPanel
