package com.tellanix.gui.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.backup.BackupDialog;
import com.tellanix.gui.view.configure.ConfigureForm;
import com.tellanix.gui.view.firmware.FirmwareDialog;
import com.tellanix.gui.view.license.LicenseDialog;
import com.tellanix.gui.view.restore.RestoreDialog;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/** The System menu jobs on firmware before version 33, whose files move by FTP (port 21, the AP's preferences' user). */
public class SystemMenuFtpTest {

	/** Configure reads /tmp/apegrc.ram by FTP and writes it back by FTP, installed by apegrc.cgi */
	@Test
	public void configureReadsRamCopyAndWritesBack() throws Exception {
		GuiFixture f = system();
		File rc = new File(f.ap.dir, "etc/apeg/apeg.rc");
		String before = read(rc);
		try {
			// The RAM copy gets a gateway of its own, so the form showing it proves that the RAM
			// copy was read.
			write(new File(f.ap.dir, "tmp/apegrc.ram"), before.replaceAll("gateway=\"[^\"]*\"", "gateway=\"127.0.0.8\""));
			ConfigureForm form = configure(f, "127.0.0.8");
			// ConfigureForm.10, then ConfigureForm.13 writes the values back.
			GuiFixture.clickLater(GuiFixture.item(form, "ConfigureForm.10", "ConfigureForm.13"));
			assertTrue(GuiFixture.result().contains(Messages.getString("ConfigureForm.39").replace("<br>", "")));
			String now = read(rc);
			assertTrue(now, now.contains("gateway=\"127.0.0.8\""));
			// Path prefixes: the RAM copy is fetched, then stored as /tmp/apeg.rc.
			ftp(f, "RETR /tmp/apegrc.ram", "STOR /tmp/apeg.rc");
		} finally {
			// Hides the form and restores both files, so later tests start from the original
			// configuration.
			GuiFixture.onEdt(() -> Forms.frame(f.mainForm.getConfigureForm()).setVisible(false));
			write(rc, before);
			write(new File(f.ap.dir, "tmp/apegrc.ram"), before);
		}
	}

	/** no /tmp/apegrc.ram (its FTP listing is empty): the flash copy /etc/apeg/apeg.rc is read */
	@Test
	public void configureFallsBackToFlashCopy() throws Exception {
		GuiFixture f = system();
		File rc = new File(f.ap.dir, "etc/apeg/apeg.rc");
		String before = read(rc);
		try {
			write(rc, before.replaceAll("gateway=\"[^\"]*\"", "gateway=\"127.0.0.7\""));
			// Must succeed, because a missing file would not test the fallback.
			assertTrue(new File(f.ap.dir, "tmp/apegrc.ram").delete());
			configure(f, "127.0.0.7");
			ftp(f, "RETR /etc/apeg/apeg.rc");
		} finally {
			GuiFixture.onEdt(() -> Forms.frame(f.mainForm.getConfigureForm()).setVisible(false));
			write(rc, before);
			write(new File(f.ap.dir, "tmp/apegrc.ram"), before);
		}
	}

	/** backup fetches the .tar by FTP (its checksum agrees with backup.cgi's); restore sends it back by FTP */
	@Test
	public void backupAndRestore() throws Exception {
		GuiFixture f = system();
		File rc = new File(f.ap.dir, "etc/apeg/apeg.rc"), tar = new File(f.home, "ftp-backup.tar");
		String before = read(rc);
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.114"));
		GuiFixture.choose(BackupDialog.class, tar);
		assertTrue(GuiFixture.result().contains(Messages.getString("BackupDialog.16")));
		assertTrue(read(tar).contains("etc/apeg/apeg.rc"));
		// No temporary copy named ftp-backup.tar... is left on the AP.
		assertEquals(0, new File(f.ap.dir, "tmp").list((d, n) -> n.startsWith("ftp-backup.tar")).length);

		// Spoiling the file makes equality after restore the proof that the restore worked.
		write(rc, "spoilt\n");
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.116"));
		GuiFixture.choose(RestoreDialog.class, tar);
		assertTrue(GuiFixture.result().contains(Messages.getString("RestoreDialog.16").replace("<br>", "")));
		assertEquals(before, read(rc));
		// The trailing dot matches any suffix after the file name in the AP's /tmp.
		ftp(f, "RETR /tmp/ftp-backup.tar.", "STOR /tmp/ftp-backup.tar.");
	}

	/** the licence arrives by FTP intact (license.cgi checks its checksum) and is still refused */
	@Test
	public void licenceRefused() throws Exception {
		GuiFixture f = system();
		File lic = new File(f.home, "ftp.lic");
		write(lic, "AP-E\n");
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.128"));
		GuiFixture.choose(LicenseDialog.class, lic);
		String shown = GuiFixture.result();
		// The refusal message is LicenseDialog.20 followed by CgiClient.1.
		assertTrue(shown, shown.startsWith(Messages.getString("LicenseDialog.20") + Messages.getString("CgiClient.1")));
		ftp(f, "STOR /tmp/ftp.lic.");
	}

	/** AP firmware upgrade, FTP chosen: the image is sent by FTP and installed by firmware.cgi */
	@Test
	public void firmwareUpgrade() throws Exception {
		GuiFixture f = system();
		File image = new File(f.home, "ftp.jffs2");
		// The content only has to arrive. firmware.cgi reports the name it installed.
		Files.write(image.toPath(), new byte[] { (byte) 0x85, 0x19, 0x01, (byte) 0xe0, 0, 0, 0, 12, 1, 2, 3, 4 });
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.120"));
		GuiFixture.choose(FirmwareDialog.class, image);
		// Answering "FTP" chooses FTP as the transfer.
		assertEquals(Messages.getString("FirmwareDialog.8"), GuiFixture.answer("FTP", JOptionPane.OK_OPTION));
		assertTrue(GuiFixture.result().contains(Messages.getString("FirmwareDialog.31").replace("<br>", "")));
		assertEquals("ftp.jffs2", f.ap.cgi.firmware);
		ftp(f, "STOR /tmp/ftp.jffs2.");
	}

	/** the FTP password comes from the AP's preferences: a wrong one fails the job, no file is written */
	@Test
	public void wrongFtpPasswordFails() throws Exception {
		GuiFixture f = system();
		Preference p = Application.getGuiApplication().getPreference();
		String password = p.getFtpPassword();
		File tar = new File(f.home, "refused.tar");
		// "not-" makes it differ from the real password. The finally restores it, since the
		// preferences are shared.
		p.setFtpPassword("not-" + password);
		try {
			GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.114"));
			GuiFixture.choose(BackupDialog.class, tar);
			assertTrue(GuiFixture.result().startsWith(Messages.getString("BackupDialog.17")));
			// A failed job writes no local file.
			assertFalse(tar.exists());
		} finally {
			p.setFtpPassword(password);
		}
	}

	/** a stand-in of firmware 32 with FTP on port 21, connected, System menu enabled */
	private static GuiFixture system() throws Exception {
		GuiFixture f = GuiFixture.connected("version=32", "ftp=21");
		GuiFixture.waitFor("the System menu", () -> f.mainForm.systemMenuIsEnabled());
		// Cleared, so ftp() sees only this test's transfers.
		f.ap.ftpService.transfers.clear();
		return f;
	}

	/** the stand-in's FTP server was asked for these transfers (path prefixes) */
	private static void ftp(GuiFixture f, String... transfers) {
		for (String t : transfers)
			assertTrue(f.ap.ftpService.transfers + " has " + t, f.ap.ftpService.transfers.stream().anyMatch(x -> x.startsWith(t)));
	}

	/** System → Configure (then its Refresh, if it was loaded before): the Network tab shows this gateway */
	private static ConfigureForm configure(GuiFixture f, String gateway) throws Exception {
		ConfigureForm form = f.mainForm.getConfigureForm();
		// If the form was loaded before, it needs Refresh to show the current values.
		boolean loaded = GuiFixture.<Boolean>field(form, "sync");
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.110", "MainForm.112"));
		if (loaded)
			GuiFixture.clickLater(GuiFixture.item(form, "ConfigureForm.10", "ConfigureForm.11"));
		String shown = GuiFixture.result();
		assertTrue(shown, shown.contains(Messages.getString("ConfigureForm.23")));
		JTextField field = GuiFixture.field(GuiFixture.field(form, "networkPanel"), "gateway");
		assertEquals(gateway, field.getText());
		return form;
	}

	private static String read(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char, so read then write round-trips any bytes
		// unchanged.
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	private static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
	}
}
