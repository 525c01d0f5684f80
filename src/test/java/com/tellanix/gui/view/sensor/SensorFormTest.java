package com.tellanix.gui.view.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import apstub.SimDot;

/**
 * Configure > Sensors: commands to the chosen dots; the modes kept for the
 * super user stay behind the password, another RF channel is confirmed.
 */
public class SensorFormTest {

	@Test
	public void commandsChangeTheDot() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		SimDot d = f.ap.radio.dots.get(1);
		int blinks = d.blinks, resets = d.resets;
		SensorForm form = f.mainForm.getSensorForm();
		SensorPanel panel = form.getConfigureSensorPanel();
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.86", "MainForm.90"));
		GuiFixture.waitFor("the sensor window", () -> GuiFixture.frame(form).isShowing());
		JTextField add = GuiFixture.field(panel, "addSensorTF");
		// The id in hex, lower case and unpadded.
		GuiFixture.onEdt(() -> add.setText(Integer.toHexString(d.id)));
		GuiFixture.press(form, "SensorPanel.80");
		// The Add button moves the dot into the destination list, and commands go only to that
		// list.
		GuiFixture.waitFor("the dot chosen", () -> panel.getSensorDualList().getDestinationSize() == 1);
		JCheckBox doRf = GuiFixture.field(panel, "doRfChannels");
		JComboBox<?> rf = GuiFixture.field(panel, "rfChannels");
		try {
			GuiFixture.press(form, "SensorPanel.98");
			GuiFixture.waitFor("the LED blinking", () -> d.blinks == blinks + 1);
			GuiFixture.closeMessages();

			// a stop bar mode is for everyone; the dot then reports with that payload
			JCheckBox doModes = GuiFixture.field(panel, "doModes");
			JComboBox<?> modes = GuiFixture.field(panel, "modes");
			GuiFixture.onEdt(() -> {
				doModes.setSelected(true);
				// Entry 8 is the stop bar mode, which the dot stores as 112.
				modes.setSelectedIndex(8);
			});
			GuiFixture.press(form, "SensorPanel.97");
			GuiFixture.waitFor("stop bar 0", () -> d.mode == 112);
			GuiFixture.closeMessages();
			// The GUI sees the new payload only in later reports, so it is awaited after the
			// command.
			GuiFixture.waitFor("the stop bar reports", () -> dot(f, d).getPayload() == 112);

			// D (raw XYZ) is refused to a normal user, and sent for the super user
			GuiFixture.onEdt(() -> modes.setSelectedIndex(3));
			GuiFixture.press(form, "SensorPanel.97");
			// The refusal message ends with the refused mode, 103.
			assertEquals(Messages.getString("SensorPanel.106") + 103, GuiFixture.answer(null, JOptionPane.OK_OPTION));
			f.mainForm.setSuperUser(true);
			try {
				GuiFixture.press(form, "SensorPanel.97");
				GuiFixture.waitFor("mode D", () -> d.mode == 103);
				GuiFixture.closeMessages();
			} finally {
				// Cleared even on failure, so later steps run as a normal user.
				f.mainForm.setSuperUser(false);
			}
			GuiFixture.waitFor("the XYZ reports", () -> dot(f, d).getPayload() == 103);

			// reset to defaults: mode B again
			GuiFixture.onEdt(() -> doModes.setSelected(false));
			GuiFixture.press(form, "SensorPanel.100");
			// Reset is counted once and brings the mode back to 101.
			GuiFixture.waitFor("the factory settings", () -> d.resets == resets + 1 && d.mode == 101);
			GuiFixture.closeMessages();

			// another RF channel than the AP's is confirmed first
			GuiFixture.onEdt(() -> {
				doRf.setSelected(true);
				rf.setSelectedIndex(5);
			});
			GuiFixture.press(form, "SensorPanel.97");
			// Choosing a channel other than the AP's asks first, and YES lets the command go.
			String asked = String.valueOf(GuiFixture.answer(null, JOptionPane.YES_OPTION));
			assertTrue(asked, asked.startsWith(Messages.getString("SensorPanel.114")));
			GuiFixture.waitFor("the dot on channel 5", () -> d.channel == 5);
			GuiFixture.closeMessages();
		} finally {
			// The channel is put back even on failure, and the form state is cleared on the EDT.
			d.channel = 11;
			GuiFixture.onEdt(() -> {
				doRf.setSelected(false);
				panel.getSensorDualList().clearDestinationListModel();
				form.unrealize();
			});
		}
	}

	private static Dot dot(GuiFixture f, SimDot d) {
		return f.mainForm.getDotTable().get((short) d.id);
	}
}
