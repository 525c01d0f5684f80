/*
 * These tests connect to an access point at version 33. The first checks that the live dot table
 * gains an entry for each simulated dot plus the first repeater, flagged as a repeater. The second
 * checks that the discover-mode button flips the access point's mode and that sync frames bring
 * the new flag and label back. The third checks save, go and reboot from the menus through the
 * access point's counters.
 */
package com.tellanix.gui.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tellanix.GuiFixture;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;

import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.Test;

import apstub.SimDot;

/** The main window: the live dot list, the discover-mode button, and save / run / reboot from the menus. */
public class MainFormTest {

	@Test
	public void liveDotListShowsTheDotsAndTheRepeater() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		GuiFixture.waitFor("every dot and the repeater in the list", new Callable<Boolean>() {
			public Boolean call() {
				for (SimDot d : f.ap.radio.dots)
					if (!f.mainForm.getDotTable().containsKey((short) d.id))
						return false;
				Dot r = f.mainForm.getDotTable().get((short) f.ap.radio.repeaters.get(0).id);
				return r != null && r.isRepeater();
			}
		});
		// The extra row is the repeater.
		assertEquals(f.ap.radio.dots.size() + 1, f.mainForm.getTableModel().getRowCount());
		// a dot's presence follows its mode B events
		final SimDot d = f.ap.radio.dots.get(0);
		GuiFixture.waitFor("the first dot present", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTable().get((short) d.id).isPresent();
			}
		});
	}

	@Test
	public void discoverModeButtonTogglesTheApsDiscoverMode() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		// The starting mode is captured so the test passes whichever state earlier tests left.
		final boolean before = f.ap.tables.isDiscoverMode();
		GuiFixture.clickLater(f.mainForm.getDiscoverModeButton());
		GuiFixture.waitFor("the AP's discover mode switched", new Callable<Boolean>() {
			public Boolean call() {
				return f.ap.tables.isDiscoverMode() != before;
			}
		});
		// the sync frames carry the flag back to the button
		GuiFixture.waitFor("the button following the sync", new Callable<Boolean>() {
			public Boolean call() {
				// The expected label key depends on the old state: DiscoverModeButton.2 if the
				// mode was on, .1 if off.
				return f.mainForm.getDiscoverFlag() != before && Messages.getString(before ? "DiscoverModeButton.2"
						: "DiscoverModeButton.1").equals(f.mainForm.getDiscoverModeButton().getText());
			}
		});
		// Factory ids are awaited only when the mode was just switched on.
		if (!before) // discover frames give the dots' factory ids
			GuiFixture.waitFor("the factory ids", new Callable<Boolean>() {
				public Boolean call() {
					return f.mainForm.getDotFactoryIds().size() == f.ap.radio.dots.size();
				}
			});
		// The low three bits of the SNP flags must all still be set after the toggle.
		assertEquals(0x07, f.ap.tables.getSnpFlags() & 0x07); // the other flags kept
	}

	@Test
	public void saveRunAndReboot() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		JMenu configure = GuiFixture.menu(f.mainForm, 1);
		JMenu control = GuiFixture.menu(f.mainForm, 2);
		// The counters are captured first, so each check compares against an increase rather than
		// an absolute count.
		final int saves = f.ap.snp.saves, goes = f.ap.snp.goes;
		GuiFixture.clickLater(GuiFixture.item(configure, "MainForm.102"));
		assertEquals(Messages.getString("SaveController.0"), GuiFixture.answer(null, JOptionPane.OK_OPTION));
		assertEquals(saves + 1, f.ap.snp.saves);
		GuiFixture.clickLater(GuiFixture.item(control, "MainForm.106"));
		GuiFixture.waitFor("go", new Callable<Boolean>() {
			public Boolean call() {
				return f.ap.snp.goes > goes;
			}
		});
		GuiFixture.clickLater(GuiFixture.item(control, "MainForm.108"));
		GuiFixture.waitFor("the disconnect after the reboot", new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must drop: the program is disconnected and the access point has no
				// SNP clients.
				return !Application.getGuiApplication().isConnected() && f.ap.snp.clients().isEmpty();
			}
		});
		assertEquals(1, f.ap.snp.reboots);
		// The reboot leaves the system model uninitialized.
		assertFalse(f.mainForm.getSystemModel().isInitialized());
	}
}
