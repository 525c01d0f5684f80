package com.tellanix.gui.view.main;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.model.Dot;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;

import org.junit.Test;

import apstub.SimDot;

/** The hidden time-slot assignment (Ctrl+Shift+F10 three times on the dot list): dots sharing a slot get free ones. */
public class TimeSlotAssignControllerTest {

	@Test
	public void duplicateSlotsAreReassigned() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		SimDot a = f.ap.radio.dots.get(0), b = f.ap.radio.dots.get(1);
		int slotA = a.slot, slotB = b.slot;
		// Both dots now share a slot in the simulator. The original slots are put back in the
		// finally block.
		b.slot = a.slot;
		try {
			GuiFixture.waitFor("the shared slot seen", () -> shared(f, a) && shared(f, b));
			JTable table = GuiFixture.field(f.mainForm, "table");
			GuiFixture.onEdt(() -> {
				// The hidden trigger needs three Ctrl+Shift+F10 presses. They are sent straight to
				// the table on the EDT.
				for (int i = 0; i < 3; i++)
					table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
							InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_F10, KeyEvent.CHAR_UNDEFINED));
			});
			GuiFixture.waitFor("the two dots apart", () -> a.slot != b.slot);
			Set<Integer> slots = new HashSet<Integer>();
			for (SimDot d : f.ap.radio.dots)
				slots.add(d.slot);
			// Each dot has its own slot when the set is as large as the dot list.
			assertEquals(f.ap.radio.dots.size(), slots.size());
			// The GUI learns of the new slots only from later frames, so it is awaited separately.
			GuiFixture.waitFor("no shared slot left", () -> !shared(f, a) && !shared(f, b));
		} finally {
			a.slot = slotA;
			b.slot = slotB;
		}
	}

	/** the GUI sees the dot sharing its slot */
	private static boolean shared(GuiFixture f, SimDot d) {
		Dot dot = f.mainForm.getDotTable().get((short) d.id);
		return dot != null && dot.isDuplicatedTimeSlot();
	}
}
