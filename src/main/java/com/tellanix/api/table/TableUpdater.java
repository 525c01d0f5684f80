package com.tellanix.api.table;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.msg.snn.SnnTableSetREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.util.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extension of the TableRequester that contains the algorithm for pushing
 * table values to an ITS device.
 */
public class TableUpdater extends TableRequester
{
	/** the logging entity */
	private static final Log log = LogFactory.getLog(TableUpdater.class);

	/**
	 * Construct the updater.
	 * 
	 * @param owner
	 *            The owner of the class for callbacks.
	 * @param conn
	 *            The connection to the device.
	 * @param table
	 *            The identifier of the table.
	 */
	public TableUpdater(TableOwner owner, SnpConnection conn, int table)
	{
		super(owner, conn, table);
	}

	/**
	 * Construct the updater.
	 * 
	 * @param owner
	 *            The owner of the class for callbacks.
	 * @param conn
	 *            The connection to the device.
	 * @param table
	 *            The identifier of the table.
	 * @param cols
	 *            The table descriptor values (if not already found).
	 */
	public TableUpdater(TableOwner owner, SnpConnection conn, int table, TableDescriptor[] cols)
	{
		super(owner, conn, table, cols);
	}

	/**
	 * Execute the request. Overrides the TableRequester abstract method, and
	 * performs the request to push a table to a device.
	 * 
	 * @return true if successful, false otherwise.
	 * @throws IOException
	 *             If there is an exception.
	 * @see TableRequester#request()
	 */
	public boolean request() throws IOException
	{
		boolean status = true;
		// A local copy is used so that cancel(), which clears the field, does not stop progress
		// reports or setStore for this run.
		TableOwner owner = this.owner;
		if (owner != null) {
			owner.setColumns(descriptors.length);
		}
		// Ask the META table for the column count of this table.
		SnnTableOpREQ req = new SnnTableOpREQ();
		req.setTableId(TableConstants.SchemaTable.TABLE_ID); // META table
		req.setOperation(TableConstants.Operation.GET); // get
		req.setColumnId(TableConstants.SchemaTable.COL_NCOLUMNS); // column
		req.setRowId(tableId); // row
		req.setData(new byte[8]);
		send(req);
		// A non-zero status, including a timeout, aborts before any row is written.
		if (waitForReply(req) != 0) {
			return false;
		}
		// The answer arrives as an SnnTableOpMSG on the queue.
		SnnTableOpMSG msg = getNextTableOpMsg(req);
		if (msg == null) {
			log.error("no table op msg returned after a get request"); //$NON-NLS-1$
			return false;
		}
		// cols is the device's column count; descriptor columns with an index at or above it are
		// never sent.
		long cols = msg.getAsNumber();
		log.debug("table " + tableId + Messages.getString("TableUpdater.0") + cols //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ Messages.getString("TableUpdater.1")); //$NON-NLS-1$
		// Without an owner there is no store to push, so the run fails after the column query.
		if (owner == null) {
			return false;
		}
		ArrayList<ArrayList> store = owner.getStore();
		int length = store.size();
		ArrayList<ArrayList> toStore = new ArrayList<ArrayList>();
		// Every row is checked before anything is written. A null cell is allowed only in the
		// named optional columns of the Dot and DotPair tables. descriptors must have an entry at
		// every index that holds a null cell.
		for (int i = 0; i < length; i++) {
			ArrayList row = store.get(i);
			int validCols = 0;
			for (int j = 0; j < row.size(); j++) {
				if (row.get(j) != null) {
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("Horizontal Position")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("Description")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("CC Extension")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("CC Delay")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("Address 170")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("Address 170 2")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("Address 170 3")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotTable.TABLE_ID
						&& descriptors[j].getName().equals("Address 170 4")) { //$NON-NLS-1$
					validCols++;
				} else if (tableId == TableConstants.DotPairTable.TABLE_ID
						&& descriptors[j].getName().equals("Length Correction")) { //$NON-NLS-1$
					validCols++;
				}
			}
			if (validCols != row.size()) {
				// rows with unexpected null values are rejected
				log.debug("null values encountered in row " + i); //$NON-NLS-1$
				// The IOException aborts the whole update; run() reports it to the owner as a
				// failure.
				throw new IOException(Messages.getString("TableUpdater.2") + i + Messages.getString("TableUpdater.3")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// toStore holds the same row lists, so defaults written into a row below also appear
			// in the store's rows.
			toStore.add(row);
		}
		log.debug("going to store " + toStore.size() + Messages.getString("TableUpdater.4")); //$NON-NLS-1$ //$NON-NLS-2$
		if (owner != null) {
			owner.setRows(toStore.size());
		}
		// One set request object is reused for every cell; only row, column and value change
		// between sends.
		req = new SnnTableSetREQ();
		req.setTableId(tableId);
		for (int i = 0; i < toStore.size(); i++) {
			ArrayList rowData = toStore.get(i);
			// Row ids are narrowed to a byte, so row 128 is sent as -128.
			req.setRowId((byte) i);
			// Iterations with j at or beyond descriptors.length do nothing.
			for (int j = 0; j < Math.max(descriptors.length, cols); j++) {
				if (j < descriptors.length) {
					TableDescriptor descriptor = descriptors[j];
					byte col = (byte) descriptor.getColumnIndex();
					// A column is sent only if its index is non-negative, the row has a cell at j
					// and the device has that column.
					if ((col >= 0) && (j < rowData.size()) && (col < cols)) {
						Object cell = rowData.get(j);
						Object o2 = cell;
						// A null cell is sent with the descriptor default, or skipped when there
						// is none.
						if (cell == null) {
							if (descriptor.getDefaultValue() == null) {
								continue;
							}
							o2 = descriptor.getDefaultValue();
						}
						log.trace(Messages.getString("TableUpdater.5") + i + Messages.getString("TableUpdater.6") + col); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						if (owner != null) {
							owner.onProgress(this, i, j);
						}
						HashMap<String,Integer> vertical_transform = new HashMap<String,Integer>();
						vertical_transform.put(Messages.getString("TableUpdater.16"), -1); //$NON-NLS-1$
						vertical_transform.put(Messages.getString("TableUpdater.17"), 0); //$NON-NLS-1$
						vertical_transform.put(Messages.getString("TableUpdater.18"), 1); //$NON-NLS-1$
						vertical_transform.put(Messages.getString("TableUpdater.19"), 2); //$NON-NLS-1$
						
						HashMap<String,Integer> horizontal_transform = new HashMap<String,Integer>();
						horizontal_transform.put(Messages.getString("TableUpdater.20"), 32767); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.21"), -3); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.22"), -2); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.23"), -1); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.24"), 0); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.25"), 1); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.26"), 2); //$NON-NLS-1$
						horizontal_transform.put(Messages.getString("TableUpdater.27"), 3); //$NON-NLS-1$
						
						req.setColumnId(col);
						// Types 'd', 'v' and 'h' are sent as numbers, 's' as a string and 'b' as a
						// boolean; any other type expects a byte array. A cell of the wrong class
						// throws ClassCastException.
						if (descriptor.getType() == 'd') {
							long v = ((Number) o2).longValue();
							req.setAsNumber(v);
						} else if (descriptor.getType() == 's') {
							req.setAsString((String) o2);
						} else if (descriptor.getType() == 'b') {
							req.setAsBoolean((Boolean) o2);
						} else if (descriptor.getType() == 'v') {
							long v = ((Number) o2).longValue();
							req.setAsNumber(v);
						} else if (descriptor.getType() == 'h') {
							long v = ((Number) o2).longValue();
							req.setAsNumber(v);
						} else {
							req.setData((byte[]) o2);
						}
						log.debug("sending set request for  table " + req.getTableId() + " row " + req.getRowId() + Messages.getString("TableUpdater.7") + req.getColumnId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// This pass sends without waiting for a status.
						send(req);
					} else {
						// Avoid null columns
						if ((j < rowData.size()) && (descriptor.getDefaultValue() != null)) {
							// This applies to any cell of a column that is not sent, whether or
							// not it was null.
							rowData.set(j, descriptor.getDefaultValue());
						}
					}
				}
			}
		}
		// Second pass: each non-null cell gets a status wait. Null cells are skipped here, so
		// cells sent with a default in the first pass get no status check.
		for (int i = 0; i < toStore.size(); i++) {
			ArrayList rowData = toStore.get(i);
			if (owner != null) {
				owner.onProgress(this, i);
			}
			req.setRowId((byte) i);
			for (int j = 0; j < Math.max(descriptors.length, cols); j++) {
				if (j < descriptors.length) {
					TableDescriptor descriptor = descriptors[j];
					byte col = (byte) descriptor.getColumnIndex();
					if ((col >= 0) && (j < rowData.size()) && (col < cols)) {
						Object cell = rowData.get(j);
						if (cell != null) {
							req.setColumnId(col);
							if (descriptor.getType() == 'd') {
								long v = ((Number) cell).longValue();
								req.setAsNumber(v);
							} else if (descriptor.getType() == 's') {
								req.setAsString((String) cell);
							} else if (descriptor.getType() == 'b') {
								req.setAsBoolean((Boolean) cell);
							} else if (descriptor.getType() == 'v') {
								long v = ((Number) cell).longValue();
								req.setAsNumber(v);
							} else if (descriptor.getType() == 'h') {
								long v = ((Number) cell).longValue();
								req.setAsNumber(v);
							} else {
								req.setData((byte[]) cell);
							}
							// A timeout leads to a resend and another wait, with no limit on
							// attempts; any other non-zero status fails the update. Cancellation
							// ends the loop through OperationCancelledException.
							while (waitForReply(req) != 0) {
								log
										.error("table " + tableId + Messages.getString("TableUpdater.8") + req.getRowId() + "," + req.getColumnId() + Messages.getString("TableUpdater.9") + getErrorString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								if (errorCode != Constants.SNN_STATUS_CODE_TIMEOUT) {
									return false;
								}
								log.debug("re-sending set request for " + Messages.getString("TableUpdater.10") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										+ req.getTableId() + " row " + req.getRowId() + Messages.getString("TableUpdater.11") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
										+ req.getColumnId());
								send(req);
							}
						}
					}
				}
			}
		}
		// The row count is written to the schema table only after all cells, and the apply follows
		// only if that write is accepted.
		req = new SnnTableOpREQ();
		req.setOperation(TableConstants.Operation.SET); // set
		req.setTableId(TableConstants.SchemaTable.TABLE_ID); // META TABLE
		req.setColumnId(TableConstants.SchemaTable.COL_NROWS); // column
		req.setRowId(tableId); // row
		// The count is narrowed to a short, so more than 32767 rows would wrap.
		req.setAsNumber((short) toStore.size());
		send(req);
		if (waitForReply(req) != 0) {
			return false;
		}
		log.debug("table " + tableId + Messages.getString("TableUpdater.12") + toStore.size() + Messages.getString("TableUpdater.13")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The same request object is reused for the apply: table id and operation change, while
		// row and column keep their row-count values.
		req.setTableId(tableId);
		req.setOperation(TableConstants.Operation.APPLY); // apply
		req.setData(new byte[0]);
		log.debug("sending apply request for " + Messages.getString("TableUpdater.14") + req.getTableId() + " op " + req.getOperation()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		send(req);
		if (waitForReply(req) != 0) {
			return false;
		}
		log.debug("done updating table " + tableId + Messages.getString("TableUpdater.15")); //$NON-NLS-1$ //$NON-NLS-2$
		// status is never set to false above, because every failure returns early. So when an
		// owner exists, toStore is always handed back here.
		if (status && (owner != null)) {
			// hand the stored rows back to the owner
			owner.setStore(toStore);
		}
		return status;
	}
}
