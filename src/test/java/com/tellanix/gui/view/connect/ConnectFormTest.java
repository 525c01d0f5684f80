/*
 * Drives the connect form through GuiFixture, where connect fills in the IP panel and clicks the
 * button labelled with the ConnectForm.2 message. One test connects to a second apstub access
 * point and waits until the GUI is connected, with the dot table, the dot pair table and the
 * system model filled. The other connects to a free port and expects a red error in the status
 * bar, with the GUI still disconnected.
 */
package com.tellanix.gui.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

import apstub.AccessPoint;

/** Connect > Connect over IP: the connect form's fields and button, against the stand-in and against nothing. */
public class ConnectFormTest {

	@Test
	public void connectButtonConnectsAndTheTablesAreFetched() throws Exception {
		final GuiFixture f = GuiFixture.get();
		// A separate access point in its own temporary directory, reporting version 35, which the
		// information panel must then show.
		final AccessPoint ap = GuiFixture.startAp(Files.createTempDirectory("ap").toFile(), "version=35");
		try {
			connect(f, ap.snpPort);
			GuiFixture.waitFor("the fetched tables", new Callable<Boolean>() {
				public Boolean call() {
					return Application.getGuiApplication().isConnected()
							&& f.mainForm.getDotTableStore().size() == ap.tables.rows(2)
							&& f.mainForm.getDotPairTableStore().size() == ap.tables.rows(3)
							&& f.mainForm.getSystemModel().isInitialized();
				}
			});
			InformationPanel info = (InformationPanel) f.mainForm.getSystemForm().getInfoPanel();
			assertEquals(35, info.getApVersion());
			assertEquals(ap.tables.getRfChannel(), f.mainForm.getSystemModel().getRfChannel());
			assertTrue(ap.snp.clients().get(0).data); // the GUI asked for the data stream
		} finally {
			// Disconnecting and stopping this access point in finally keeps it from outliving the
			// test, even when an assertion fails.
			Application.getGuiApplication().disconnect();
			ap.stop();
		}
	}

	@Test
	public void refusedConnectionLeavesTheGuiDisconnected() throws Exception {
		final GuiFixture f = GuiFixture.get();
		final JLabel status = GuiFixture.field(GuiFixture.field(f.mainForm.getConnectForm(), "statusBar"), "statusText");
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				// Cleared first, so a message left from an earlier step cannot satisfy the wait
				// below.
				status.setText("");
			}
		});
		// A port from freePort, with no access point started on it.
		connect(f, GuiFixture.freePort());
		GuiFixture.waitFor("the error", new Callable<Boolean>() {
			public Boolean call() {
				return Color.RED.equals(status.getForeground()) && status.getText().length() > 0;
			}
		});
		assertFalse(Application.getGuiApplication().isConnected());
	}

	/** fills in the IP tab and presses connect */
	static void connect(GuiFixture f, int port) throws Exception {
		final ConnectForm form = f.mainForm.getConnectForm();
		final ConnectIpPanel ip = GuiFixture.field(form, "ipPanel");
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				form.realize();
				ip.setHost("127.0.0.1");
			}
		});
		ip.setPort(String.valueOf(port));
		ip.setHttpPort(String.valueOf(GuiFixture.freePort()));
		// The button is found by its localized label, searched through nested panels, and every
		// match is clicked.
		for (AbstractButton b : Forms.find(Forms.frame(form).getContentPane(), AbstractButton.class))
			if (Messages.getString("ConnectForm.2").equals(b.getText()))
				GuiFixture.clickLater(b);
	}
}
