package com.tellanix.gui.view.discover;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

/** Connect form → Find lists the APs answering the UDP "hello"; Reset restarts a listed AP. */
public class DiscoverTest {

	static {
		// Set in a static block, before any test, so the hello goes to loopback, where the AP
		// answers on UDP 31415.
		System.setProperty("trafficdot.broadcast", "127.0.0.1");
	}

	/** the stand-in is listed with its hostname, its address and its RF channel */
	@Test
	public void findListsTheAp() throws Exception {
		GuiFixture f = GuiFixture.connected("udp=31415");
		DiscoverDialogForm d = find(f);
		List<String> row = firstRow(d);
		assertEquals(f.ap.hostname, row.get(0));
		assertEquals("127.0.0.1", row.get(1));
		// The third column shows a label followed by the RF channel number.
		assertEquals(Messages.getString("DiscoverDialogForm.11") + f.ap.tables.getRfChannel(), row.get(2));
		// Closing the dialog lets the next test open a new one.
		GuiFixture.click(DiscoverDialogForm.class, Messages.getString("DiscoverDialogForm.10"));
	}

	/** Reset on the listed AP: it is told so, and the AP restarts, dropping the program's connection */
	@Test
	public void resetRestartsTheListedAp() throws Exception {
		GuiFixture f = GuiFixture.connected("udp=31415");
		DiscoverDialogForm d = find(f);
		firstRow(d);
		// Reset acts on the selected row, so the row is selected on the EDT first.
		GuiFixture.onEdt(() -> GuiFixture.find(d, JTable.class).setRowSelectionInterval(0, 0));
		GuiFixture.click(DiscoverDialogForm.class, Messages.getString("DiscoverDialogForm.7"));
		// The confirmation ends with the reset AP's address.
		assertEquals(Messages.getString("DiscoverDialogForm.9") + "127.0.0.1", GuiFixture.answer(null, JOptionPane.OK_OPTION));
		GuiFixture.waitFor("the connection to drop", () -> !Application.getGuiApplication().isConnected());
		GuiFixture.click(DiscoverDialogForm.class, Messages.getString("DiscoverDialogForm.10"));
	}

	/** presses Find on the connect form and returns the discovery dialog it opens */
	private static DiscoverDialogForm find(GuiFixture f) throws Exception {
		// Find is found by its label and clicked later. window() then waits for the dialog.
		for (AbstractButton b : Forms.find(Forms.frame(f.mainForm.getConnectForm()).getContentPane(), AbstractButton.class))
			if (b.getText().equals(Messages.getString("ConnectForm.1")))
				GuiFixture.clickLater(b);
		return GuiFixture.window(DiscoverDialogForm.class);
	}

	/** the first listed AP, once there is one (the list is rebuilt as replies come) */
	private static List<String> firstRow(DiscoverDialogForm d) throws Exception {
		// The row is copied because the store is rebuilt as replies come. An empty store throws,
		// which keeps the wait going.
		List<String> row = new ArrayList<String>();
		GuiFixture.waitFor("a reply", () -> {
			try {
				row.addAll(d.model.getStore().get(0));
				return true;
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
		});
		return row;
	}
}
