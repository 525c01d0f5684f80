package com.tellanix.gui.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.view.backup.BackupDialog;
import com.tellanix.gui.view.card.CardDownloadDialog;
import com.tellanix.gui.view.configure.ConfigureForm;
import com.tellanix.gui.view.configure.NetworkPanel;
import com.tellanix.gui.view.diagnostic.DiagnosticDialog;
import com.tellanix.gui.view.dotfirmware.DotFirmwareDialog;
import com.tellanix.gui.view.firmware.FirmwareDialog;
import com.tellanix.gui.view.license.LicenseDialog;
import com.tellanix.gui.view.restore.RestoreDialog;
import com.tellanix.util.Messages;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

/** The System menu and the Tools jobs that use the AP's CGI interface (firmware 33 on: files move by HTTP). */
public class SystemMenuTest {

	/** firmware before 33 has no version.cgi: after the cleanup.cgi fallback the System menu is enabled too */
	@Test
	public void systemMenuEnabledForOldFirmware() throws Exception {
		system("version=32");
	}

	/**
	 * read apeg.rc, change the gateway on the Network tab, write it back; the AP's licence is not AP-E,
	 * so the gated tabs are off and write nothing, and the licence is not written back; the pointer over the
	 * ticked 170 box leaves the serial mode, and a stuck time that apeg.rc lacks is written as its default
	 */
	@Test
	public void configureWritesApegRc() throws Exception {
		GuiFixture f = system("version=33");
		File rc = new File(f.ap.dir, "etc/apeg/apeg.rc");
		String before = read(rc);
		try {
			ConfigureForm form = f.mainForm.getConfigureForm();
			boolean loaded = GuiFixture.<Boolean>field(form, "sync");
			GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.112"));
			if (loaded) // opened before: its Refresh reads apeg.rc again
				GuiFixture.clickLater(GuiFixture.item(form, "ConfigureForm.10", "ConfigureForm.11"));
			String shown = GuiFixture.result();
			assertTrue(shown, shown.contains(Messages.getString("ConfigureForm.23")));
			NetworkPanel net = GuiFixture.field(form, "networkPanel");
			assertTrue(net.isEnabled());
			assertFalse(form.getPushPanel().isEnabled());
			JTextField gateway = GuiFixture.field(net, "gateway");
			GuiFixture.onEdt(() -> gateway.setText("127.0.0.9"));
			JCheckBox master170 = GuiFixture.field(GuiFixture.field(form, "miscPanel"), "master170Enable");
			GuiFixture.onEdt(() -> master170.getModel().setRollover(true)); // the pointer over the ticked box
			GuiFixture.clickLater(GuiFixture.item(form, "ConfigureForm.10", "ConfigureForm.13"));
			assertTrue(GuiFixture.result().contains(Messages.getString("ConfigureForm.39").replace("<br>", "")));
			String now = read(rc);
			assertTrue(now, now.contains("gateway=\"127.0.0.9\""));
			assertFalse(now, now.contains("appush_bpf"));
			assertEquals(1, now.split("license=").length - 1);
			assertFalse(now, now.contains("serial1="));
			assertTrue(now, now.contains("apdiag_stuckHighTimeout=\"61440\"")); // none stored: the default 60 s
			GuiFixture.onEdt(() -> Forms.frame(form).setVisible(false));
		} finally {
			Files.write(rc.toPath(), before.getBytes("ISO-8859-1"));
			Files.write(new File(f.ap.dir, "tmp/apegrc.ram").toPath(), before.getBytes("ISO-8859-1"));
		}
	}

	/** backup to a .tar, spoil apeg.rc, restore from the .tar, then download diagnostics */
	@Test
	public void backupRestoreAndDiagnostics() throws Exception {
		GuiFixture f = system("version=33");
		File rc = new File(f.ap.dir, "etc/apeg/apeg.rc"), tar = new File(f.home, "backup.tar");
		String before = read(rc);
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.114"));
		GuiFixture.choose(BackupDialog.class, tar);
		assertTrue(GuiFixture.result().contains(Messages.getString("BackupDialog.16")));
		assertTrue(read(tar).contains("etc/apeg/apeg.rc"));
		assertEquals(0, new File(f.ap.dir, "tmp").list((d, n) -> n.startsWith("backup.tar")).length);

		Files.write(rc.toPath(), "spoilt\n".getBytes());
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.116"));
		GuiFixture.choose(RestoreDialog.class, tar);
		assertTrue(GuiFixture.result().contains(Messages.getString("RestoreDialog.12").replace("<br>", "")));
		assertEquals(before, read(rc));

		File diag = new File(f.home, "diag.tar");
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.118"));
		GuiFixture.choose(DiagnosticDialog.class, diag);
		assertTrue(GuiFixture.result().contains(Messages.getString("DiagnosticDialog.17")));
		assertTrue(read(diag).contains("hostname: " + f.ap.hostname));
	}

	/** AP firmware upgrade with a .jffs2: uploaded and installed */
	@Test
	public void firmwareUpgrade() throws Exception {
		GuiFixture f = system("version=33");
		File image = new File(f.home, "ap.jffs2");
		Files.write(image.toPath(), new byte[] { (byte) 0x85, 0x19, 0x01, (byte) 0xe0, 0, 0, 0, 12, 1, 2, 3, 4 });
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.120"));
		GuiFixture.choose(FirmwareDialog.class, image);
		assertTrue(GuiFixture.result().contains(Messages.getString("FirmwareDialog.31").replace("<br>", "")));
		assertEquals("ap.jffs2", f.ap.cgi.firmware);
	}

	/** license.cgi refuses every licence: the refusal is shown */
	@Test
	public void licenceRefused() throws Exception {
		GuiFixture f = system("version=33");
		File lic = new File(f.home, "ap.lic");
		Files.write(lic.toPath(), "AP-E\n".getBytes());
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.128"));
		GuiFixture.choose(LicenseDialog.class, lic);
		String shown = GuiFixture.result();
		assertTrue(shown, shown.startsWith(Messages.getString("LicenseDialog.20") + Messages.getString("CgiClient.1")));
	}

	/** the process list is the AP's ps */
	@Test
	public void processList() throws Exception {
		GuiFixture f = system("version=33");
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.130"));
		Window w = frame(Messages.getString("RunPS.0"));
		JTextPane pane = GuiFixture.find(w, JTextPane.class);
		GuiFixture.waitFor("the ps output", () -> pane.getText().contains("PID"));
		w.dispose();
	}

	/** the command line is refused to a normal user; a super user's command runs on the AP's files */
	@Test
	public void commandLine() throws Exception {
		GuiFixture f = system("version=33");
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.131"));
		assertEquals(Messages.getString("MainForm.132"), GuiFixture.answer(null, JOptionPane.OK_OPTION));

		f.mainForm.setSuperUser(true);
		try {
			GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.131"));
			Window w = frame(Messages.getString("APCommandLine.0"));
			JTextPane pane = GuiFixture.find(w, JTextPane.class);
			GuiFixture.onEdt(() -> GuiFixture.find(w, JTextField.class).setText("grep license /etc/apeg/apeg.rc"));
			GuiFixture.click(Frame.class, Messages.getString("APCommandLine.2"));
			GuiFixture.waitFor("the command output", () -> pane.getText().contains("license=\"11\""));
			w.dispose();
		} finally {
			f.mainForm.setSuperUser(false);
		}
	}

	/** sensor firmware through HTTP: uploaded with its name and MD5, then apdownload.cgi broadcasts it */
	@Test
	public void sensorFirmwareHttp() throws Exception {
		GuiFixture f = system("version=33");
		File fw = ldrec(new File(f.home, "dot-http.ldrec"));
		GuiFixture.sensorFirmware(f, fw);
		assertTrue(GuiFixture.result().contains(Messages.getString("DotFirmwareDialog.18")));
		assertEquals(fw.getName(), f.ap.cgi.sensorFirmware);
	}

	/** before version 33: HTTP-direct, the AP fetches the file from the program's own HTTP server */
	@Test
	public void sensorFirmwareHttpDirect() throws Exception {
		GuiFixture f = system("version=32");
		File fw = ldrec(new File(f.home, "dot-direct.ldrec"));
		GuiFixture.sensorFirmware(f, fw);
		assertEquals(Messages.getString("DotFirmwareDialog.9"), GuiFixture.answer("HTTP-direct", JOptionPane.OK_OPTION));
		assertEquals(Messages.getString("DotFirmwareDialog.12"), GuiFixture.answer("127.0.0.1", JOptionPane.OK_OPTION));
		assertTrue(GuiFixture.result().contains(Messages.getString("DotFirmwareDialog.18")));
		assertEquals(fw.getName(), f.ap.cgi.sensorFirmware);
		assertEquals(read(fw), read(new File(f.ap.dir, "tmp/" + fw.getName())));
		// the program's HTTP server gives the offered file alone
		File other = ldrec(new File(f.home, "dot-other.ldrec"));
		int port = f.mainForm.getConnectForm().getHttpServer().getPort();
		URL url = new URL("http://127.0.0.1:" + port + "/" + URLEncoder.encode(other.getAbsolutePath(), "UTF-8"));
		assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	/** 170-card firmware: sent to the AP and installed by c170install.cgi */
	@Test
	public void cardFirmware() throws Exception {
		GuiFixture f = system("version=33");
		File fw = new File(f.home, "c170.bin");
		Files.write(fw.toPath(), "170 card firmware".getBytes());
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.52", "MainForm.57"));
		GuiFixture.choose(CardDownloadDialog.class, fw);
		assertTrue(String.valueOf(GuiFixture.answer(null, JOptionPane.OK_OPTION)).startsWith(Messages.getString("CardDownloadDialog.2")));
		assertTrue(GuiFixture.result().contains(Messages.getString("CardDownloadDialog.12")));
		assertEquals("c170.bin", f.ap.cgi.cardFirmware);
	}

	/** connected, with the System menu enabled */
	private static GuiFixture system(String option) throws Exception {
		GuiFixture f = GuiFixture.connected(option);
		GuiFixture.waitFor("the System menu", () -> f.mainForm.systemMenuIsEnabled());
		return f;
	}

	/** an .ldrec whose first record holds the program header magic, the second hw/config/sw versions */
	private static File ldrec(File f) throws Exception {
		int[][] records = { { 0x00, 0x01, 0xaf, 0x10, 0xda, 0xda },
				{ 0x20, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 3, 0 }, { 0x40, 0x01, 0x55 } };
		StringBuilder s = new StringBuilder();
		for (int[] r : records) {
			int sum = 0;
			s.append('l');
			for (int b : r) {
				s.append(String.format("%02X", b));
				sum += b;
			}
			s.append(String.format("%02X\n", -sum & 0xff));
		}
		Files.write(f.toPath(), s.toString().getBytes());
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	/** waits for a showing frame with this title */
	private static Window frame(String title) throws Exception {
		Window[] found = new Window[1];
		GuiFixture.waitFor(title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof Frame && w.isShowing() && title.equals(((Frame) w).getTitle()))
					found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}
}
