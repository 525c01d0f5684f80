package com.tellanix.gui.view.system;

import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.msg.snn.SnnTableSetREQ;
import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableRequester;
import com.tellanix.api.transport.SnpConnection;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes rows from the owner's store in four steps: a set request for each non-null cell, then the
 * acknowledgements in the same order, then the row count, then an apply.
 */
public class SystemTableUpdater extends TableRequester {

	private static final Log log = LogFactory.getLog(SystemTableUpdater.class);

	public SystemTableUpdater(TableOwner owner, SnpConnection conn, int tableId) {
		super(owner, conn, tableId);
	}

	/**
	 * Writes the non-null cells of the owner's store to the table, then sets the row count and applies the changes.
	 * 
	 * @see com.tellanix.api.table.TableRequester#request()
	 */
	@Override
	public boolean request() throws IOException {
		TableOwner owner = this.owner;

		SnnTableOpREQ req;
		SnnTableOpMSG msg;

		// get the number of columns in this table
		req = new SnnTableOpREQ();
		// The column count is read from the schema table, using this table's ID as the row.
		req.setTableId(TableConstants.SchemaTable.TABLE_ID);
		req.setOperation(TableConstants.Operation.GET);
		req.setColumnId(TableConstants.SchemaTable.COL_NCOLUMNS);
		req.setRowId(tableId);
		req.setData(new byte[8]);

		this.send(req);
		if (this.waitForReply(req) != 0) {
			return false;
		}
		msg = (SnnTableOpMSG) this.getNextMessage();
		if (msg == null) {
			log.error("no table op msg returned after a get request");
			return false;
		}
		long cols = msg.getAsNumber();
		log.debug("table " + tableId + " has " + cols + " columns.");

		// Checked only after the schema query, so that query is sent even without an owner.
		if (owner == null) {
			return false;
		}
		
		owner.setColumns((int) cols);
		owner.setMaxRows(1);
		owner.setRows(1);

		ArrayList<ArrayList> toStore = owner.getStore();

		// create set request table operation request
		req = new SnnTableSetREQ();
		req.setTableId(tableId);

		// get descriptors
		TableDescriptor[] descriptors = TableDescriptor.find(tableId);

		// set all columns
		for (int i = 0; i < toStore.size(); i++) {
			ArrayList rowData = toStore.get(i);
			// Row and column IDs are narrowed to byte, so an index above 127 wraps to a negative
			// value.
			req.setRowId((byte) i);

			// notify invoker that we are sending data
			if (owner != null) {
				owner.onProgress(this, i);
			}

			// Cells past the table's column count are dropped. For example, with 15 columns a
			// 17-cell row writes columns 0 to 14.
			for (int j = 0; j < Math.min(cols, rowData.size()); j++) {
				Object cell = rowData.get(j);
				// A null cell sends nothing, so the device keeps its current value.
				if (cell == null) {
					continue;
				}

				TableDescriptor descriptor = descriptors[j];

				// send set command for this column / row
				log.trace("setting row " + i + " col " + j);
				req.setColumnId((byte) j);

				// notify invoker that we are sending data
				owner.onProgress(this, 0, j);

				// The column type picks the encoding. A cell of the wrong Java type throws
				// ClassCastException before anything is sent for it.
				if (descriptor.getType() == 'd') {
					long v = ((Number) cell).longValue();
					req.setAsNumber(v);
				} else if (descriptor.getType() == 's') {
					req.setAsString((String) cell);
				} else if (descriptor.getType() == 'b') {
					req.setAsBoolean((Boolean) cell);
				} else {
					req.setData((byte[]) cell);
				}

				log.debug("sending set request for  table " + req.getTableId() + " row " + req.getRowId() + " col " + req.getColumnId());

				// Sent without waiting; replies are collected in the next loop.
				this.send(req);
			}
		}

		// wait for the acknowledgement of each set request sent above
		for (int i = 0; i < toStore.size(); i++) {
			ArrayList rowData = toStore.get(i);
			req.setRowId((byte) i);

			// notify invoker that we are waiting for ack
			if (owner != null) {
				owner.onProgress(this, i);
			}

			// The same bounds and null skips as the send loop, so exactly one reply is awaited for
			// each request sent.
			for (int j = 0; j < Math.min(cols, rowData.size()); j++) {
				Object cell = rowData.get(j);
				if (cell == null) {
					continue;
				}

				req.setColumnId((byte) j);

				// notify invoker that we are waiting for ack
				owner.onProgress(this, 0, j);

				if (this.waitForReply(req) != 0) {
					return false;
				}
			}
		}

		// set the number of rows for this table
		req = new SnnTableOpREQ();
		req.setTableId(TableConstants.SchemaTable.TABLE_ID);
		req.setColumnId(TableConstants.SchemaTable.COL_NROWS);
		req.setRowId(tableId);
		// The row count is sent as a short; for example, one row writes 1.
		req.setAsNumber((short) toStore.size());
		this.send(req);
		if (this.waitForReply(req) != 0) {
			return false;
		}
		log.debug("table " + tableId + " now has " + toStore.size()	+ " rows.");

		// apply the changes
		req.setTableId(TableConstants.SchemaTable.TABLE_ID);
		req.setOperation(TableConstants.Operation.APPLY);
		req.setData(new byte[0]);
		log.debug("sending apply request for  table " + req.getTableId() + " op " + req.getOperation());
		this.send(req);
		if (this.waitForReply(req) != 0) {
			return false;
		}

		log.debug("done updating table " + tableId + ".");

		// Returns true only if every reply, including the apply, returned 0.
		return true;
	}
}
