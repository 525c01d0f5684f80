package com.tellanix.gui.view.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.TableForm;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/** Configure > 170 cards: the card table view, refetched when the AP reports the table modified. */
public class CardTableFormTest {

	@Test
	public void cardTableShowsTheApCardsAndFollowsChanges() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final CardTableForm form = f.mainForm.getCardTableForm();
		GuiFixture.clickLater(GuiFixture.item(GuiFixture.menu(f.mainForm, 1), "MainForm.94"));
		GuiFixture.waitFor("the card table window", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiFixture.frame(form).isShowing();
			}
		});
		// a card appears on the AP (shelf 2, slot 3): the AP tells the GUI, which fetches the table again
		final int row = f.ap.tables.rows(4);
		f.ap.tables.set(4, row, 1, new byte[] { 0x23 });
		f.ap.tables.modified(4, 0);
		GuiFixture.waitFor("the new card", new Callable<Boolean>() {
			public Boolean call() {
				return store(form).size() == row + 1;
			}
		});
		for (int i = 0; i <= row; i++)
			assertArrayEquals(f.ap.tables.get(4, i, 1), (byte[]) store(form).get(i).get(1));
		// the view is told when a click on a header sorts the rows, and when the rows are replaced
		final JTable table = form.getJTable();
		final int[] changes = new int[1];
		GuiFixture.onEdt(() -> {
			table.getModel().addTableModelListener(e -> changes[0] += SwingUtilities.isEventDispatchThread() ? 1 : 0);
			JTableHeader header = table.getTableHeader();
			Rectangle r = header.getHeaderRect(1);
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false));
			assertEquals(1, changes[0]);
			((TableForm.TableFormModel) form.getTableModel()).setStore(new ArrayList<ArrayList>(store(form)));
			assertEquals(2, changes[0]);
		});
		GuiFixture.onEdt(new Runnable() {
			public void run() {
				form.unrealize();
			}
		});
	}

	static ArrayList<ArrayList> store(CardTableForm form) {
		return ((TableForm.TableFormModel) form.getTableModel()).getStore();
	}
}
