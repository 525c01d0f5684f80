package com.tellanix.protocols.standards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.view.ssh.SshPanel;
import com.tellanix.util.Singleton;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.junit.Test;

/** The SSH tunnel of SshPanel against an in-process SSH server. */
public class SshTunnelTest {

	@Test
	public void localForwardCarriesBytes() throws Exception {
		GuiFixture f = GuiFixture.get();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		final KeyPair hostKey = gen.generateKeyPair();
		final KeyPair userKey = gen.generateKeyPair();

		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		sshd.setPublickeyAuthenticator((user, key, session) -> KeyUtils.compareKeys(key, userKey.getPublic()));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();

		// an echo server that the tunnel reaches
		final ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try (Socket s = echo.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					for (int b; (b = in.read()) >= 0;)
						out.write(b + 1);
				} catch (Exception e) {
				}
			}
		}.start();

		File ssh = new File(System.getProperty("user.home"), ".ssh");
		ssh.mkdirs();
		try (FileWriter w = new FileWriter(new File(ssh, "id_rsa"))) {
			w.write("-----BEGIN PRIVATE KEY-----\n"
					+ Base64.getMimeEncoder().encodeToString(userKey.getPrivate().getEncoded())
					+ "\n-----END PRIVATE KEY-----\n");
		}
		try (FileWriter w = new FileWriter(new File(ssh, "known_hosts"))) {
			w.write("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
		}

		SshPanel panel = new SshPanel(new Properties(), f.mainForm);
		int local = GuiFixture.freePort();
		String[] values = { String.valueOf(sshd.getPort()), "tester", "127.0.0.1",
				String.valueOf(local), "127.0.0.1", String.valueOf(echo.getLocalPort()) };
		List<JTextField> fields = Forms.find(panel, JTextField.class);
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		GuiFixture.clickLater(GuiFixture.<AbstractButton>field(panel, "connectSshButton"));
		GuiFixture.answer(null, JOptionPane.OK_OPTION);
		assertTrue(Singleton.INSTANCE.isSshConnected());
		GuiFixture.clickLater(GuiFixture.<AbstractButton>field(panel, "addLTunnelButton"));
		GuiFixture.answer(null, JOptionPane.OK_OPTION);

		try (Socket s = new Socket("127.0.0.1", local)) {
			s.getOutputStream().write(new byte[] { 1, 2, 3 });
			InputStream in = s.getInputStream();
			assertEquals(2, in.read());
			assertEquals(3, in.read());
			assertEquals(4, in.read());
		} finally {
			sshd.stop(true);
			echo.close();
		}
	}
}
