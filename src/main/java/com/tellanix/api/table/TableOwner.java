package com.tellanix.api.table;

import java.util.ArrayList;

/**
 * Receives a fetched table: sizes first, then progress calls, then the store. The store is a list
 * of rows, each a list of cells in descriptor order.
 */
public interface TableOwner {
	/**
	 * exposes the table as a ui does with the model
	 */

	public ArrayList<ArrayList> getStore();
	public void setStore( ArrayList<ArrayList> store );
	
	/**
	 * called when the work on this table is finished.
	 */
	public void onSuccess( TableRequester requester );
	/**
	 * called if there was an issue.
	 * @param requester
	 */
	public void onFailure( TableRequester requester );
	
	/**
	 * called before the replies for each row are read.
	 * @param requester
	 * @param row
	 */
	public void onProgress( TableRequester requester, int row );
	/**
	 * called before each field is sent.
	 * @param requester
	 * @param row
	 * @param column
	 */
	public void onProgress( TableRequester requester, int row, int column );
	/**
	 * called by the requester
	 */
	public int getMaxRows();
	public void setMaxRows( int maxRows );
	public void setRows( int rows );
	public void setColumns( int columns );
	public int getColumns();
}
