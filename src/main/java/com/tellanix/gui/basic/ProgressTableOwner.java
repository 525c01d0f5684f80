package com.tellanix.gui.basic;

import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableRequester;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Forwards every TableOwner call to owner and also drives the form's progress bar. setOwner must
 * be called first, or forwarded calls hit a null owner.
 */
public class ProgressTableOwner implements TableOwner {
	private static final Log log = LogFactory.getLog(ProgressTableOwner.class);
	
	protected ProgressDialogForm form;
	protected TableOwner owner;
	
	/**
	 * Sets up the table owner
	 * 
	 * @param form the form showing the progress
	 */
	public ProgressTableOwner(ProgressDialogForm form) {
		this.form = form;
	}

	/**
	 * Returns the owners max rows
	 */
	public int getMaxRows() {
		return owner.getMaxRows();
	}

	/**
	 * Returns the owners store
	 */
	public ArrayList<ArrayList> getStore() {
		return owner.getStore();
	}

	/**
	 * When a runner fails pass it on to the owner
	 */
	public void onFailure(TableRequester runner) {
		owner.onFailure(runner);
	}

	/**
	 * Progress is measured by completed cells, not rows, so this
	 * is only forwarded to the owner.
	 * @see com.tellanix.api.table.TableOwner#onProgress(com.tellanix.api.table.TableRequester, int)
	 */
	public void onProgress(TableRequester runner, int row) {
		owner.onProgress(runner, row);
	}

	/**
	 * Called every time a cell completes or fails.  Since rows just
	 * indicate the start of row activity we use this to determine
	 * our final progress.
	 */
	public void onProgress(TableRequester runner, int row, int col) {
		// Counts completed cells row by row. Row 2, column 3 with 5 columns gives 13. The floor of
		// 1 keeps the first cell (0, 0) from showing an empty bar.
		form.setProgress(Math.max(1,row * getColumns() + col));
	}
	
	/**
	 * This call reports that the original requester is done.
	 * We pass it on to the owner.
	 */
	public void onSuccess(TableRequester runner) {
		owner.onSuccess(runner);
	}

	/**
	 * Sets the progress maximum to the max rows and forwards
	 * them to the owner.
	 */
	public void setMaxRows(int maxRows) {
		// The maximum here is the row count. A later setRows replaces it with a cell count.
		form.setMaximum(maxRows);
		owner.setMaxRows(maxRows);
	}

	/**
	 * Sets the progress maximum to the number of cells and forwards
	 * the rows to the owner.
	 */
	public void setRows(int rows) {
		// Columns must be set first, or the maximum uses the owner's earlier column count. For
		// example, 10 rows by 4 columns gives 40. The bar also leaves indeterminate mode here.
		form.setMaximum(rows * getColumns());
		form.setIndeterminate(false);
		owner.setRows(rows);
	}

	/**
	 * Setting the store is forwarded to the owner
	 */
	public void setStore(ArrayList<ArrayList> store) {
		owner.setStore(store);
	}

	/**
	 * Gets the owner for this request monitor.
	 * 
	 * @return the owner
	 */
	public TableOwner getOwner() {
		return owner;
	}

	/**
	 * Sets the owner this request is monitoring.
	 * 
	 * @param owner the owner to forward calls to
	 */
	public void setOwner(TableOwner owner) {
		this.owner = owner;
	}

	/**
	 * @see com.tellanix.api.table.TableOwner#setColumns(int)
	 */
	public void setColumns(int cols) {
		owner.setColumns(cols);
	}
	
	/**
	 * @see com.tellanix.api.table.TableOwner#getColumns()
	 */
	public int getColumns() {
		return owner.getColumns();
	}

}
