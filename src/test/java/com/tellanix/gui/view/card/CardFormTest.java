/*
 * Walks the card table and card window through GuiFixture against the apstub access point. Channel
 * settings sent for card "1 - 1" must reach the row for address 0x11 in the AP's table 4 and then
 * the card table's store, and reset to defaults must do the same. Identify must refuse two chosen
 * cards but identify one. The helpers read the AP's table directly and the GUI's store through the
 * table model, comparing cells as unsigned bytes, and the finally block unrealizes both windows on
 * the event thread.
 */
package com.tellanix.gui.view.card;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.util.Messages;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.Test;

import apstub.AccessPoint;

/** 170 cards > Configure Cards: channel settings, reset to defaults and identify, seen in the card table. */
public class CardFormTest {

	@Test
	public void channelSettingsDefaultsAndIdentify() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		CardTableForm table = f.mainForm.getCardTableForm();
		CardForm form = GuiFixture.field(table, "cardForm");
		CardPanel panel = form.getCardPanel();
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.86", "MainForm.94"));
		// The window showing is not enough; the store must also hold rows before a card can be
		// chosen.
		GuiFixture.waitFor("the card table", () -> GuiFixture.frame(table).isShowing() && store(table).size() > 0);
		GuiFixture.clickLater(GuiFixture.item(table, "CardTableForm.49", "CardTableForm.50"));
		GuiFixture.waitFor("the card window", () -> GuiFixture.frame(form).isShowing());
		int row = row(f.ap, 0x11);
		try {
			choose(form, "1 - 1");
			JRadioButton ch2 = GuiFixture.field(panel, "ch2"), enable = GuiFixture.field(panel, "enable"),
					presence = GuiFixture.field(panel, "presence");
			JComboBox<?> delay = GuiFixture.field(panel, "delayExtension"), time = GuiFixture.field(panel, "timeVal"),
					holdover = GuiFixture.field(panel, "ChHoldoverVal");
			GuiFixture.onEdt(() -> {
				ch2.setSelected(true);
				enable.setSelected(true);
				presence.setSelected(true);
				delay.setSelectedIndex(1);
				time.setSelectedIndex(3);
				holdover.setSelectedIndex(2);
			});
			// channel 2: enabled, presence, delay, time 3; holdover 2
			GuiFixture.press(form, "CardPanel.97");
			// The AP's row is checked first; the card table's store is waited for separately
			// below, after the message boxes are closed.
			GuiFixture.waitFor("the channel set", () -> cell(f.ap, row, 4) == 0xD3 && cell(f.ap, row, 10) == 0x02);
			GuiFixture.closeMessages();
			GuiFixture.waitFor("the card table following", () -> shown(table, 0x11, 4) == 0xD3);

			GuiFixture.press(form, "CardPanel.101");
			GuiFixture.waitFor("the defaults", () -> cell(f.ap, row, 4) == 0x80 && cell(f.ap, row, 10) == 0);
			GuiFixture.closeMessages();
			GuiFixture.waitFor("the card table following", () -> shown(table, 0x11, 4) == 0x80);

			// identify takes one card only
			choose(form, "0 - 1");
			GuiFixture.clickLater(GuiFixture.item(form, "CardForm.8", "CardForm.15"));
			// With both "0 - 1" and "1 - 1" chosen, identify answers with this message and the AP
			// records no identify, so its field stays at -1.
			assertEquals(Messages.getString("CardCommandController.40"), GuiFixture.answer(null, JOptionPane.OK_OPTION));
			assertEquals(-1, f.ap.master170.identified);
			JList<?> chosen = panel.getCardDualList().getDestList();
			GuiFixture.onEdt(() -> chosen.setSelectedValue("1 - 1", false));
			GuiFixture.press(form, "DualListBox.3");
			GuiFixture.waitFor("one card chosen", () -> panel.getCardDualList().getDestinationSize() == 1);
			GuiFixture.clickLater(GuiFixture.item(form, "CardForm.8", "CardForm.15"));
			GuiFixture.waitFor("the card identified", () -> f.ap.master170.identified == 0x01);
			GuiFixture.closeMessages();
		} finally {
			GuiFixture.onEdt(() -> {
				form.unrealize();
				table.unrealize();
			});
		}
	}

	/** a card moved to the chosen list */
	private static void choose(CardForm form, String card) throws Exception {
		JList<?> source = GuiFixture.field(form.getCardPanel().getCardDualList(), "sourceList");
		GuiFixture.onEdt(() -> source.setSelectedValue(card, false));
		GuiFixture.press(form, "DualListBox.2");
		GuiFixture.waitFor(card + " chosen", () -> form.getCardPanel().getCardDualList().destinationContains(card));
	}

	private static int row(AccessPoint ap, int address) {
		// Scans table 4 upward from row 0 and returns the first row whose column 1 byte, read
		// unsigned, equals the address; the loop has no upper bound, so the address must be
		// present.
		for (int r = 0;; r++)
			if ((ap.tables.get(4, r, 1)[0] & 0xFF) == address)
				return r;
	}

	private static int cell(AccessPoint ap, int row, int col) {
		return ap.tables.get(4, row, col)[0] & 0xFF;
	}

	/** a cell of the card with this address in the card table's store, -1 if not there */
	private static int shown(CardTableForm table, int address, int col) {
		// Each store row holds byte arrays, with the address in element 1 and the wanted cell in
		// element col.
		for (ArrayList<?> r : store(table))
			if ((((byte[]) r.get(1))[0] & 0xFF) == address)
				return ((byte[]) r.get(col))[0] & 0xFF;
		return -1;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<ArrayList<?>> store(CardTableForm table) {
		// getStore returns a raw ArrayList of ArrayList, so the cast goes through ArrayList<?> to
		// reach the element type used here.
		return (ArrayList<ArrayList<?>>) (ArrayList<?>) ((TableForm.TableFormModel) table.getTableModel()).getStore();
	}
}
