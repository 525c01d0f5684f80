package com.tellanix.api.table;

/**
 * Base for table owners: keeps the table dimensions reported by the
 * requester; derived classes supply the store and the callbacks.
 */
public abstract class TableOwnerImpl implements TableOwner {

	private int maxRows;
	private int rows;
	private int columns;

	public void onProgress( TableRequester requester, int row, int column ) {
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows( int maxRows ) {
		this.maxRows = maxRows;
	}

	public void setRows( int rows ) {
		this.rows = rows;
	}

	public void setColumns( int columns ) {
		this.columns = columns;
	}

	public int getColumns() {
		return columns;
	}
}
