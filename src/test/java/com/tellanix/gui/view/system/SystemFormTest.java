package com.tellanix.gui.view.system;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.SaveDialogForm;
import com.tellanix.util.Messages;

import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import org.junit.Test;

import apstub.Tables;

/** Configure > System: refresh reads the AP's system row, apply writes it back (SystemTableUpdater). */
public class SystemFormTest {

	@Test
	public void refreshReadsAndApplyWritesTheSystemRow() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final SystemForm form = f.mainForm.getSystemForm();
		f.ap.tables.set(1, 0, 10, new byte[] { 5 }); // radio power changed on the AP
		form.refresh();
		GuiFixture.waitFor("the refreshed radio power", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getSystemModel().getRadioPower() == 5;
			}
		});
		final JComboBox power = GuiFixture.field(GuiFixture.field(form, "parmPanel"), "radioPower");
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				power.setSelectedIndex(2);
			}
		});
		GuiFixture.clickLater(GuiFixture.menu(form, 0).getItem(1)); // apply
		// a successful apply offers to save; decline
		GuiFixture.click(SaveDialogForm.class, Messages.getString("SaveDialogForm.1"));
		assertEquals(2, Tables.number(f.ap.tables.get(1, 0, 10)));
		assertEquals(f.ap.id, Tables.number(f.ap.tables.get(1, 0, 5)));
	}
}
