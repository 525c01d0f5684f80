/*
 * These tests drive the connect form's serial tab against an access point that talks over one end
 * of a pseudo-terminal pair. They check three cases: the dot table arrives and refreshes over that
 * line, a missing port is reported in red, and a host and port given directly still yield an IP
 * connection whichever tab is selected. connectOverSerial does its Swing work on the event thread,
 * then clicks the ConnectForm.2 button later. tabs() finds the tabbed pane as the parent of the
 * form's ipPanel. The @After method puts tab 0 back, so test order does not matter.
 */
package com.tellanix.gui.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

import apstub.AccessPoint;
import apstub.Tables;

/** Connect over a serial port (the connect form's serial tab), then Configure > Dot table > refresh over it. */
public class SerialConnectTest {

	@Test
	public void serialTabConnectsThenTheDotTableIsRefreshed() throws Exception {
		final GuiFixture f = GuiFixture.get();
		File dir = Files.createTempDirectory("serial").toFile();
		// ptyPair fills both slots: tty[0] goes to the access point and tty[1] is the port the
		// program opens.
		String[] tty = new String[2];
		Process socat = GuiFixture.ptyPair(dir, tty);
		// RXTX reads this property as its list of serial ports, so the pseudo-terminal becomes a
		// port the program can enumerate.
		System.setProperty("gnu.io.rxtx.SerialPorts", tty[1]);
		final AccessPoint ap = GuiFixture.startAp(dir, "snp=0", "http=0", "tty=" + tty[0]);
		try {
			// Row 1 of table 2, AP column 12, holds 300 in two bytes; the store shows it as Long
			// 300 at its column 8.
			ap.tables.set(2, 1, 12, Tables.num(300, 2)); // CC delay, a number: little-endian on the line
			connectOverSerial(f, tty[1]);
			// The table is loaded once the store has as many rows as table 2 on the access point.
			GuiFixture.waitFor("the dot table over the serial line", () -> Application.getGuiApplication().isConnected()
					&& f.mainForm.getDotTableStore().size() == ap.tables.rows(2));
			assertEquals(tty[1], Application.getGuiApplication().getSnpConnection().getName());
			ArrayList<ArrayList> store = f.mainForm.getDotTableStore();
			assertEquals(Long.valueOf(300), store.get(1).get(8));

			// AP column 8 of row 0 appears as store column 6 after the refresh.
			ap.tables.set(2, 0, 8, "over the wire".getBytes());
			GuiFixture.clickLater(GuiFixture.menu(f.mainForm.getDotTableForm(), 0).getItem(0)); // refresh
			GuiFixture.waitFor("the refreshed dot table", () -> "over the wire".equals(f.mainForm.getDotTableStore().get(0).get(6)));
		} finally {
			// The program disconnects before the access point stops, and the terminal process is
			// destroyed last.
			Application.getGuiApplication().disconnect();
			ap.stop();
			socat.destroy();
		}
	}

	@Test
	public void aPortThatIsNotThereIsReported() throws Exception {
		GuiFixture f = GuiFixture.get();
		final JLabel status = GuiFixture.field(GuiFixture.field(f.mainForm.getConnectForm(), "statusBar"), "statusText");
		// The label is cleared first, so the wait below matches only a message from this attempt.
		GuiFixture.onEdt(() -> status.setText(""));
		connectOverSerial(f, "ttyNOPE");
		GuiFixture.waitFor("the error", () -> Color.RED.equals(status.getForeground()) && status.getText().length() > 0);
		// The port was given as ttyNOPE, but the message names it with the /dev/ prefix.
		assertTrue(status.getText(), status.getText().endsWith("/dev/ttyNOPE"));
		assertFalse(Application.getGuiApplication().isConnected());
	}

	@Test
	public void hostAndPortFromTheCommandLineGoOverIpWhateverTabIsOpen() throws Exception {
		JTabbedPane tabs = tabs(GuiFixture.get());
		// Disconnecting first makes connected() open a fresh connection instead of reusing one.
		Application.getGuiApplication().disconnect();
		GuiFixture.onEdt(() -> tabs.setSelectedIndex(1));
		GuiFixture.connected("version=33"); // ConnectForm.openIpConnection, as gui.main does with arguments
		assertTrue(Application.getGuiApplication().getSnpConnection() instanceof SnpIpConnection);
	}

	/** leaves the IP tab open for the other tests */
	@After
	public void ipTab() throws Exception {
		JTabbedPane tabs = tabs(GuiFixture.get());
		GuiFixture.onEdt(() -> tabs.setSelectedIndex(0));
	}

	/** opens the connect form, picks the serial tab, types the port and presses connect */
	static void connectOverSerial(GuiFixture f, String port) throws Exception {
		final ConnectForm form = f.mainForm.getConnectForm();
		final ConnectSerialPanel serial = GuiFixture.field(form, "serialPanel");
		final JTabbedPane tabs = tabs(f);
		GuiFixture.onEdt(() -> {
			form.realize();
			tabs.setSelectedComponent(serial);
			serial.setPort(port);
		});
		// Every button in the frame whose text matches is clicked; the loop does not stop at the
		// first.
		for (AbstractButton b : Forms.find(Forms.frame(form).getContentPane(), AbstractButton.class))
			if (Messages.getString("ConnectForm.2").equals(b.getText()))
				GuiFixture.clickLater(b);
	}

	static JTabbedPane tabs(GuiFixture f) throws Exception {
		// The IP panel is a tab of the pane, so its parent is the JTabbedPane that holds both
		// panels.
		return (JTabbedPane) ((Component) GuiFixture.field(f.mainForm.getConnectForm(), "ipPanel")).getParent();
	}
}
