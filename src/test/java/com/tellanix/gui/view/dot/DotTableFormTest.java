package com.tellanix.gui.view.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.SaveDialogForm;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

import apstub.Tables;

/**
 * Configure > Dot table: refresh, edit, apply (TableUpdater), then save to flash
 * from the save dialog; columns newer than the AP's version are not written.
 */
public class DotTableFormTest {

	@Test
	public void refreshEditApplyAndSave() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final DotTableForm form = f.mainForm.getDotTableForm();
		// AP table 2, column 8 appears in store column 6. It is set before the refresh.
		f.ap.tables.set(2, 0, 8, "from the AP".getBytes());
		JMenu menu = GuiFixture.menu(form, 0);
		GuiFixture.clickLater(menu.getItem(0)); // refresh
		GuiFixture.waitFor("the refreshed dot table", new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<ArrayList> store = f.mainForm.getDotTableStore();
				return store.size() > 0 && "from the AP".equals(store.get(0).get(6));
			}
		});
		// Taken before apply, so exactly one new save is expected.
		int saves = f.ap.snp.saves;
		form.getTableModel().setValueAt("edited", 1, 6); // description of the second dot
		// The AP's column 12 stays 0 because a version 33 AP does not get this column.
		form.getTableModel().setValueAt(Long.valueOf(100), 1, 8); // CC delay: version 34 and later only
		GuiFixture.clickLater(menu.getItem(1)); // apply
		// SaveDialogForm.0 saves to flash, and SaveController.0 confirms it.
		GuiFixture.click(SaveDialogForm.class, Messages.getString("SaveDialogForm.0"));
		assertEquals(Messages.getString("SaveController.0"), GuiFixture.answer(null, JOptionPane.OK_OPTION));
		assertEquals("edited", new String(f.ap.tables.get(2, 1, 8)).trim());
		assertEquals(0, Tables.number(f.ap.tables.get(2, 1, 12))); // not written to a version 33 AP
		assertEquals(f.mainForm.getDotTableStore().size(), f.ap.tables.rows(2));
		assertEquals(saves + 1, f.ap.snp.saves);
		assertTrue(f.ap.tables.saved());
		// The edits leave row 1's id in place.
		assertEquals(f.ap.radio.dots.get(1).id, Tables.number(f.ap.tables.get(2, 1, 1)));
	}

	/** opening a cell's editor and leaving it keeps the AP's value: horizontal and vertical position, CC extension */
	@Test
	public void editingACellKeepsItsValue() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final DotTableForm form = f.mainForm.getDotTableForm();
		// AP columns 13, 6 and 7 appear in store columns 4, 5 and 7.
		f.ap.tables.set(2, 1, 13, Tables.num(2, 2));
		f.ap.tables.set(2, 1, 6, Tables.num(1, 2));
		f.ap.tables.set(2, 1, 7, Tables.num(100, 2));
		GuiFixture.clickLater(GuiFixture.menu(form, 0).getItem(0)); // refresh
		GuiFixture.waitFor("the refreshed dot table", new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<ArrayList> store = f.mainForm.getDotTableStore();
				return store.size() > 1 && Long.valueOf(100).equals(store.get(1).get(7));
			}
		});
		final List<Object> row = f.mainForm.getDotTableStore().get(1);
		// Copied, so any change made by the editors shows in the comparison.
		List<Object> before = new ArrayList<Object>(row);
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				JTable table = form.getJTable();
				for (int column : new int[] { 4, 5, 7 }) {
					table.editCellAt(1, column);
					table.getCellEditor().stopCellEditing();
				}
			}
		});
		assertEquals(before, row);
		// Integers for columns 4 and 5 but a Long for column 7, since equals compares the types
		// too.
		assertEquals(Arrays.asList(2, 1, 100L), Arrays.asList(row.get(4), row.get(5), row.get(7)));
	}
}
