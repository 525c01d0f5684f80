package com.tellanix.gui.view.configure;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.CgiClient;
import com.tellanix.util.FtpClient;
import com.tellanix.util.FtpClientListener;
import com.tellanix.util.HttpTransferClient;
import com.tellanix.util.HttpTransferClientListener;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *  This class is responsible for storing and displaying field
 *  configuration information. Configuration values are stored in
 *  a Properties instance, keyed by the most primitive element of
 *  the configuration file.
 * 
 */
public class ConfigureForm extends BasicForm {

    /*
     *
     * Class Variables
     *
     */
    private static final Log log = LogFactory.getLog(ConfigureForm.class);

    /*
     *
     * Instance Variables
     *
     */
    private Properties properties;
    private NetworkPanel networkPanel;
    private ModemPanel modemPanel;
    private PollPanel pollPanel;
    private PollTOSPanel pollTOSPanel;
    private PollTCPPanel pollTCPPanel;
    private PushPanel pushPanel;
    private MarksmanPanel marksmanPanel;
    private VpnPanel vpnPanel;
    private MiscPanel miscPanel;
    private AdvancedPanel advancedPanel;
    private boolean sync;

    final JTabbedPane tab = new JTabbedPane();

    /*
     *
     * Constructors
     *
     */
    public ConfigureForm() {
        // Panels are created here but added to tabs only in initialize(). The modem panel is added
        // only through enableModemPanel().
        super(Messages.getString("ConfigureForm.0")); //$NON-NLS-1$
        // All panels share this one Properties instance and read and write it in place, so it must
        // never be reassigned. stripQuotes refills it rather than replacing it.
        properties = new Properties();
        networkPanel = new NetworkPanel(properties, this);
        modemPanel = new ModemPanel(properties);
        pushPanel = new PushPanel(properties, this);
        vpnPanel = new VpnPanel(properties);
        pollPanel = new PollPanel(properties, this);
        pollTOSPanel = new PollTOSPanel(properties, this);
        pollTCPPanel = new PollTCPPanel(properties, this);
        marksmanPanel = new MarksmanPanel(properties, this);
        miscPanel = new MiscPanel(properties);
        advancedPanel = new AdvancedPanel(properties, this);
        sync = false;
    }

    /*
     *
     * Abstract Class Implementation
     *
     */
    @Override
    public void initialize() {
        createMenu();
        tab.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Called whenever user clicks on the tab. Before we activate the panel we
                // want to update the contents of the advanced file output box with information
                // from the rest of the tabs.
                advancedPanel.selectiveRefresh();
            }

            public void focusLost(FocusEvent e) {
            }
        });

        GridBagConstraints c = new GridBagConstraints();

        // row & column
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // stretch if we resize our window
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;

        // 15-pixel margin on every side of the tab pane.
        c.insets = new Insets(15, 15, 15, 15);
        c.ipadx = 0;
        c.ipady = 0;
        mainPanel.add(tab, c);

        JScrollPane pushScrollPane = new JScrollPane(pushPanel);
        JScrollPane pollTCPScrollPane = new JScrollPane(pollTCPPanel);
        // These three panels are wrapped in scroll panes. The other tabs are added directly.
        JScrollPane advancedScrollPane = new JScrollPane(advancedPanel);

        // The tab labels are internationalized with the following keys: 1 thru 9
        tab.addTab(Messages.getString("ConfigureForm.1"), networkPanel); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.2"), vpnPanel); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.3"), pushScrollPane); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.4"), pollTCPScrollPane); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.5"), pollPanel); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.6"), pollTOSPanel); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.7"), marksmanPanel); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.8"), advancedScrollPane); //$NON-NLS-1$
        tab.addTab(Messages.getString("ConfigureForm.9"), miscPanel); //$NON-NLS-1$
        // Fixes the tab area's preferred size. The GridBag fill and weights then let it grow with
        // the window.
        tab.setPreferredSize(new Dimension(520, 566));
    }

    /**
     * Constructs the menu that will appear at the top of the configuration
     * panel.
     */
    private void createMenu() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = null;

        menu = createOperationMenu();
        menuBar.add(menu);

        // Replaces any menu bar the frame already has.
        frame.setJMenuBar(menuBar);
    }

    /**
     *
     * Creates the menu to be used on the configuration panel.
     *
     * @return a JMenu object of operations.
     */
    private JMenu createOperationMenu() {
        JMenu menu = new JMenu(Messages.getString("ConfigureForm.10")); //$NON-NLS-1$
        JMenuItem menuItem = null;

        menuItem = new JMenuItem(Messages.getString("ConfigureForm.11")); //$NON-NLS-1$
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        menuItem.setToolTipText(Messages.getString("ConfigureForm.12")); //$NON-NLS-1$
        menu.add(menuItem);

        menuItem = new JMenuItem(Messages.getString("ConfigureForm.13")); //$NON-NLS-1$
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        menuItem.setToolTipText(Messages.getString("ConfigureForm.14")); //$NON-NLS-1$
        menu.add(menuItem);

        return menu;
    }

    /**
     *
     * This method will refresh the configuration panel from the
     * specified access point.
     *
     * @param ipconn an instance of SnpIpConnection.
     * @param dialogForm status dialog box to update
     */
    public void refreshFromAP(final SnpIpConnection ipconn,
                              ProgressDialogForm dialogForm)
            throws Exception {
        String unescapedApegRc;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        final Application app = Application.getGuiApplication();
        InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm().getInfoPanel();
        int apVersion = infoPanel.getApVersion();

        if (apVersion >= 0x21) {
            // from ap firmware version 33 on, the apeg.rc file is fetched
            // over http. Read /tmp/apegrc.ram first; on error fall back
            // to /etc/apeg/apeg.rc in flash
            HttpTransferClient client = new HttpTransferClient(ipconn.getHost());
            HttpTransferClientListener listener = new HttpTransferClientListener() {
                public void progress(double perc) {
                    dialogForm.setProgress(perc);
                }
            };
            client.setListener(listener);
            try {
                // The RAM copy is tried first. Any exception on it falls back to the flash copy.
                client.get("/tmp/apegrc.ram", baos);
            } catch (Exception e) {
                client.get("/etc/apeg/apeg.rc", baos);
            }
        } else {
            FtpClient client = new FtpClient(ipconn.getHost());
            FtpClientListener listener = new FtpClientListener() {
                public void progress(double perc) {
                    dialogForm.setProgress(perc);
                }
            };
            client.setListener(listener);
            client.connect();

            // older firmware is read over ftp: read the apeg.rc from ram
            // first and fall back to the copy in flash on error
            try {
                // On this path only an ArrayIndexOutOfBoundsException triggers the flash fallback.
                // Any other error ends the refresh.
                client.get("/tmp/apegrc.ram", baos);
            } catch (ArrayIndexOutOfBoundsException e) {
                client.get("/etc/apeg/apeg.rc", baos);
            }

            client.close();
        }

        // Decoded and re-encoded with the platform default charset before Properties.load parses
        // it.
        unescapedApegRc = baos.toString();

        ByteArrayInputStream bais =
                new ByteArrayInputStream(unescapedApegRc.getBytes());
        Properties props = new Properties();
        props.load(bais);
        // Fills the shared properties, which the panel refresh calls below read. It must run
        // before them.
        stripQuotes(props);

        networkPanel.refresh();
        modemPanel.refresh();
        pollPanel.refresh();
        pollTOSPanel.refresh();
        pollTCPPanel.refresh();
        pushPanel.refresh();
        marksmanPanel.refresh();
        vpnPanel.refresh();
        miscPanel.refresh();
        advancedPanel.refresh();

        // Set only after every panel has refreshed. Any exception above leaves sync false, so
        // realize() keeps refetching.
        sync = true;
    }

    /**
     *
     * This method will refresh the configuration panel from the
     * specified access point in a separate thread.
     *
     */
    public void refresh() {
        final Application app = Application.getGuiApplication();

        try {
            if (!app.isConnected()) {
                throw new GuiException(Messages.getString("ConfigureForm.19")); //$NON-NLS-1$
            }

            final SnpConnection conn = app.getSnpConnection();
            if (!(conn instanceof SnpIpConnection)) {
                throw new GuiException(Messages.getString("ConfigureForm.20")); //$NON-NLS-1$
            }

            final SnpIpConnection ipconn = (SnpIpConnection) conn;
            // The title is two message strings joined with no separator.
            final ProgressDialogForm dialogForm =
                    new ProgressDialogForm(frame,
                            Messages.getString("ConfigureForm.21") + //$NON-NLS-1$
                                    Messages.getString("ConfigureForm.22")) { //$NON-NLS-1$
                        @Override
                        public void cancel() {
                            super.cancel();
                            // On cancel the form is shown with the previously loaded values, but
                            // only if a load has ever completed. Otherwise nothing opens.
                            if (ConfigureForm.this.sync) {
                                ConfigureForm.this.realize();
                            }
                        }
                    };

            Runnable fetcher = new Runnable() {
                public void run() {
                    try {
                        String msg = Messages.getString("ConfigureForm.23"); //$NON-NLS-1$
                        refreshFromAP(ipconn, dialogForm);
                        // The OK text is shown only after refreshFromAP has returned without
                        // error.
                        dialogForm.setOkText(msg);
                    } catch (FtpClient.FtpException e) {
                        String msg = Messages.getString("ConfigureForm.24") + //$NON-NLS-1$
                                Messages.getString("ConfigureForm.25"); //$NON-NLS-1$
                        dialogForm.setErrorText(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = Messages.getString("ConfigureForm.26") //$NON-NLS-1$
                                + e.getMessage();
                        dialogForm.setErrorText(msg);
                    }
                }
            };

            // The fetch runs off the calling thread so the progress dialog can be shown and
            // updated.
            Thread th = new Thread(fetcher);
            th.setName(Messages.getString("ConfigureForm.27")); //$NON-NLS-1$
            th.start();

            // The dialog is shown after the worker starts. The worker's progress and result calls
            // reach it from that thread.
            dialogForm.realize();

        } catch (Exception e) {
            setStatusErrorText(e.getMessage());
            log.error("refresh failed", e);
        }

    }

    /**
     *
     * @param ipconn the access point connection
     * @param dialogForm status dialog box to update
     */
    private void updateFromAP(SnpIpConnection ipconn,
                              ProgressDialogForm dialogForm)
            throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Copy the template apeg.rc first; the current properties are
        // written after it
        InputStream is = ClassLoader.getSystemResourceAsStream("apeg.rc");
        if (is != null) {
            try {
                byte[] buf = new byte[1024];
                int i;
                // read() returns -1 at end of stream, which ends the loop.
                while ((i = is.read(buf)) > 0) {
                    baos.write(buf, 0, i);
                }
                is.close();
            } catch (Exception e) {
                log.warn("failed to copy template to apeg.rc");
            }
        }

        // store() writes a comment header with this text and a timestamp, then the entries in no
        // fixed order.
        addQuotes().store(baos, Messages.getString("ConfigureForm.29")); //$NON-NLS-1$
        baos.close();

        // strip carriage returns
        String unescapedApegRc = baos.toString();
        byte[] src = unescapedApegRc.getBytes();
        byte[] dst = new byte[src.length];
        int count = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] != 0x0d)
                dst[count++] = src[i];
        }
        unescapedApegRc = new String(dst, 0, count);

        ByteArrayInputStream bais =
                new ByteArrayInputStream(unescapedApegRc.getBytes());

        // Suffix is 0 to 99 and "###" prints it without padding or grouping, so 42 gives
        // "/tmp/apeg.rc42". Uploads close together may land on the same name.
        long random = (long) (Math.random() * 100);
        String target = MessageFormat.format("/tmp/apeg.rc{0,number,###}", random);

        Application app = Application.getGuiApplication();
        InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm().getInfoPanel();
        int apVersion = infoPanel.getApVersion();

        int csum = 0;
        if (apVersion >= 0x21) {
            // from ap firmware version 33 on, the apeg.rc file is
            // transferred over http.
            HttpTransferClient client = new HttpTransferClient(ipconn.getHost());
            HttpTransferClientListener listener = new HttpTransferClientListener() {
                public void progress(double perc) {
                    dialogForm.setProgress(perc);
                }
            };
            client.setListener(listener);
            // The returned checksum is passed on to the CGI request below.
            csum = client.put(bais, target, unescapedApegRc.length());
        } else {
            FtpClient client = new FtpClient(ipconn.getHost());
            FtpClientListener listener = new FtpClientListener() {
                public void progress(double perc) {
                    dialogForm.setProgress(perc);
                }
            };
            client.setListener(listener);
            client.connect();
            csum = client.put(bais, target, unescapedApegRc.length());
            client.close();
        }


        CgiClient cgi = new CgiClient(ipconn.getHost());
        // Only the base name is sent, e.g. "apeg.rc42" for "/tmp/apeg.rc42", together with the
        // checksum returned by put().
        cgi.send("/cgi-bin/apegrc.cgi", new File(target).getName(), csum);
    }

    /**
     *
     * This method will update the access point with the settings
     * on the configuration panel.
     *
     */
    public void update() {
        final Application app = Application.getGuiApplication();

        try {
            boolean valid = true;

            // Calls the selectiveRefresh() of AdvancedPanel to make it
            // aware of the fields being changed in other panels
            advancedPanel.selectiveRefresh();

            if (!app.isConnected()) {
                throw new GuiException(Messages.getString("ConfigureForm.33")); //$NON-NLS-1$
            }

            final SnpConnection conn = app.getSnpConnection();
            if (!(conn instanceof SnpIpConnection)) {
                throw new GuiException(Messages.getString("ConfigureForm.34")); //$NON-NLS-1$
            }

            // Each panel's update() is called even after an earlier one fails. This way every
            // panel validates its fields in the same pass. Do not collapse these into a
            // short-circuiting && chain.
            if (!networkPanel.update()) {
                valid = false;
            }

            if (!modemPanel.update()) {
                valid = false;
            }

            if (!pollPanel.update()) {
                valid = false;
            }

            if (!pollTOSPanel.update()) {
                valid = false;
            }

            if (!pollTCPPanel.update()) {
                valid = false;
            }

            if (!miscPanel.update()) {
                valid = false;
            }

            if (!pushPanel.update()) {
                valid = false;
            }

            if (!marksmanPanel.update()) {
                valid = false;
            }

            if (!vpnPanel.update()) {
                valid = false;
            }

            if (!advancedPanel.update()) {
                valid = false;
            }

            // Nothing is sent to the access point unless every panel accepted its values.
            if (!valid) {
                setStatusErrorText(Messages.getString("ConfigureForm.35")); //$NON-NLS-1$
                return;
            }

            setStatusText(Messages.getString("ConfigureForm.36")); //$NON-NLS-1$

            final SnpIpConnection ipconn = (SnpIpConnection) conn;
            final ProgressDialogForm dialogForm =
                    new ProgressDialogForm(frame, Messages.getString("ConfigureForm.37") + //$NON-NLS-1$
                            Messages.getString("ConfigureForm.38")); //$NON-NLS-1$

            Runnable updater = new Runnable() {
                public void run() {
                    try {
                        String msg = Messages.getString("ConfigureForm.39") + //$NON-NLS-1$
                                Messages.getString("ConfigureForm.40"); //$NON-NLS-1$
                        updateFromAP(ipconn, dialogForm);
                        dialogForm.setOkText(msg);
                        // Status text is changed only after a successful upload.
                        setStatusText(Messages.getString("ConfigureForm.41")); //$NON-NLS-1$
                    } catch (FtpClient.FtpException e) {
                        String msg = Messages.getString("ConfigureForm.42") + //$NON-NLS-1$
                                Messages.getString("ConfigureForm.43"); //$NON-NLS-1$
                        dialogForm.setErrorText(msg);
                    } catch (Exception e) {
                        String msg = Messages.getString("ConfigureForm.44") + e.getMessage(); //$NON-NLS-1$
                        dialogForm.setErrorText(msg);
                    }
                }
            };

            // Upload runs on its own thread while the progress dialog is shown.
            Thread runner = new Thread(updater);
            runner.start();

            dialogForm.realize();

        } catch (Exception e) {
            setStatusErrorText(e.getMessage());
            log.error("update failed", e);
            return;
        }
    }

    /**
     *
     * The configuration file has some values surrounded by double quotations.
     * This method will strip them and replace them with the text only.
     *
     * @param props A property set to strip the quotes from.
     */
    private void stripQuotes(Properties props) {
        // Cleared first so keys missing from the newly fetched file do not survive from an earlier
        // load.
        properties.clear();

        for (Iterator i = props.keySet().iterator(); i.hasNext();) {
            Object o = i.next();
            String val = (String) props.get(o);
            // Only a value that starts with a quote and is longer than one character is unwrapped.
            // Both end characters are dropped and the inside trimmed, so "\" abc \"" becomes
            // "abc". A lone "\"" is kept as is.
            if (val.startsWith("\"") && (val.length() > 1)) {
                val = val.substring(1, val.length() - 1).trim();
            }

            properties.put(o, val);
        }
    }

    /**
     *
     * For storing purposes, quotes should be placed around all the text fields.
     *
     * @return A property set.
     */
    private Properties addQuotes() {
        Properties ret = new Properties();

        for (Iterator i = properties.keySet().iterator(); i.hasNext();) {
            Object o = i.next();
            String val = (String) properties.get(o);

            // Every value is trimmed and wrapped, so " abc" is stored as "\"abc\"" and an empty
            // value as "\"\"". This is the inverse of stripQuotes.
            ret.put(o, '"' + val.trim() + '"');
        }
        // One key from the shared set is left out of the written file. The file is written from
        // the copy, so the panels still see that key.
        ret.remove(Messages.getString("ConfigureForm.32")); //$NON-NLS-1$

        return ret;
    }

    /**
     *
     * @see com.tellanix.gui.basic.BasicForm#realize()
     */
    @Override
    public void realize() {
        // force a refetch of the config data until it has been loaded
        if (!sync) {
            refresh();
        } else {
            super.realize();
        }
    }

    /**
     *
     * Clears the contents of the configuration panel.
     *
     */
    public void clear() {
        // Only the loaded flag is reset. The panels keep their values, but the next realize()
        // fetches again.
        sync = false;
    }

    public PushPanel getPushPanel() {
        return pushPanel;
    }

    public PollPanel getPollPanel() {
        return pollPanel;
    }

    public PollTOSPanel getPollTOSPanel() {
        return pollTOSPanel;
    }

    public PollTCPPanel getPollTCPPanel() {
        return pollTCPPanel;
    }

    public MarksmanPanel getMarksmanPanel() {
        return marksmanPanel;
    }

    public AdvancedPanel getAdvancedPanel() {
        return advancedPanel;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Builds the menu and tabs. The frame must already exist, since createMenu() sets its menu
        // bar.
        initialize();
    }

    public void enableModemPanel() {
        // we will always have the modemPanel on the second tab
        tab.insertTab(Messages.getString("ConfigureForm.46"), null, modemPanel, "", 1); //$NON-NLS-1$

    }

    public void disableModemPanel() {
        tab.remove(modemPanel);
    }

}
