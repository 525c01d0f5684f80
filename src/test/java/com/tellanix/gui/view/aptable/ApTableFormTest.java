/*
 * Drives a table form's menu through GuiFixture against the apstub access point. The dot table is
 * exported to CSV, cleared, imported back and exported again, and the two files must match line
 * for line. A copy edited to hold a refused value is then imported, and a fresh export must show
 * the table unchanged. export and choose queue the clicks and file choices, and each waitFor polls
 * until the GUI has caught up.
 */
package com.tellanix.gui.view.aptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.view.dot.DotTableForm;
import com.tellanix.gui.view.exporttable.ExportTableDialog;
import com.tellanix.gui.view.importtable.ImportTableDialog;
import com.tellanix.util.Messages;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A table form's Export and Import: the dot table to CSV, cleared, read back, and exported again unchanged;
 * a cancelled export leaves its file, and a refused import leaves the table.
 */
public class ApTableFormTest {

	@Test
	public void exportClearImportGivesTheSameTable() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final DotTableForm form = f.mainForm.getDotTableForm();
		// The dot-table store is compared with table 2's row count on the AP, and every export
		// must hold this many data lines.
		final int rows = f.ap.tables.rows(2);
		GuiFixture.waitFor("the dot table", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTableStore().size() == rows;
			}
		});
		JMenu menu = GuiFixture.menu(form, 0);
		File first = new File(f.home, "dots1.csv"), second = new File(f.home, "dots2.csv");
		export(menu, first, rows);
		List<String> csv = Files.readAllLines(first.toPath());
		assertTrue(csv.get(1).contains(new String(f.ap.tables.get(2, 0, 8)).trim()));
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.15")); // export again, cancelled at the type
		choose(ExportTableDialog.class, first);
		GuiFixture.answer(null, JOptionPane.CANCEL_OPTION);
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.18")); // clear
		GuiFixture.waitFor("the cleared table", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTableStore().isEmpty();
			}
		});
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.12"));
		choose(ImportTableDialog.class, first);
		assertEquals(Messages.getString("ImportTableDialog.17"), GuiFixture.result());
		assertEquals(rows, f.mainForm.getDotTableStore().size());
		export(menu, second, rows);
		assertEquals(csv, Files.readAllLines(second.toPath()));

		// a value that the import refuses leaves the table as it was
		List<String> refused = new ArrayList<String>(csv);
		// refused.get(rows) is the last data row, because the header shifts indexes by one; split
		// with limit -1 keeps trailing empty fields, so the joined line keeps its column count.
		String[] last = refused.get(rows).split(",", -1);
		last[Arrays.asList(csv.get(0).split(",")).indexOf("Horizontal Position")] = "9";
		refused.set(rows, String.join(",", last));
		File third = new File(f.home, "dots3.csv");
		Files.write(third.toPath(), refused);
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.12"));
		choose(ImportTableDialog.class, third);
		assertTrue(GuiFixture.result().startsWith(Messages.getString("ImportTableDialog.18").trim()));
		// The old second file already has rows + 1 lines, so it is deleted first; otherwise
		// export's wait would pass at once.
		Files.delete(second.toPath());
		export(menu, second, rows);
		assertEquals(csv, Files.readAllLines(second.toPath()));
	}

	static void export(JMenu menu, final File file, final int rows) throws Exception {
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.15"));
		choose(ExportTableDialog.class, file);
		GuiFixture.answer("Normal", JOptionPane.OK_OPTION);
		GuiFixture.waitFor("the csv file", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// One header line plus one line per row.
				return file.exists() && Files.readAllLines(file.toPath()).size() == rows + 1;
			}
		});
		GuiFixture.result();
	}

	static void choose(Class<? extends FileChooserDialogForm> type, final File file) throws Exception {
		Window dialog = GuiFixture.window(type);
		final JFileChooser chooser = GuiFixture.field(dialog, "chooser");
		// Queued on the event thread without waiting, so choose returns at once, and the chooser
		// gets and approves the file when the queue reaches this task.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}
}
