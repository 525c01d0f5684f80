package com.tellanix.gui.view.snclog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;

import org.junit.Test;

/** Tools > SNC log: the raw data stream to a file until the status-bar button stops it. */
public class SncLogDialogTest {

	@Test
	public void logWritesSyncAndDotLinesUntilStopped() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		GuiFixture.clickLater(GuiFixture.item(GuiFixture.menu(f.mainForm, 3), "MainForm.68"));
		final JFileChooser chooser = GuiFixture.field(GuiFixture.window(SncLogDialog.class), "chooser");
		final File file = new File(f.home, "snc.log");
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		final long now = System.currentTimeMillis() / 1000;
		final String[] dot = new String[1];
		GuiFixture.waitFor("a sync line and a dot line", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				boolean sync = false;
				for (String line : lines(file)) {
					String[] w = line.split(" ");
					sync |= line.startsWith("*") && w.length == 3 && Math.abs(Long.parseLong(w[1]) - now) < 60;
					if (line.matches("[0-9A-F]{4}:[0-9A-F]{4}:[0-9A-F]+") && f.ap.radio.dots.get(0).id == Integer.parseInt(line.substring(18, 22), 16))
						dot[0] = line;
				}
				return sync && dot[0] != null;
			}
		});
		// the frame as the dot sent it: length byte L, then L - 1 bytes
		String frame = dot[0].substring(10);
		assertEquals(2 * (Integer.parseInt(frame.substring(0, 2), 16) - 1), frame.length());
		final SncLogButton stop = GuiFixture.field(f.mainForm, "sncLogButton");
		assertTrue(stop.isVisible());
		GuiFixture.clickLater(stop);
		GuiFixture.waitFor("the log stopped", new Callable<Boolean>() {
			public Boolean call() {
				return !stop.isVisible();
			}
		});
		int n = lines(file).size();
		Thread.sleep(2500);
		assertEquals(n, lines(file).size());
	}

	static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}
}
