/*
 * Checks through GuiFixture that the connect form's window becomes visible and offers at least two
 * buttons that are both enabled and showing.
 */
package com.tellanix.gui.startup;

import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.Forms;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Test;

/** The start: the Spring context, loaded as gui.main loads it, shows MainForm and ConnectForm. */
public class GuiStartTest {

	@Test
	public void mainWindowAndConnectFormShow() throws Exception {
		final JFrame connect = Forms.frame(GuiFixture.get().mainForm.getConnectForm());
		GuiFixture.waitFor("the connect form", new Callable<Boolean>() {
			public Boolean call() {
				return connect.isVisible();
			}
		});
		int enabled = 0;
		// Forms.find walks nested containers, so buttons in sub-panels count too, while hidden or
		// disabled ones do not.
		for (AbstractButton b : Forms.find(connect.getContentPane(), AbstractButton.class))
			if (b.isEnabled() && b.isShowing())
				enabled++;
		assertTrue("connect and find buttons", enabled >= 2);
	}
}
