/*
 * The test opens the command log window from menu 5 and counts its rows. It then triggers the
 * MainForm.106 item of menu 2 and waits for a row to be added. The last row's column 1 must equal
 * the text of a new SnnGoREQ. Finally it calls unrealize on the form through the event thread.
 */
package com.tellanix.gui.view.log;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.api.msg.snn.SnnGoREQ;

import java.util.concurrent.Callable;

import javax.swing.table.TableModel;

import org.junit.Test;

/** Log > Command log: the loggable SNN commands sent to the AP, as log4j logger "CommandLog" passes them on. */
public class CommandLogFormTest {

	@Test
	public void commandLogShowsACommandSent() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final CommandLogForm form = GuiFixture.field(f.mainForm, "commandLogForm");
		GuiFixture.clickLater(GuiFixture.menu(f.mainForm, 5).getItem(0));
		GuiFixture.waitFor("the command log window", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiFixture.frame(form).isShowing();
			}
		});
		final TableModel model = form.getTableModel();
		// The row count is taken after the window shows, so only lines added by the following
		// command count.
		final int rows = model.getRowCount();
		GuiFixture.clickLater(GuiFixture.item(GuiFixture.menu(f.mainForm, 2), "MainForm.106")); // run (go)
		GuiFixture.waitFor("a new line", new Callable<Boolean>() {
			public Boolean call() {
				return model.getRowCount() > rows;
			}
		});
		assertEquals(new SnnGoREQ().toString(), model.getValueAt(model.getRowCount() - 1, 1));
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				form.unrealize();
			}
		});
	}
}
