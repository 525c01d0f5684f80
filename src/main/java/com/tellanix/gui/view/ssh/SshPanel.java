/*
 * Swing form that collects SSH login details and tunnel settings and drives an SshTunnel built
 * from the main form and this panel. Each of three buttons checks that its fields are non-empty
 * and that the connection state fits. It then calls connect, addLTunnel or addRTunnel on that
 * tunnel and reports the result in an alert. The public getters expose the field values and parse
 * the port fields as ints. createSshMenu supplies a menu item that opens a table of the L and R
 * tunnels recorded in the shared Singleton.
 */
package com.tellanix.gui.view.ssh;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.protocols.standards.SshTunnel;
import com.tellanix.util.Singleton;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel used to establish an SSH connection and add tunnels over it.
 * 
 */
public class SshPanel extends DetailPanel implements ActionListener {

    private static final Log log = LogFactory.getLog(SshPanel.class);

    private JTextField usernameTF;

    private JTextField hostnameTF;

    private JTextField portTF;

    private JButton connectSshButton;

    private JTextField localLTunnelPortTF;

    private JTextField remoteLTunnelHostTF;

    private JTextField remoteLTunnelPortTF;

    private JTextField remoteRTunnelPortTF;

    private JTextField localRTunnelHostTF;

    private JTextField localRTunnelPortTF;

    private MainForm mf;

    private JButton addLTunnelButton;

    private JButton addRTunnelButton;

    /**
     * Shared instance whose connection flag and tunnel records feed the tunnel listing window.
     */
    private Singleton singleton = Singleton.INSTANCE;

    private SshTunnel sshTunnel;

    public SshPanel(Properties properties, MainForm mf) {
        super(properties);
        this.mf = mf;
        initialize();
        // Created after initialize, once all fields exist. The button handlers read sshTunnel only
        // when clicked, which is after the constructor has assigned it.
        sshTunnel = new SshTunnel(mf, this);
    }

    /**
     * No button in this panel is wired to this method; each button has its own anonymous listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void initialize() {
        // One constraints object is reused for every row. Each row is a FlowLayout JPanel added at
        // the next gridy taken from y.
        GridBagConstraints c = new GridBagConstraints();
        int y = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.ipadx = 0;
        c.gridy = y++;
        JPanel p = new JPanel();
        JLabel label = new JLabel();

        label.setText("SSH port: ");
        p.add(label);
        portTF = new JTextField(10);
        p.add(portTF);
        // getPort parses this text, so non-numeric input makes Integer.valueOf throw
        // NumberFormatException.
        portTF.setText("22");
        add(p, c);
        c.gridy = y++;
        p = new JPanel();
        label = new JLabel();
        label.setText("user name: ");
        p.add(label);
        usernameTF = new JTextField(10);

        p.add(usernameTF);
        // Prefilled with the local account name from the user.name system property.
        usernameTF.setText(System.getProperty("user.name"));
        add(p, c);
        c.gridy = y++;
        p = new JPanel();
        label = new JLabel();
        label.setText("host name: ");
        p.add(label);
        hostnameTF = new JTextField(10);
        p.add(hostnameTF);
        // Uses the main form's current IP host when one is set, and a placeholder host name
        // otherwise.
        if (mf.getCurrentIpHost() != null) {
            hostnameTF.setText(mf.getCurrentIpHost());
        } else { // default value
            hostnameTF.setText("ssh.gateway.example");
        }
        add(p, c);
        p = new JPanel();

        c.gridy = y++;

        connectSshButton = new JButton("connect ssh");
        connectSshButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Each check rejects only an empty field. Text such as "abc" in the port field
                // still passes and fails later when it is parsed.
                if (!stringOK(hostnameTF.getText())) {
                    AlertDialog.showAlertDialog("host name field is blank");
                    return;
                }
                if (!stringOK(usernameTF.getText())) {
                    AlertDialog.showAlertDialog("user name field is blank");
                    return;
                }

                if (!stringOK(portTF.getText())) {
                    AlertDialog.showAlertDialog("SSH port field is blank");
                    return;
                }
                // A second connect is refused while the tunnel reports a live connection.
                if (sshTunnel.isConnected()) {
                    AlertDialog.showAlertDialog("SSH  already connected");
                    return;
                }

                setupSshTunnel(mf);

            }

        });
        p.add(connectSshButton);
        this.add(p, c);

        p = new JPanel();
        c.gridy = y++;
        label = new JLabel();
        p.add(label);
        label.setText("local L tunnel port: ");

        localLTunnelPortTF = new JTextField(10);
        localLTunnelPortTF.setText("10000");
        p.add(localLTunnelPortTF);
        this.add(p, c);
        p = new JPanel();
        c.gridy = y++;
        label = new JLabel();
        p.add(label);
        label.setText("remote L tunnel host : ");
        remoteLTunnelHostTF = new JTextField(10);
        p.add(remoteLTunnelHostTF);

        remoteLTunnelHostTF.setText("192.168.2.166");

        this.add(p, c);

        p = new JPanel();
        c.gridy = y++;
        label = new JLabel();
        p.add(label);
        label.setText("remote L  tunnel port :");
        remoteLTunnelPortTF = new JTextField(10);
        remoteLTunnelPortTF.setText("10000");
        p.add(remoteLTunnelPortTF);
        this.add(p, c);
        p = new JPanel();
        c.gridy = y++;
        addLTunnelButton = new JButton("Add L Tunnel");
        addLTunnelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!stringOK(localLTunnelPortTF.getText())) {
                    AlertDialog.showAlertDialog("local L Tunnel Port field is blank");
                    return;
                }
                if (!stringOK(remoteLTunnelHostTF.getText())) {
                    AlertDialog.showAlertDialog("remote L Tunnel host field is blank");
                    return;
                }
                if (!stringOK(remoteLTunnelPortTF.getText())) {
                    AlertDialog.showAlertDialog("remote L Tunnel port field is blank");
                    return;
                }
                // The fields are checked before the connection, so a blank field is reported even
                // when SSH is not connected.
                if (!sshTunnel.isConnected()) {
                    AlertDialog.showAlertDialog("SSH not established");
                    return;
                }

                // The success text shows the three L fields in the order local port:remote
                // host:remote port.
                if (sshTunnel.addLTunnel()) {
                    AlertDialog.showAlertDialog("Added tunnel L ("
                            + localLTunnelPortTF.getText() + ":"
                            + remoteLTunnelHostTF.getText() + ":"
                            + remoteLTunnelPortTF.getText() + ")" + "OK");
                } else {
                    AlertDialog.showAlertDialog("Tunnel L failed to establish");
                }
            }
        });
        p.add(addLTunnelButton);
        this.add(p, c);

        p = new JPanel();
        c.gridy = y++;
        label = new JLabel();
        p.add(label);
        label.setText("remote R tunnel port: ");
        remoteRTunnelPortTF = new JTextField(10);
        String s = Integer.toString(13000);
        remoteRTunnelPortTF.setText(s);
        p.add(remoteRTunnelPortTF);
        this.add(p, c);
        p = new JPanel();
        c.gridy = y++;
        label = new JLabel();
        p.add(label);
        label.setText("local R tunnel host");
        localRTunnelHostTF = new JTextField(10);
        p.add(localRTunnelHostTF);
        localRTunnelHostTF.setText("127.0.0.1");
        this.add(p, c);

        p = new JPanel();
        c.gridy = y++;
        label = new JLabel();
        p.add(label);
        label.setText("local R  tunnel port");
        localRTunnelPortTF = new JTextField(10);
        localRTunnelPortTF.setText("31415");
        p.add(localRTunnelPortTF);

        this.add(p, c);
        p = new JPanel();
        c.gridy = y++;
        addRTunnelButton = new JButton("Add R Tunnel");
        addRTunnelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (!stringOK(remoteRTunnelPortTF.getText())) {
                    AlertDialog.showAlertDialog("remote R Tunnel port field is blank");
                    return;
                }
                if (!stringOK(localRTunnelHostTF.getText())) {
                    AlertDialog.showAlertDialog("local R tunnel host field is blank");
                    return;
                }
                if (!stringOK(localRTunnelPortTF.getText())) {
                    AlertDialog.showAlertDialog("local R Tunnel port field is blank");
                    return;
                }
                if (!sshTunnel.isConnected()) {
                    AlertDialog.showAlertDialog("SSH connection is not active");
                    return;
                }

                // The R success text lists remote port:local host:local port, the reverse of the L
                // field order.
                if (sshTunnel.addRTunnel()) {
                    AlertDialog.showAlertDialog("added Tunnel R ("
                            + remoteRTunnelPortTF.getText() + ":"
                            + localRTunnelHostTF.getText() + ":"
                            + localRTunnelPortTF.getText() + ")ok");
                } else {
                    AlertDialog.showAlertDialog("failed to establish tunnel R ");
                }
            }
        });
        p.add(addRTunnelButton);
        this.add(p, c);

    }

    /**
     * Returns true for any non-null, non-empty string, including one made only of spaces.
     */
    private boolean stringOK(String s) {
        if (s == null || s.length() <= 0) {
            return false;
        }

        return true;
    }

    // returns a menu for displaying active SSH tunnels
    public JMenu createSshMenu() {
        JMenu menu = new JMenu("SSH");

        JMenuItem menuItem = new JMenuItem("List SSH Tunnels");
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSshTunnels();
            }

        });
        menu.add(menuItem);
        return menu;
    }

    private void showSshTunnels() {
        // This check and the maps below come from the Singleton, not from sshTunnel.
        if (!singleton.isSshConnected()) {
            AlertDialog.showAlertDialog("no ssh tunnels");
            return;
        }
        HashMap<Integer, Singleton.TunnelEntry> map = singleton.getLTunnelEntries();
        HashMap<Integer, Singleton.TunnelEntry> rMap = singleton.getRTunnelEntries();
        Object[] headers = { "L Tunnels", "R Tunnels" };
        // Rows are sized to the larger map, and the two columns are filled independently. With 2 L
        // tunnels and 1 R tunnel there are 2 rows, and row 1's R cell stays null and shows as
        // empty.
        Object[][] rows = new Object[Math.max(map.size(), rMap.size())][2];
        int i = 0;
        for (Map.Entry<Integer, Singleton.TunnelEntry> entry : map.entrySet()) {
            Singleton.TunnelEntry ent = entry.getValue();
            // L entries read local port:host:remote port.
            rows[i++][0] = Integer.toString(ent.getLport()) + ":" + ent.getHost()
                    + ":" + ent.getRport();

        }
        i = 0;
        // map is reused for the R entries because the L map is no longer needed.
        map = rMap;
        for (Map.Entry<Integer, Singleton.TunnelEntry> entry : map.entrySet()) {
            Singleton.TunnelEntry ent = entry.getValue();
            // R entries put the remote port first: remote port:host:local port.
            rows[i++][1] = Integer.toString(ent.getRport()) + ":" + ent.getHost()
                    + ":" + ent.getLport();
        }

        // Each menu click opens a new window; earlier windows are left open.
        JFrame frame = new JFrame("SSH tunnels");
        // The icon is looked up relative to BasicForm. If it is missing, the frame keeps its
        // default icon.
        URL url = BasicForm.class.getResource("icon.gif");
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            frame.setIconImage(icon.getImage());
        }

        JTable table = new JTable(rows, headers);
        JScrollPane scrollPane = new JScrollPane(table);
        frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
        frame.setSize(400, 150);
        frame.setVisible(true);
    }

    public void setupSshTunnel(MainForm mf) {

        // Success is judged by calling isConnected after connect. On success the panel hides
        // itself; on failure it stays visible so the user can try again.
        sshTunnel.connect();
        if (sshTunnel.isConnected()) {
            AlertDialog.showAlertDialog("SSH tunnel " + sshTunnel.getUser() + "@"
                    + sshTunnel.getHost() + " port " + sshTunnel.getSshPort()
                    + " established OK.");
            this.setVisible(false);
        } else {
            AlertDialog.showAlertDialog("SSH tunnel cannot be established.");
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean update() {
        return false;
    }

    public String getUsername() {
        return usernameTF.getText();
    }

    public String getHostname() {
        return hostnameTF.getText();
    }

    public int getPort() {
        String s = portTF.getText();
        // Parses the text as a decimal int. Empty or non-numeric text throws
        // NumberFormatException, which is not caught here.
        return Integer.valueOf(s).intValue();

    }

    public int getLocalLTunnelPort() {
        // Parses the text the same way as getPort, with the same failure on bad text.
        String s = localLTunnelPortTF.getText();
        return Integer.valueOf(s).intValue();
    }

    public int getRemoteLTunnelPort() {
        // Parses the text the same way as getPort, with the same failure on bad text.
        String s = remoteLTunnelPortTF.getText();
        return Integer.valueOf(s).intValue();
    }

    public String getRemoteLTunnelHost() {
        return remoteLTunnelHostTF.getText();
    }

    public int getRemoteRTunnelPort() {
        // Parses the text the same way as getPort, with the same failure on bad text.
        String s = remoteRTunnelPortTF.getText();
        return Integer.valueOf(s).intValue();
    }

    public String getLocalRTunnelHost() {
        return localRTunnelHostTF.getText();
    }

    public int getLocalRTunnelPort() {
        // Parses the text the same way as getPort, with the same failure on bad text.
        String s = localRTunnelPortTF.getText();
        return Integer.valueOf(s).intValue();

    }
}
