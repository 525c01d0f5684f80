package com.tellanix.gui.view.dotfirmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.util.Messages;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Tools > Sensor Firmware Update by direct broadcast: one SnnSendREQ per record, the AP's echoes drive the progress. */
public class DotFirmwareDialogTest {

	/** records of 32 code bytes: the first holds the program header magic, the second hw 3, config 1, sw 70 */
	private static final int[][] RECORDS = new int[3][34];
	static {
		for (int r = 0; r < 3; r++) {
			// Bytes 0 and 1 hold the address, little-endian: records sit at 0x0100, 0x0120 and
			// 0x0140.
			RECORDS[r][0] = r * 0x20;
			RECORDS[r][1] = 0x01;
			for (int i = 2; i < 34; i++)
				RECORDS[r][i] = (r * 32 + i) & 0xFF;
		}
		int[] magic = { 0xaf, 0x10, 0xda, 0xda }, versions = { 3, 0, 1, 0, 70, 0 };
		System.arraycopy(magic, 0, RECORDS[0], 2, 4);
		// The versions start at code offset 16 as 16-bit little-endian values 3, 1 and 70.
		System.arraycopy(versions, 0, RECORDS[1], 18, 6);
	}

	@Test
	public void directBroadcast() throws Exception {
		GuiFixture f = GuiFixture.connected("version=32");
		// bad = -1, so every checksum is right.
		start(f, ldrec(new File(f.home, "dot-broadcast.ldrec"), RECORDS, -1));
		assertEquals(70, f.mainForm.getBroadcastSwVersion());

		// every record reaches the AP; its echoes move the progress bar
		GuiFixture.waitFor("the records broadcast", () -> f.ap.radio.firmware.size() == RECORDS.length);
		for (int[] r : RECORDS) {
			byte[] code = new byte[32];
			for (int i = 0; i < 32; i++)
				code[i] = (byte) r[i + 2];
			// The AP keys the firmware by address, for example 0x20 | 0x01 << 8 = 0x0120.
			assertArrayEquals(code, f.ap.radio.firmware.get(r[0] | r[1] << 8));
		}
		DotFirmwareProgressDialog progress = f.mainForm.getDotFirmwareProgressDialog();
		JProgressBar bar = GuiFixture.field(progress, "progress");
		// The bar has to pass the record count, which only the echoes make it do.
		GuiFixture.waitFor("the progress", () -> progress.isVisible() && bar.getValue() > RECORDS.length);

		// Stop ends the broadcast (an interrupted pause says so)
		Thread broadcast = GuiFixture.<BasicController>field(progress, "controller").getControllerThread();
		GuiFixture.clickLater(GuiFixture.<JButton>field(progress, "button"));
		ended(broadcast, "DownloadController.3");
		int shown = bar.getValue();
		// An unchanged value after 500 ms shows that no more echoes are counted.
		Thread.sleep(500); // no echo any more
		assertEquals(shown, bar.getValue());
	}

	/** a record whose checksum is wrong: the broadcast stops there, telling so once */
	@Test
	public void badRecordStopsTheBroadcast() throws Exception {
		GuiFixture f = GuiFixture.connected("version=32");
		int[][] records = { RECORDS[0].clone(), RECORDS[1].clone(), RECORDS[2].clone() };
		// Moved to 0x0200..0x0240, so records kept from the other test cannot match.
		records[0][1] = records[1][1] = records[2][1] = 0x02; // at 0x0200
		start(f, ldrec(new File(f.home, "dot-bad.ldrec"), records, 0));
		assertEquals(Messages.getString("DownloadController.2"), GuiFixture.answer(null, JOptionPane.OK_OPTION));
		Thread broadcast = GuiFixture.<BasicController>field(f.mainForm.getDotFirmwareProgressDialog(), "controller")
				.getControllerThread();
		assertEquals(0, ended(broadcast, "DownloadController.2"));
		// The first record is bad, so no record from it onward reaches the AP.
		assertNull(f.ap.radio.firmware.get(0x0200));
		assertNull(f.ap.radio.firmware.get(0x0220));
	}

	/** Tools > Sensor Firmware Update, discover mode on when asked, the file, then Direct Broadcast */
	private static void start(GuiFixture f, File fw) throws Exception {
		GuiFixture.sensorFirmware(f, fw);
		// before version 33 the program offers the direct broadcast
		assertEquals(Messages.getString("DotFirmwareDialog.9"), GuiFixture.answer("Direct Broadcast", JOptionPane.OK_OPTION));
		assertEquals(Messages.getString("DotFirmwareDialog.14"), GuiFixture.answer(null, JOptionPane.YES_OPTION));
	}

	/** waits for the broadcast thread to end; returns how many alerts with this message it showed meanwhile */
	private static int ended(Thread broadcast, String key) throws Exception {
		int[] alerts = new int[1];
		GuiFixture.waitFor("the broadcast ended", () -> {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? GuiFixture.find(w, JOptionPane.class) : null;
				if (p != null && Messages.getString(key).equals(p.getMessage()) && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					alerts[0]++;
					// Answered on the EDT.
					SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
				}
			}
			return !broadcast.isAlive();
		});
		return alerts[0];
	}

	/** lines l + address (little-endian) + code + checksum (all bytes sum to 0, but on the bad line) */
	private static File ldrec(File f, int[][] records, int bad) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int n = 0; n < records.length; n++) {
			// All bytes plus the checksum sum to 0 mod 256. For a sum of 0x1F3 the checksum is
			// 0x0D. On the bad line the sum starts at 1, so its checksum is off by one.
			int sum = n == bad ? 1 : 0;
			s.append('l');
			for (int b : records[n]) {
				s.append(String.format("%02X", b));
				sum += b;
			}
			s.append(String.format("%02X\n", -sum & 0xff));
		}
		Files.write(f.toPath(), s.toString().getBytes());
		return f;
	}
}
