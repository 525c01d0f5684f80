package com.tellanix.gui.view.scan;

import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.util.Messages;

import java.lang.reflect.Field;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

import apstub.SimDot;
import apstub.SimRepeater;

/**
 * Tools > RF Scan for a sensor on another channel: found by moving the AP
 * to that channel, or, scanning repeaters, by moving a repeater's sensor
 * channel. The scan stops when the sensor is found and puts the channels back.
 */
public class ScanFormTest {

	@Test
	public void scanFindsASensorOnAnotherChannel() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		String text = scan(f, false);
		// A found line reads as the id in hex, channel 5 and the Dot.17 text, separated by tabs.
		assertTrue(text, text.contains(String.format("%04X\t5\t%s", f.ap.radio.dots.get(3).id, Messages.getString("Dot.17"))));
	}

	@Test
	public void repeaterScanFindsASensorBehindTheRepeater() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		SimRepeater r = f.ap.radio.repeaters.get(0);
		String text = scan(f, true);
		// Scanning repeaters, the third column is the id of the repeater that heard the sensor.
		assertTrue(text, text.contains(String.format("%04X\t5\t%04X", f.ap.radio.dots.get(3).id, r.id)));
		// The scan must put the repeater's sensor channel back.
		GuiFixture.waitFor("the repeater back on its sensor channel", () -> r.sensorChannel == 11);
	}

	/** a scan for a sensor that is not there: Stop stays enabled on the other channel, and stops the scan */
	@Test
	public void stopStaysEnabledWhileTheScanRuns() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		ScanForm form = f.mainForm.getScanForm();
		ScanPanel panel = GuiFixture.field(form, "scanPanel");
		JButton apply = GuiFixture.field(panel, "applyButton"), stop = GuiFixture.field(panel, "stopButton");
		try {
			// No simulated dot has this id, so the scan never finds it and keeps running.
			open(f, panel, 0xabcd, false);
			GuiFixture.onEdt(() -> {
				// start() skips ScanPanel.apply, so the buttons are set here the way Start Scan
				// leaves them.
				apply.setEnabled(false);
				stop.setEnabled(true);
			});
			start(panel, 5);
			GuiFixture.waitFor("the AP on channel 5", () -> f.ap.tables.getRfChannel() == 5);
			assertTrue(stop.isEnabled() && !apply.isEnabled());
			GuiFixture.clickLater(stop);
			// Stop returns the AP to channel 11 and enables Apply again.
			GuiFixture.waitFor("the scan stopped on channel 11", () -> f.ap.tables.getRfChannel() == 11 && apply.isEnabled());
		} finally {
			GuiFixture.onEdt(() -> {
				panel.scanner.closeWindow();
				form.unrealize();
			});
		}
	}

	/** opens Tools > RF Scan with this sensor to look for on channel 5 */
	private static void open(GuiFixture f, ScanPanel panel, int id, boolean repeaters) throws Exception {
		ScanForm form = f.mainForm.getScanForm();
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.52", "MainForm.70"));
		GuiFixture.waitFor("the scan window", () -> GuiFixture.frame(form).isShowing());
		JTextField sensor = GuiFixture.field(panel, "addSensorTF");
		JList<?> channels = GuiFixture.field(panel, "channelList");
		JCheckBox doRp = GuiFixture.field(panel, "doRp");
		GuiFixture.onEdt(() -> {
			// A 4-digit lower-case hex id.
			sensor.setText(String.format("%04x", id));
			channels.setSelectedIndex(5);
			doRp.setSelected(repeaters);
		});
		GuiFixture.press(form, "ScanPanel.22");
		DefaultListModel<?> sensors = GuiFixture.field(panel, "sensorListModel");
		GuiFixture.waitFor("the sensor to look for", () -> sensors.size() == 1);
	}

	/** scans channel 5 for the last dot (moved there), with or without repeaters; returns the scan's list */
	private static String scan(GuiFixture f, boolean repeaters) throws Exception {
		SimDot d = f.ap.radio.dots.get(3);
		ScanForm form = f.mainForm.getScanForm();
		ScanPanel panel = GuiFixture.field(form, "scanPanel");
		// The dot is moved to channel 5 so only a scan there finds it. It goes back to 11 in the
		// finally block.
		d.channel = 5;
		try {
			open(f, panel, d.id, repeaters);
			start(panel, 5);
			// The scan is done when the sensor is found, nothing is left to look for, and the AP
			// is back on 11.
			GuiFixture.waitFor("the sensor found and the scan stopped", () -> found(panel)
					&& GuiFixture.<java.util.Map<?, ?>>field(panel.scanner, "dotTable").isEmpty() && f.ap.tables.getRfChannel() == 11);
			return ((JTextPane) GuiFixture.field(panel.scanner, "tp")).getText();
		} finally {
			d.channel = 11;
			GuiFixture.onEdt(() -> {
				panel.scanner.closeWindow();
				form.unrealize();
			});
		}
	}

	/**
	 * what Start Scan does (ScanPanel.apply, below its notice), with seconds
	 * between channel changes where the form offers 1 to 5 minutes
	 */
	private static void start(ScanPanel panel, int seconds) throws Exception {
		ScanController s = panel.scanner;
		DefaultListModel<?> sensors = GuiFixture.field(panel, "sensorListModel");
		// realize takes a list of the sensors, so the model's entries are copied into a new JList.
		JList<Object> list = new JList<Object>(sensors.toArray());
		s.setDoRp(((JCheckBox) GuiFixture.field(panel, "doRp")).isSelected());
		s.setChannels(GuiFixture.<JList<?>>field(panel, "channelList"));
		s.setDoRp2(false);
		// The timeout is set through reflection, in milliseconds: 5 seconds gives 5000 ms instead
		// of the form's 60000 to 300000.
		Field timeout = ScanController.class.getDeclaredField("timeout");
		timeout.setAccessible(true);
		timeout.setInt(s, seconds * 1000);
		GuiFixture.onEdt(() -> s.realize(list));
	}

	private static boolean found(ScanPanel panel) throws Exception {
		// A tab, 5 and a tab mark a line found on channel 5.
		return ((JTextPane) GuiFixture.field(panel.scanner, "tp")).getText().contains("\t5\t");
	}
}
