package com.tellanix.gui.view.aptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.view.dot.DotTableForm;
import com.tellanix.gui.view.exporttable.ExportTableDialog;
import com.tellanix.gui.view.importtable.ImportTableDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A table form's Export and Import: the dot table to CSV, cleared, read back, and exported again unchanged. */
public class ApTableFormTest {

	@Test
	public void exportClearImportGivesTheSameTable() throws Exception {
		final GuiFixture f = GuiFixture.connected("version=33");
		final DotTableForm form = f.mainForm.getDotTableForm();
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
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.18")); // clear
		GuiFixture.waitFor("the cleared table", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTableStore().isEmpty();
			}
		});
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.12"));
		choose(ImportTableDialog.class, first);
		GuiFixture.waitFor("the imported rows", new Callable<Boolean>() {
			public Boolean call() {
				return f.mainForm.getDotTableStore().size() == rows;
			}
		});
		export(menu, second, rows);
		assertEquals(csv, Files.readAllLines(second.toPath()));
	}

	static void export(JMenu menu, final File file, final int rows) throws Exception {
		GuiFixture.clickLater(GuiFixture.item(menu, "ApTableForm.15"));
		choose(ExportTableDialog.class, file);
		GuiFixture.answer("Normal", JOptionPane.OK_OPTION);
		GuiFixture.waitFor("the csv file", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return file.exists() && Files.readAllLines(file.toPath()).size() == rows + 1;
			}
		});
	}

	static void choose(Class<? extends FileChooserDialogForm> type, final File file) throws Exception {
		Window dialog = GuiFixture.window(type);
		final JFileChooser chooser = GuiFixture.field(dialog, "chooser");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}
}
