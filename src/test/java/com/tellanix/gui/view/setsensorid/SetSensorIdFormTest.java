package com.tellanix.gui.view.setsensorid;

import com.tellanix.GuiFixture;
import com.tellanix.util.Messages;

import java.awt.Window;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import apstub.SimDot;

/** Tools > Set Sensor Id: the sensor with the chosen factory id takes the new id. */
public class SetSensorIdFormTest {

	@Test
	public void sensorTakesTheNewId() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		SimDot d = f.ap.radio.dots.get(2);
		int old = d.id;
		SetSensorIdForm form = f.mainForm.getSetSensorIdForm();
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.52", "MainForm.62"));
		GuiFixture.waitFor("the set-id window, discover mode on when asked", () -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so the discover-mode question is found
				// wherever it opens.
				JOptionPane p = w.isShowing() ? GuiFixture.find(w, JOptionPane.class) : null;
				// The answer is posted with invokeLater so the wait keeps polling. It may be
				// posted more than once until the frame shows.
				if (p != null && String.valueOf(p.getMessage()).startsWith(Messages.getString("MainForm.63")))
					SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.YES_OPTION));
			}
			return GuiFixture.frame(form).isShowing();
		});
		try {
			// the discover frames give the factory ids
			GuiFixture.waitFor("the factory id", () -> f.mainForm.getDotFactoryIds().get((short) d.id) != null);
			SetSensorIdPanel panel = form.getSetSensorIdPanel();
			GuiFixture.press(form, "SetSensorIdPanel.0");
			JList<?> list = panel.getSensorList();
			// The entry is a 4-digit hex id and a 7-digit hex factory id, e.g. 0x0102 and
			// 0x1234567 give "0102 : 1234567".
			String entry = String.format("%04X : %07X", d.id, d.factoryId);
			GuiFixture.waitFor("the sensor listed", () -> ((javax.swing.DefaultListModel<?>) list.getModel()).contains(entry));
			JTextField newId = GuiFixture.field(panel, "newIdTf");
			GuiFixture.onEdt(() -> {
				list.setSelectedValue(entry, false);
				newId.setText("0B07");
			});
			GuiFixture.press(form, "SetSensorIdPanel.2");
			// The simulated dot takes 0x0B07 as its id.
			GuiFixture.waitFor("the new id", () -> d.id == 0x0B07);
			GuiFixture.closeMessages();
			// The GUI must hear the dot under its new id as well.
			GuiFixture.waitFor("the dot heard under it", () -> f.mainForm.getDotTable().containsKey((short) 0x0B07));
		} finally {
			// the dot gets its old id back, the live list forgets the new one
			d.id = old;
			GuiFixture.onEdt(() -> form.unrealize());
			GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.52", "MainForm.66"));
		}
	}
}
