package com.tellanix.protocols.standards;

import com.tellanix.gui.view.main.MainForm;
import com.tellanix.gui.view.ssh.SshPanel;
import com.tellanix.util.Messages;
import com.tellanix.util.Singleton;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSH session to the user@host:port of an {@link SshPanel}, with local (L)
 * and remote (R) port forwards over it. The state and the forwards are
 * recorded in {@link Singleton}, where CgiWgetDownload looks them up.
 * <p>
 * Authentication uses the keys found in ~/.ssh, then a password asked for
 * in a dialog.
 */
public class SshTunnel {
	private static final Log log = LogFactory.getLog(SshTunnel.class);
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final String[] KEY_FILES = {
		"id_ed25519", "id_ecdsa", "id_rsa", "id_dsa" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};

	private final MainForm mf;
	private final SshPanel panel;
	private final Singleton singleton = Singleton.INSTANCE;
	private Session session;
	private String user;
	private String host;
	private int sshPort;

	public SshTunnel(MainForm mf, SshPanel panel) {
		this.mf = mf;
		this.panel = panel;
	}

	/**
	 * Opens the session to the panel's user@host:port; check the outcome
	 * with {@link #isConnected()}.
	 */
	public void connect() {
		try {
			user = panel.getUsername().trim();
			host = panel.getHostname().trim();
			sshPort = panel.getPort();

			JSch jsch = new JSch();
			File sshDir = new File(System.getProperty("user.home"), ".ssh"); //$NON-NLS-1$ //$NON-NLS-2$
			File knownHosts = new File(sshDir, "known_hosts"); //$NON-NLS-1$
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}
			for (String name : KEY_FILES) {
				File key = new File(sshDir, name);
				if (key.isFile()) {
					try {
						jsch.addIdentity(key.getAbsolutePath());
					} catch (JSchException e) {
						log.info("cannot use ssh key " + key + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}

			session = jsch.getSession(user, host, sshPort);
			session.setUserInfo(new DialogUserInfo());
			session.connect(CONNECT_TIMEOUT_MS);

			singleton.setSshHost(host);
			singleton.setSshConnected(true);
			log.info("ssh connected to " + user + "@" + host + ":" + sshPort); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (mf != null) {
				mf.setStatusText(Messages.getString("SshTunnel.1") + user + "@" + host); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			log.error("ssh connection failed", e); //$NON-NLS-1$
			if (session != null) {
				session.disconnect();
			}
			session = null;
			singleton.setSshConnected(false);
			if (mf != null) {
				mf.setStatusErrorText(Messages.getString("SshTunnel.2") + e.getMessage()); //$NON-NLS-1$
			}
		}
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	/**
	 * Forwards the panel's local L port to its remote L host and port.
	 *
	 * @return true if the forward is set up
	 */
	public boolean addLTunnel() {
		if (!isConnected()) {
			return false;
		}
		try {
			int lport = panel.getLocalLTunnelPort();
			String rhost = panel.getRemoteLTunnelHost().trim();
			int rport = panel.getRemoteLTunnelPort();
			int assigned = session.setPortForwardingL(lport, rhost, rport);
			singleton.addLTunnelPort(assigned, rhost, rport);
			log.info("L tunnel " + assigned + ":" + rhost + ":" + rport); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		} catch (Exception e) {
			log.error("L tunnel failed", e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Forwards the panel's remote R port (on the SSH host) to its local R
	 * host and port.
	 *
	 * @return true if the forward is set up
	 */
	public boolean addRTunnel() {
		if (!isConnected()) {
			return false;
		}
		try {
			int rport = panel.getRemoteRTunnelPort();
			String lhost = panel.getLocalRTunnelHost().trim();
			int lport = panel.getLocalRTunnelPort();
			session.setPortForwardingR(rport, lhost, lport);
			singleton.addRTunnelPort(rport, lhost, lport);
			log.info("R tunnel " + rport + ":" + lhost + ":" + lport); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		} catch (Exception e) {
			log.error("R tunnel failed", e); //$NON-NLS-1$
			return false;
		}
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public int getSshPort() {
		return sshPort;
	}

	/** Asks for passwords, passphrases and host keys in dialogs. */
	private class DialogUserInfo implements UserInfo, UIKeyboardInteractive {
		private String password;
		private String passphrase;

		public String getPassword() {
			return password;
		}

		public String getPassphrase() {
			return passphrase;
		}

		public boolean promptPassword(String message) {
			password = askSecret(message);
			return password != null;
		}

		public boolean promptPassphrase(String message) {
			passphrase = askSecret(message);
			return passphrase != null;
		}

		public boolean promptYesNo(String message) {
			return JOptionPane.showConfirmDialog(panel, message, Messages.getString("SshTunnel.0"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
		}

		public void showMessage(String message) {
			JOptionPane.showMessageDialog(panel, message, Messages.getString("SshTunnel.0"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		}

		public String[] promptKeyboardInteractive(String destination, String name,
				String instruction, String[] prompt, boolean[] echo) {
			String[] answers = new String[prompt.length];
			for (int i = 0; i < prompt.length; i++) {
				String text = destination + "\n" + prompt[i]; //$NON-NLS-1$
				if (echo[i]) {
					answers[i] = JOptionPane.showInputDialog(panel, text, Messages.getString("SshTunnel.0"), //$NON-NLS-1$
							JOptionPane.QUESTION_MESSAGE);
				} else {
					answers[i] = askSecret(text);
				}
				if (answers[i] == null) {
					return null;
				}
			}
			return answers;
		}

		/** @return the text typed, or null if cancelled */
		private String askSecret(String message) {
			JPasswordField field = new JPasswordField(20);
			Object[] content = { message, field };
			int ret = JOptionPane.showConfirmDialog(panel, content, Messages.getString("SshTunnel.0"), //$NON-NLS-1$
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (ret != JOptionPane.OK_OPTION) {
				return null;
			}
			return new String(field.getPassword());
		}
	}
}
