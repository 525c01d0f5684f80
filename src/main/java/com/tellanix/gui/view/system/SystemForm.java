/*
 * Shows one device's system table in a tabbed Swing form. It reads the table into the panels with
 * a TableFetcher and writes edited values back with a SystemTableUpdater, both over the
 * application's SnpConnection. The Operation menu runs each job behind a non-modal progress
 * dialog; refresh() can also run it with only status-bar text. Only one request is tracked at a
 * time in the requester field, and starting a new one cancels the previous one. Spring injects the
 * panels and model through setters, then afterPropertiesSet builds the tabs and menu, so every
 * setter must run first.
 */
package com.tellanix.gui.view.system;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableFetcher;
import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableOwnerImpl;
import com.tellanix.api.table.TableRequester;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.ComponentModelListener;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.basic.ProgressTableOwner;
import com.tellanix.gui.basic.SaveDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.SystemModel;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.springframework.beans.factory.InitializingBean;

public class SystemForm extends BasicForm implements InitializingBean {

	private DetailPanel infoPanel;
	private DetailPanel parmPanel;
	private DetailPanel eventPanel;
	private DetailPanel sensorPanel;

	private AdvancedPanel advancedPanel;

	/**
	 * Holds the four detail panels; the advanced panel is added or removed separately by realize
	 * and setAdvancedMode.
	 */
	private JTabbedPane tab = new JTabbedPane(); /* stuff on Form goes in here */

	/**
	 * Most recent fetch or update job, replaced only through setRequester and cancelled from the
	 * progress dialogs' cancel handlers.
	 */
	private TableRequester requester;
	/**
	 * Supplies the values written by update, is marked initialized after a successful refresh, and
	 * is handed to ComponentModelListener for the apply menu item.
	 */
	private SystemModel systemModel;

	// ====================================================================================

	public SystemForm() {
		super(Messages.getString("SystemForm.0")); //$NON-NLS-1$
	}

	// ====================================================================================

	public void initialize() {
		// Uses the frame from BasicForm to attach the menu bar, so the frame must exist before
		// initialize runs.
		this.createMenu();

		// One grid cell that takes all spare width and height, with a 15-pixel margin on every
		// side.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0D;
		c.weighty = 1.0D;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(15, 15, 15, 15);
		c.ipadx = 0;
		c.ipady = 0;
		this.mainPanel.add(tab, c);
		// The advanced tab is deliberately left out here; its presence depends on the application
		// mode at realize time.
		tab.addTab(Messages.getString("SystemForm.1"), parmPanel); //$NON-NLS-1$
		tab.addTab(Messages.getString("SystemForm.2"), eventPanel); //$NON-NLS-1$
		tab.addTab(Messages.getString("SystemForm.3"), sensorPanel); //$NON-NLS-1$
		tab.addTab(Messages.getString("SystemForm.4"), infoPanel); //$NON-NLS-1$
		tab.setPreferredSize(new Dimension(440, 340));
	}

	// ====================================================================================

	private void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = null;

		menu = this.createOperationMenu();
		menuBar.add(menu);

		frame.setJMenuBar(menuBar);
	}

	// ====================================================================================

	private JMenu createOperationMenu() {
		JMenu menu = new JMenu(Messages.getString("SystemForm.5")); //$NON-NLS-1$
		JMenuItem menuItem = null;
		menu.setMnemonic('O');

		menuItem = new JMenuItem(Messages.getString("SystemForm.6"), KeyEvent.VK_R); //$NON-NLS-1$
		// Refresh action: shows an indeterminate progress dialog and wraps it in a
		// ProgressTableOwner whose callbacks close the dialog before passing the result on.
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String msg = Messages.getString("SystemForm.7"); //$NON-NLS-1$
				ProgressDialogForm form = new ProgressDialogForm(SystemForm.this.frame, msg) {
					public void realize() {
						// These settings are applied before super.realize() so the dialog is shown
						// with them already in effect.
						setModal(false);
						setMaximum(100.0D);
						setIndeterminate(true);
						super.realize();
					}

					public void cancel() {
						SystemForm.this.setStatusErrorText(Messages.getString("SystemForm.8") //$NON-NLS-1$
								+ Messages.getString("SystemForm.9")); //$NON-NLS-1$
						// The requester is still null if no request has been started yet, for
						// example when the form was never connected.
						if (SystemForm.this.requester != null) {
							SystemForm.this.requester.cancel();
						}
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
				// The dialog is shown before the request starts. If the application is not
				// connected, refresh only writes a status error, and the dialog stays up until the
				// user cancels it.
				form.realize();
				SystemForm.this.refresh(owner);
			}
		});
		menuItem.setToolTipText(Messages.getString("SystemForm.10")); //$NON-NLS-1$
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("SystemForm.11"), KeyEvent.VK_A); //$NON-NLS-1$
		// Apply action: same dialog and owner pattern as refresh, but runs update, and any
		// exception thrown while starting it is shown on the dialog.
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String msg = Messages.getString("SystemForm.12"); //$NON-NLS-1$
				ProgressDialogForm form = new ProgressDialogForm(SystemForm.this.frame, msg) {

					public void realize() {
						setModal(false);
						setMaximum(100.0D);
						setIndeterminate(true);
						super.realize();
					}

					public void cancel() {
						SystemForm.this.setStatusErrorText(Messages.getString("SystemForm.13") //$NON-NLS-1$
								+ Messages.getString("SystemForm.14")); //$NON-NLS-1$
						SystemForm.this.requester.cancel();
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
				form.realize();
				try {
					SystemForm.this.update(owner);
				} catch (Exception x) {
					// String.valueOf turns a null exception message into the text "null" instead
					// of failing.
					form.setErrorText(Messages.getString("SystemForm.15") + String.valueOf(x.getMessage())); //$NON-NLS-1$
				}
			}
		});
		menuItem.setToolTipText(Messages.getString("SystemForm.16")); //$NON-NLS-1$
		menu.add(menuItem);

		// add some listeners that enables/disables menus and buttons
		new ComponentModelListener(menuItem, systemModel);
		return menu;
	}

	// ====================================================================================

	public void refresh() {
		// Runs without a progress dialog; progress and results appear only in the status bar.
		this.refresh(null);
	}

	// ====================================================================================

	public void refresh(ProgressTableOwner externalOwner) {
		Application app = Application.getGuiApplication();
		if (app.isConnected()) {
			// The fetcher fills store through setStore. On success only the first row is used, and
			// it feeds all five panels, including the advanced one even when its tab is hidden.
			TableOwner owner = new TableOwnerImpl() {

				ArrayList<ArrayList> store = null;

				public ArrayList<ArrayList> getStore() {
					return store;
				}

				public void setStore(ArrayList<ArrayList> store) {
					this.store = store;
				}

				public void onSuccess(TableRequester runner) {
					SystemForm.this.setStatusText(Messages.getString("SystemForm.17") //$NON-NLS-1$
							+ Messages.getString("SystemForm.18")); //$NON-NLS-1$
					SystemForm.this.infoPanel.refresh(store.get(0));
					SystemForm.this.parmPanel.refresh(store.get(0));
					SystemForm.this.eventPanel.refresh(store.get(0));
					SystemForm.this.sensorPanel.refresh(store.get(0));
					SystemForm.this.advancedPanel.refresh(store.get(0));
					SystemForm.this.systemModel.setInitialized(true);
				}

				public void onProgress(TableRequester runner, int row) {
					// Rows are reported from zero, so adding one shows the first row as 1.
					SystemForm.this.setStatusText(Messages.getString("SystemForm.19") + (row + 1)); //$NON-NLS-1$
				}

				public void onFailure(TableRequester runner) {
					String msg = Messages.getString("SystemForm.20") + runner.getErrorString() + Messages.getString("SystemForm.21"); //$NON-NLS-1$ //$NON-NLS-2$
					SystemForm.this.setStatusErrorText(msg);
				}
			};

			// The fetcher then reports to the progress wrapper, which receives this inner owner
			// through setOwner. Its callbacks close the dialog before handing the result to the
			// inner owner.
			if (externalOwner != null) {
				externalOwner.setOwner(owner);
				owner = externalOwner;
			}

			SnpConnection connection = app.getSnpConnection();
			TableFetcher fetcher = new TableFetcher(owner, connection, TableConstants.SystemTable.TABLE_ID);
			// Cancels any job still running first; for example, a refresh started during an apply
			// cancels the apply.
			this.setRequester(fetcher);
			fetcher.execute(app.getConnectionTimeout());
			this.setStatusText(Messages.getString("SystemForm.22")); //$NON-NLS-1$
		} else {
			this.setStatusErrorText(Messages.getString("SystemForm.23")); //$NON-NLS-1$
		}
	}

	// ====================================================================================

	private void update(ProgressTableOwner externalOwner) {
		Application app = Application.getGuiApplication();
		if (app.isConnected()) {
			// The panels are updated before the store is built, because getStore below reads its
			// values from systemModel when the updater asks for them.
			infoPanel.update();
			parmPanel.update();
			eventPanel.update();
			sensorPanel.update();
			advancedPanel.update();

			TableOwner owner = new TableOwnerImpl() {

				ArrayList<ArrayList> store;

				// Rebuilds a single-row store on every call. Cells are matched to table columns by
				// position (0 to 16). SystemTableUpdater skips null cells and writes only up to
				// the device's column count. Numeric cells of any Number type are sent through
				// longValue, so Long, Integer and Short all work for 'd' columns.
				public ArrayList<ArrayList> getStore() {
					store = new ArrayList<ArrayList>();
					ArrayList<Object> row = new ArrayList<Object>();
					store.add(row);

					// null cells are left unchanged on the device
					row.add(new Long(systemModel.getRfChannel()));
					row.add(Boolean.valueOf(systemModel.isMasterMode()));
					row.add(systemModel.getSnpFlags());
					row.add(systemModel.getSnpParameters());
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(systemModel.getTestFlags());
					row.add(Integer.valueOf(systemModel.getExtraLatency()));
					row.add(Integer.valueOf(systemModel.getRadioPower()));
					row.add(null);
					row.add(null);
					row.add(null);
					row.add(Short.valueOf(systemModel.getCcFixedLatency()));
					row.add(systemModel.getCcFlags());
					row.add(systemModel.getColorCode());

					return store;
				}

				public void setStore(ArrayList<ArrayList> store) {
					this.store = store;
				}

				public void onSuccess(TableRequester runner) {
					SystemForm.this.setStatusText(Messages.getString("SystemForm.24")); //$NON-NLS-1$
					// After a successful write, a SaveDialogForm is opened over the frame.
					new SaveDialogForm(SystemForm.this.frame).realize();
				}

				public void onProgress(TableRequester runner, int row) {
					SystemForm.this.setStatusText(Messages.getString("SystemForm.25") + (row + 1)); //$NON-NLS-1$
				}

				public void onFailure(TableRequester runner) {
					String msg = Messages.getString("SystemForm.26") + runner.getErrorString() + Messages.getString("SystemForm.27"); //$NON-NLS-1$ //$NON-NLS-2$
					SystemForm.this.setStatusErrorText(msg);
				}

			};

			if (externalOwner != null) {
				externalOwner.setOwner(owner);
				owner = externalOwner;
			}

			SnpConnection connection = app.getSnpConnection();
			// The updater reads the column count, sends one set request per non-null cell, waits
			// for each reply, then sets the row count and sends an apply request.
			SystemTableUpdater updater = new SystemTableUpdater(owner, connection, TableConstants.SystemTable.TABLE_ID);
			this.setRequester(updater);
			updater.execute(app.getConnectionTimeout());
			this.setStatusText(Messages.getString("SystemForm.28")); //$NON-NLS-1$
		} else {
			this.setStatusErrorText(Messages.getString("SystemForm.29")); //$NON-NLS-1$
		}
	}

	// ====================================================================================

	public void realize() {
		Application app = Application.getGuiApplication();
		// Re-checked on every realize, so changing the application mode takes effect the next time
		// the form is shown.
		if (app.isAdvanceMode()) {
			tab.addTab(Messages.getString("SystemForm.30"), advancedPanel); //$NON-NLS-1$
		} else {
			tab.remove(advancedPanel);
		}
		super.realize();
	}

	// ====================================================================================

	private void setRequester(TableRequester req) {
		// Only one job is kept; the previous one is cancelled before being replaced, which also
		// stops its callbacks from being tracked here.
		if (requester != null) {
			requester.cancel();
		}
		requester = req;
	}

	// ====================================================================================

	public void setSuperUserMode() {
		advancedPanel.enableExpectAck();
	}

	// ====================================================================================

	public void setAdvancedMode(boolean val) {
		if (val) {
			// JTabbedPane removes a component that is already present before adding it again, so
			// repeated calls move the advanced tab to the end rather than duplicating it.
			tab.addTab(Messages.getString("SystemForm.31"), advancedPanel); //$NON-NLS-1$
		} else {
			tab.remove(advancedPanel);
		}
	}

	// ====================================================================================

	public void afterPropertiesSet() throws Exception {
		// Spring calls this after all setters, which is what ensures the panels, model and frame
		// are ready for initialize.
		initialize();
	}

	// ====================================================================================

	public SystemModel getSystemModel() {
		return systemModel;
	}

	/**
	 * Must be set before afterPropertiesSet, since createOperationMenu passes this model to
	 * ComponentModelListener.
	 */
	public void setSystemModel(SystemModel systemModel) {
		this.systemModel = systemModel;
	}

	public DetailPanel getInfoPanel() {
		return infoPanel;
	}

	public void setInfoPanel(DetailPanel infoPanel) {
		this.infoPanel = infoPanel;
	}

	public DetailPanel getParmPanel() {
		return parmPanel;
	}

	public void setParmPanel(DetailPanel parmPanel) {
		this.parmPanel = parmPanel;
	}

	public DetailPanel getEventPanel() {
		return eventPanel;
	}

	public void setEventPanel(DetailPanel eventPanel) {
		this.eventPanel = eventPanel;
	}

	public DetailPanel getSensorPanel() {
		return sensorPanel;
	}

	public void setSensorPanel(DetailPanel sensorPanel) {
		this.sensorPanel = sensorPanel;
	}

	public AdvancedPanel getAdvancedPanel() {
		return advancedPanel;
	}

	public void setAdvancedPanel(AdvancedPanel advancedPanel) {
		this.advancedPanel = advancedPanel;
	}
}
