/*
 * Presents a tabbed form for reaching an access point over IP or a serial line, and remembers the
 * last settings through ConnectHistory. A single listener is shared by the Connect button and
 * openIpConnection. It closes any existing link, builds a connection from the selected tab, saves
 * the history and then connects on a background thread. While that thread runs, both buttons are
 * disabled, and after an IP connection it starts an HttpServer on its own thread. disConnected
 * clears the IP-specific state on the main form and closes that server.
 */
package com.tellanix.gui.view.connect;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.api.transport.serial.SnpSerialConnection;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.discover.DiscoverDialogForm;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.protocols.standards.HttpServer;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * Title: connection form
 * </p>
 * 
 * <p>
 * Description: connect to Access Point
 * </p>
 */
public class ConnectForm extends BasicForm
{
    private final static Log log = LogFactory.getLog(ConnectForm.class);

    private ConnectIpPanel ipPanel;
    private ConnectSerialPanel serialPanel = new ConnectSerialPanel();
    /**
     * Loaded from disk on construction; its values prefill both panels, and each connect attempt
     * overwrites and saves them.
     */
    private ConnectHistory history = new ConnectHistory();
    /**
     * Listener of the current connection, replaced on each attempt after the previous one is
     * unregistered.
     */
    private ConnectionListener listener;
    private int port;
    /**
     * Written on the event thread and read by the connect thread, which stores it in the
     * preference.
     */
    private int httpPort;
    /**
     * Set only after an IP connect succeeds, and closed and cleared by disConnected.
     */
    private HttpServer httpServer;

    private MainForm mf;
    /**
     * Kept as a field so openIpConnection can run the same connect steps without a button click.
     */
    private FormActionListener ipActionListener; 

    /**
     * c'tor
     */
    public ConnectForm(MainForm mf)
    {
        super(Messages.getString("ConnectForm.0")); //$NON-NLS-1$
        this.mf = mf;
        
        initialize();
    }

    public void initialize()
    {        
        JTabbedPane tab = new JTabbedPane();

        // Set up place in the main form
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(30, 30, 5, 30);
        c.ipadx = 0;
        c.ipady = 0;
        mainPanel.add(tab, c);

        // Created once and given its owner form here, so every Find click reuses the same dialog.
        final DiscoverDialogForm discoverDialogForm = new DiscoverDialogForm(frame);
        discoverDialogForm.setOwnerForm(this);

        final JButton find = new JButton(Messages.getString("ConnectForm.1")); //$NON-NLS-1$
        find.addActionListener(new FormActionListener()
        {
            public void _actionPerformed(ActionEvent e)
            {
                discoverDialogForm.discover();
                discoverDialogForm.realize();
            }
        });

        final JButton connect = new JButton(Messages.getString("ConnectForm.2")); //$NON-NLS-1$
        
        ipActionListener = new FormActionListener() 
        {
            public void _actionPerformed(ActionEvent e)
            {
                final Application app = Application.getGuiApplication();

                // The old link is closed before the new input is checked, so a bad port still
                // leaves the application disconnected; any failure while closing is ignored.
                try {
                    mf.onDisconnect(null);
                    if (listener != null) {
                        listener.unregister();
                    }
                    app.disconnect();
                }
                catch (Exception x) {
                    // Don't care
                }
                listener = new ConnectionListener();

                SnpConnection connection = null;
                if (tab.getSelectedComponent() == ipPanel) {
                    String host = ipPanel.getHost();

                    try {
                        port = ipPanel.getPort();
                        // The accepted range is 1 to 66000; any exception here, including the
                        // GuiException thrown for an out-of-range port, is reported with the fixed
                        // ConnectForm.4 text, and the action stops.
                        if (port <= 0 || port > 66000) {
                            throw new GuiException(Messages.getString("ConnectForm.3") + port); //$NON-NLS-1$
                        }
                    }
                    catch (Exception x) {
                        setStatusErrorText(Messages.getString("ConnectForm.4")); //$NON-NLS-1$
                        return;
                    }
                    
                    try {
                        httpPort = ipPanel.getHttpPort();
                        if (httpPort <= 0 || httpPort > 66000) {
                            throw new GuiException(Messages.getString("ConnectForm.5") + port); //$NON-NLS-1$
                        }
                    }
                    catch (Exception x) {
                        setStatusErrorText(Messages.getString("ConnectForm.6")); //$NON-NLS-1$
                        return;
                    }

                    // Only the IP branch records the host and port on the main form; the serial
                    // branch leaves them as they were.
                    mf.setConnectionIsIP(true);
                    connection = new SnpIpConnection(host, port);
                    connection.registerMessageListener(listener);
                    mf.setSnpIpConnection(connection);
                    mf.setCurrentIpHost(host);
                    mf.setCurrentPort(port);
                    history.setType("ip"); //$NON-NLS-1$
                    history.setIpHost(host);
                    history.setIpPort(String.valueOf(port));
                    history.setHttpPort(String.valueOf(httpPort));
                } else if (tab.getSelectedComponent() == serialPanel) {
                    // connect to access point over serial
                    String serialPort = serialPanel.getPort();
                    int speed = serialPanel.getSpeed();
                    mf.setConnectionIsIP(false);
                    connection = new SnpSerialConnection(serialPort, speed);
                    connection.registerMessageListener(listener);
                    history.setType("serial"); //$NON-NLS-1$
                    history.setSerialPort(serialPort);
                    history.setSerialSpeed(String.valueOf(speed));
                }
                // History is saved before connecting, so the settings are kept even when the
                // connection then fails.
                history.save();

                final Preference preference = app.getPreference();
                // Copied into a final local so the Runnable can use it.
                final SnpConnection conn = connection;
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        try {
                            connect.setEnabled(false);
                            find.setEnabled(false);
                            setStatusText(Messages.getString("ConnectForm.9") + conn.getName()); //$NON-NLS-1$
                            String ap = conn.getName();
                            // Each colon becomes a dot before the name is used to load and save
                            // preferences; for example, "a:b" becomes "a.b".
                            ap = ap.replace(':', '.');
                            preference.load(ap);
                            // Every registered form switches to the access point's saved advanced
                            // mode before the connection opens.
                            for (BasicForm f : formList) {
                                f.setAdvancedMode(preference.isAdvanceMode());
                            }
                            preference.setHttpPort(httpPort);
                            preference.save(ap);
                            app.connect(conn);
                            log.debug("connected to access point");
                            setStatusText(Messages.getString("ConnectForm.10")); //$NON-NLS-1$
                            // The form closes only after app.connect returns without throwing; on
                            // any failure it stays open and the exception message goes to the
                            // status line.
                            unrealize();
                            
                            if (mf.isConnectionIP()) {
                                httpServer = new HttpServer(-1);
                                Thread httpThread = new Thread(httpServer);
                                httpThread.start();
                            }
                        }
                        catch (Exception x) {
                            x.printStackTrace();
                            setStatusErrorText(x.getMessage());
                        }
                        finally {
                            // The buttons are enabled again in every case, including after a
                            // successful connect.
                            connect.setEnabled(true);
                            find.setEnabled(true);
                        }
                    }
                };
                new Thread(runnable).start();
            }
        };

        ipPanel = new ConnectIpPanel(ipActionListener);
        tab.addTab(Messages.getString("ConnectForm.11"), null, ipPanel, Messages.getString("ConnectForm.12")); //$NON-NLS-1$ //$NON-NLS-2$
        tab.addTab(Messages.getString("ConnectForm.13"), null, serialPanel, Messages.getString("ConnectForm.14")); //$NON-NLS-1$ //$NON-NLS-2$

        // When the last used type was serial, its tab (added second, so index 1) opens first; any
        // other value leaves the IP tab selected.
        String tmp = history.getType();
        if ("serial".equals(tmp)) { //$NON-NLS-1$
            tab.setSelectedIndex(1);
        }

        // Initial value
        ipPanel.setHost(history.getIpHost());
        ipPanel.setPort(history.getIpPort());
        ipPanel.setHttpPort(history.getHttpPort());
        serialPanel.setPort(history.getSerialPort());
        serialPanel.setSpeed(history.getSerialSpeed());

        // Define buttons panel
        JPanel buttonPanel = new JPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        c.ipadx = 0;
        c.ipady = 0;
        mainPanel.add(buttonPanel, c);

        // Define buttons and their action listener
        connect.addActionListener(ipActionListener);
        buttonPanel.add(connect);
        buttonPanel.add(find);
    }// void initialize();
    
    public void disConnected()
    {
        // Clears the values that the IP branch of the connect action set on the main form.
        mf.setConnectionIsIP(false);
        mf.setSnpIpConnection(null);
        mf.setCurrentIpHost(null);
        mf.setCurrentPort(0);
        
        // The null check covers serial sessions and repeated calls, where no server was started or
        // it was already closed.
        if (httpServer != null) {
            httpServer.close();
            httpServer = null;
        }
    }
    
    public void openIpConnection(String host, String port, String httpPort)
    {
        ((JTabbedPane) ipPanel.getParent()).setSelectedComponent(ipPanel); // the action connects over the open tab
        // Values are set as text; the action later reads them back through getPort and getHttpPort
        // and stops if either is out of range.
        ipPanel.setHost(host);
        ipPanel.setPort(port);
        ipPanel.setHttpPort(httpPort);
        // A null event is passed; the action body never reads it.
        ipActionListener._actionPerformed(null);
    }

    public HttpServer getHttpServer()
    {
        return httpServer;
    }
}// class ConnectForm
