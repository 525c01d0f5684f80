/*
 * Abstract base for forms that edit one table held on the connected unit. Subclasses supply a
 * fetcher and an updater requester. The menu's Refresh and Apply items each build a non-modal
 * progress dialog, wrap it in a ProgressTableOwner that closes it on success or failure, and pass
 * it to refresh or update. Those two methods chain that owner into the requester and run it with
 * the application's connection timeout. setRequester cancels any earlier request before the new
 * one is stored. Import, export, clear and the row-delete popup all act on the shared tableModel.
 */
package com.tellanix.gui.view.aptable;

import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.table.TableRequester;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.basic.ProgressTableOwner;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.ModelBase;
import com.tellanix.gui.view.exporttable.ExportTableDialog;
import com.tellanix.gui.view.importtable.ImportTableDialog;
import com.tellanix.util.Messages;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

@SuppressWarnings("serial") //$NON-NLS-1$
abstract public class ApTableForm extends TableForm {

	/**
	 * Its store list holds the rows; the popup delete edits the list in place, and Clear replaces
	 * it.
	 */
	protected TableFormModel tableModel;

	/**
	 * Column descriptions handed to the import and export dialogs along with tableId.
	 */
	protected TableDescriptor[] descriptors;

	protected JMenuItem applyMenuItem;

	protected JMenu menu;
	protected ModelBase tableDbModel;
	protected ImportTableDialog importTableDialog;
	protected ExportTableDialog exportTableDialog;
	protected int tableId;
	/**
	 * The request most recently started by refresh or update. A progress dialog's cancel stops
	 * this request, and the next setRequester call cancels it too.
	 */
	protected TableRequester requester;

	public ApTableForm(String name) {
		super(name);
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * Remembers the row under the mouse and offers a popup whose single item deletes that row from
	 * the store.
	 */
	protected class PopupListener extends MouseAdapter {
		JPopupMenu menu = new JPopupMenu();
		/**
		 * -1 means no row has been picked yet.
		 */
		int row = -1;

		public PopupListener() {
			JMenuItem menuItem = new JMenuItem(Messages
					.getString("ApTableForm.0")); //$NON-NLS-1$
			menu.add(menuItem);
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TableFormModel model = (TableFormModel) getTableModel();
					List store = model.getStore();
					// The bounds are checked again at click time, so a row index that no longer
					// exists is ignored.
					if (row >= 0 && row < store.size()) {
						store.remove(row);
						// Only the one removed row is reported to the table view.
						model.fireTableRowsDeleted(row, row);
					}
				}
			};
			menuItem.addActionListener(listener);
		}

		/**
		 * Platforms raise the popup trigger on either press or release, so both events are routed
		 * through mousePressed.
		 */
		public void mouseReleased(MouseEvent e) {
			mousePressed(e);
		}

		public void mousePressed(MouseEvent e) {
			Point p = new Point(e.getX(), e.getY());
			// rowAtPoint returns -1 below the last row, and the early return then suppresses the
			// popup.
			row = table.rowAtPoint(p);
			TableFormModel tableModel = (TableFormModel) ApTableForm.this.getTableModel();
			List store = tableModel.getStore();
			if (row < 0 || row >= store.size()) {
				return;
			}
			if (e.isPopupTrigger()) {
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Creates the menu bar.
	 */
	protected void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		menu = createOperationMenu();
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);
	}

	private JMenu createOperationMenu() {
		JMenu menu = new JMenu(Messages.getString("ApTableForm.1")); //$NON-NLS-1$
		JMenuItem menuItem = null;

		menu.setMnemonic('O');

		menuItem = new JMenuItem(Messages.getString("ApTableForm.2"), 'R'); //$NON-NLS-1$
		menuItem.addActionListener(new BasicForm.FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				// A non-null editor component means a cell is still being edited; the alert is
				// shown and no request is sent.
				Component p = table.getEditorComponent();
				if (p != null) {
					String msg = Messages.getString("ApTableForm.3"); //$NON-NLS-1$
					AlertDialog.showAlertDialog(msg);
				} else {
					String msg = Messages.getString("ApTableForm.4"); //$NON-NLS-1$
					ProgressDialogForm form = new ProgressDialogForm(frame, msg) {
						// The modal flag and the indeterminate bar are set before super.realize,
						// so the dialog opens with them.
						public void realize() {
							setModal(false);
							setMaximum(100);
							setIndeterminate(true);
							super.realize();
						}

						// A status error is shown and the current requester is cancelled; refresh
						// has already stored this request via setRequester.
						public void cancel() {
							ApTableForm.this.setStatusErrorText(Messages
									.getString("ApTableForm.5")); //$NON-NLS-1$
							ApTableForm.this.requester.cancel();
							super.cancel();
						}
					};
					// Both callbacks close the progress dialog before the base class handles the
					// result.
					ProgressTableOwner owner = new ProgressTableOwner(form) {

						public void onFailure(TableRequester runner) {
							this.form.unrealize();
							super.onFailure(runner);
						}

						public void onSuccess(TableRequester runner) {
							this.form.unrealize();
							super.onSuccess(runner);
						}
					};
					form.realize();
					ApTableForm.this.refresh(owner);
				}
			}
		});
		menuItem.setToolTipText(Messages.getString("ApTableForm.6")); //$NON-NLS-1$
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("ApTableForm.7"), 'A'); //$NON-NLS-1$
		applyMenuItem = menuItem;
		menuItem.addActionListener(new BasicForm.FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				Component p = table.getEditorComponent();
				if (p != null) {
					String msg = Messages.getString("ApTableForm.8"); //$NON-NLS-1$
					AlertDialog.showAlertDialog(msg);
				} else {
					String msg = Messages.getString("ApTableForm.9"); //$NON-NLS-1$
					ProgressDialogForm form = new ProgressDialogForm(frame, msg) {
						public void realize() {
							setModal(false);
							setMaximum(100);
							setIndeterminate(true);
							super.realize();
						}

						public void cancel() {
							ApTableForm.this.setStatusErrorText(Messages
									.getString("ApTableForm.10")); //$NON-NLS-1$
							ApTableForm.this.requester.cancel();
							super.cancel();
						}
					};
					ProgressTableOwner owner = new ProgressTableOwner(form) {

						public void onFailure(TableRequester runner) {
							this.form.unrealize();
							super.onFailure(runner);
						}

						public void onSuccess(TableRequester runner) {
							this.form.unrealize();
							super.onSuccess(runner);
						}
					};
					// The progress dialog is shown and the update sent only when validate accepts
					// the current rows.
					if (ApTableForm.this.validate()) {
						form.realize();
						ApTableForm.this.update(owner);
					}
				}
			}
		});
		menuItem.setToolTipText(Messages.getString("ApTableForm.11")); //$NON-NLS-1$
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("ApTableForm.12"), 'I'); //$NON-NLS-1$
		menuItem.addActionListener(new BasicForm.FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				// Each click builds a new dialog and keeps it in the field, replacing the one from
				// before.
				importTableDialog = new ImportTableDialog(frame, "~", table, //$NON-NLS-1$
						tableId, tableModel, descriptors);
				importTableDialog.realize();
			}
		});
		menuItem.setToolTipText(Messages.getString("ApTableForm.14")); //$NON-NLS-1$
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("ApTableForm.15"), 'E'); //$NON-NLS-1$
		menuItem.addActionListener(new BasicForm.FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				exportTableDialog = new ExportTableDialog(frame, "~", //$NON-NLS-1$
						tableModel, tableId, descriptors);
				exportTableDialog.realize();
			}
		});
		menuItem.setToolTipText(Messages.getString("ApTableForm.17")); //$NON-NLS-1$
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("ApTableForm.18"), 'C'); //$NON-NLS-1$
		menuItem.addActionListener(new BasicForm.FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				// Clear empties only the local list; the unit's table changes only when Apply
				// sends the empty table.
				tableModel.setStore(new ArrayList());
				tableModel.fireTableDataChanged();
			}
		});
		menuItem.setToolTipText(Messages.getString("ApTableForm.19")); //$NON-NLS-1$
		menu.add(menuItem);
		return menu;
	}
	public void realize() {
		super.realize();
	}

	/**
	 * The no-argument forms pass null, so no progress owner is chained in.
	 */
	public void refresh() {
		refresh(null);
	}

	public void refresh(ProgressTableOwner owner) {
		Application app = Application.getGuiApplication();
		// When not connected, nothing is requested and only a status error is shown.
		if (app.isConnected()) {
			TableRequester requester = getTableFetcher();
			setRequester(requester);
			setStatusText(Messages.getString("ApTableForm.20")); //$NON-NLS-1$
			if (owner != null) {
				// The progress owner is given the requester's current owner and then installed in
				// its place, chaining the two.
				owner.setOwner(requester.getOwner());
				requester.setOwner(owner);
			}
			requester.execute(app.getConnectionTimeout());
		} else {
			setStatusErrorText(Messages.getString("ApTableForm.21")); //$NON-NLS-1$
		}
	}

	public void update() {
		update(null);
	}

	public void update(ProgressTableOwner owner) {
		Application app = Application.getGuiApplication();
		if (app.isConnected()) {
			TableRequester requester = getTableUpdater();
			setRequester(requester);
			setStatusText(Messages.getString("ApTableForm.22")); //$NON-NLS-1$
			if (owner != null) {
				owner.setOwner(requester.getOwner());
				requester.setOwner(owner);
			}
			requester.execute(app.getConnectionTimeout());
		} else {
			setStatusErrorText(Messages.getString("ApTableForm.23")); //$NON-NLS-1$
		}
	}

	/**
	 * Starting any new request first cancels the one in flight; for example, a refresh started
	 * during an update cancels that update.
	 */
	protected void setRequester(TableRequester req) {
		if (requester != null) {
			requester.cancel();
		}
		requester = req;
	}

	/**
	 * The base form accepts every table; subclasses override this to block Apply.
	 */
	public boolean validate() {
		boolean ret = true;
		return ret;
	}

	/**
	 * Called on each refresh; the returned requester becomes the current one.
	 */
	abstract protected TableRequester getTableFetcher();

	/**
	 * Called on each Apply or update; the returned requester becomes the current one.
	 */
	abstract protected TableRequester getTableUpdater();
	
	public ModelBase getTableDbModel() {
		return tableDbModel;
	}

	public void setTableDbModel(ModelBase tableDbModel) {
		this.tableDbModel = tableDbModel;
	}

	public ImportTableDialog getImportTableDialog() {
		return importTableDialog;
	}

	public void setImportTableDialog(ImportTableDialog importTableDialog) {
		this.importTableDialog = importTableDialog;
	}
	
	public ExportTableDialog getExportTableDialog() {
		return exportTableDialog;
	}

	public void setExportTableDialog(ExportTableDialog exportTableDialog) {
		this.exportTableDialog = exportTableDialog;
	}
	
}
