package com.tellanix.gui.view.dotpair;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.SaveDialogForm;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JMenu;

import org.junit.Test;

import apstub.Tables;

/** Configure > Dot pair table: build pairs from the dot table's lanes, apply them (TableUpdater on table 3). */
public class DotPairTableFormTest {

	@Test
	public void pairsBuiltFromLanesAreApplied() throws Exception {
		// seven dots: lanes 1 to 4 with a leading (position 0) and a trailing dot (1); lane 1 is paired already
		final GuiFixture f = GuiFixture.connected("version=33", "dots=7");
		GuiFixture.waitFor("the fetched tables", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTableStore().size() == 7 && f.mainForm.getDotPairTableStore().size() == 1;
			}
		});
		ArrayList<ArrayList> dots = f.mainForm.getDotTableStore();
		// Store column 3 is the lane and column 5 the position. The seventh dot becomes lane 1's
		// third dot, at position 2.
		dots.get(6).set(3, dots.get(0).get(3)); // the seventh dot, alone in lane 4, joins lane 1 as its third
		dots.get(6).set(5, 2);
		JMenu menu = GuiFixture.menu(f.mainForm.getDotPairTableForm(), 0);
		// DotPairTableForm.6 builds the pairs from the lanes.
		GuiFixture.clickLater(GuiFixture.item(menu, "DotPairTableForm.6"));
		GuiFixture.waitFor("the built pairs", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotPairTableStore().size() == 4;
			}
		});
		// Rows 1 to 3 are the new pairs. Row 0 keeps its separation of 20.
		for (int row = 1; row < 4; row++) // the user fills in the separations
			f.mainForm.getDotPairTableForm().getTableModel().setValueAt(Long.valueOf(12), row, 3);
		GuiFixture.clickLater(menu.getItem(1)); // apply
		GuiFixture.click(SaveDialogForm.class, Messages.getString("SaveDialogForm.1"));
		assertEquals(4, f.ap.tables.rows(3));
		Set<String> pairs = new HashSet<String>();
		for (int row = 0; row < 4; row++)
			pairs.add(Tables.number(f.ap.tables.get(3, row, 1)) + ">" + Tables.number(f.ap.tables.get(3, row, 2)) + " "
					+ Tables.number(f.ap.tables.get(3, row, 3)));
		Set<String> expected = new HashSet<String>();
		// Dots 0>1 (20), 2>3 and 4>5 (12), plus lane 1's trailing dot paired to its third (12).
		for (int i = 0; i < 6; i += 2)
			expected.add(f.ap.radio.dots.get(i).id + ">" + f.ap.radio.dots.get(i + 1).id + (i == 0 ? " 20" : " 12"));
		expected.add(f.ap.radio.dots.get(1).id + ">" + f.ap.radio.dots.get(6).id + " 12");
		assertEquals(expected, pairs);
	}
}
