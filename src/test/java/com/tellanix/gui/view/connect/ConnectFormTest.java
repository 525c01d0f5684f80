package com.tellanix.gui.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.view.system.InformationPanel;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Connect over IP: the connect form's openIpConnection against the stand-in, then the tables the GUI fetches. */
public class ConnectFormTest {

	@Test
	public void connectOverIpFetchesTheTables() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=35");
		GuiFixture.waitFor("the fetched tables", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTableStore().size() == f.ap.tables.rows(2)
						&& f.mainForm.getDotPairTableStore().size() == f.ap.tables.rows(3)
						&& f.mainForm.getSystemModel().isInitialized();
			}
		});
		InformationPanel info = (InformationPanel) f.mainForm.getSystemForm().getInfoPanel();
		assertEquals(35, info.getApVersion());
		assertEquals(f.ap.tables.getRfChannel(), f.mainForm.getSystemModel().getRfChannel());
		// the GUI asked for the data stream
		assertTrue(f.ap.snp.clients().get(0).data);
	}
}
