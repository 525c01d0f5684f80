package com.tellanix.gui.view.repeater;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.model.Dot;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.Test;

import apstub.SimRepeater;

/** Configure > Repeaters: channels, time slot and reset sent to the chosen repeater. */
public class RepeaterFormTest {

	@Test
	public void commandsChangeTheRepeater() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		SimRepeater r = f.ap.radio.repeaters.get(0);
		int resets = r.resets;
		// The repeater must be known from its frames before the form can list it.
		GuiFixture.waitFor("the repeater in the list", () -> dot(f, r) != null && dot(f, r).isRepeater());
		RepeaterForm form = f.mainForm.getRepeaterForm();
		RepeaterPanel panel = form.getRepeaterPanel();
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.86", "MainForm.92"));
		GuiFixture.waitFor("the repeater window", () -> GuiFixture.frame(form).isShowing());
		JList<?> list = GuiFixture.field(panel, "repeaterList");
		JComboBox<?> config = GuiFixture.field(panel, "configComboBox"), sensor = GuiFixture.field(panel, "sensorChannelComboBox");
		JComboBox<?> slots = GuiFixture.field(panel, "timeSlot");
		try {
			// chosen from the list, the repeater's channels fill the form; sensors on 5, config 3
			GuiFixture.onEdt(() -> list.setSelectedValue(String.format("%04X", r.id), false));
			assertEquals(r.apChannel, ((JComboBox<?>) GuiFixture.field(panel, "apChannelComboBox")).getSelectedIndex());
			GuiFixture.onEdt(() -> {
				sensor.setSelectedIndex(5);
				config.setSelectedIndex(1);
			});
			GuiFixture.press(form, "RepeaterPanel.26");
			// Only sensor and config change. The AP channel stays 11.
			GuiFixture.waitFor("the new channels", () -> r.sensorChannel == 5 && r.config == 3 && r.apChannel == 11);
			GuiFixture.closeMessages();
			// The reported channel packs config from bit 8 up, the sensor channel in bits 4 to 7
			// and the AP channel in the low bits: 3<<8 | 5<<4 | 11 = 0x35B.
			GuiFixture.waitFor("the periodic frames showing them", () -> dot(f, r).getRfChannel() == (3 << 8 | 5 << 4 | 11));

			// The slot shown in the combo is what the repeater must end up with.
			int slot = (Integer) slots.getSelectedItem();
			GuiFixture.press(form, "RepeaterPanel.27");
			GuiFixture.waitFor("the time slot", () -> r.slot == slot);
			GuiFixture.closeMessages();

			GuiFixture.press(form, "RepeaterPanel.32");
			// Reset is counted once and brings back sensor channel 11 and config 0.
			GuiFixture.waitFor("the factory channels", () -> r.resets == resets + 1 && r.sensorChannel == 11 && r.config == 0);
			GuiFixture.closeMessages();
		} finally {
			// Unrealized even when the test fails, so the window is not left open.
			GuiFixture.onEdt(() -> form.unrealize());
		}
	}

	private static Dot dot(GuiFixture f, SimRepeater r) {
		return f.mainForm.getDotTable().get((short) r.id);
	}
}
