/*
 * Reads a whole device table over an SnpConnection with GET table operations and hands the result
 * to a TableOwner. First, request queries the schema table, with the target table id as the row,
 * for the maximum row count, the column count and the row count. It then sends one request per row
 * and descriptor without waiting. Afterwards it reads the replies in the same order and turns each
 * one into a cell according to its descriptor's type. The owner may be null; otherwise it gets
 * counts and progress along the way and the finished list of rows at the end.
 */
package com.tellanix.api.table;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.util.Messages;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableFetcher extends TableRequester {
	private static final Log log = LogFactory.getLog( TableFetcher.class );

	public TableFetcher( TableOwner owner, SnpConnection connection, int tableId ) {
		super( owner, connection, tableId );
	}
	public TableFetcher( TableOwner owner, SnpConnection connection, int tableId, TableDescriptor[] descriptors ) {
		super( owner, connection, tableId, descriptors );
	}
	/**
	 * fetches an entire table
	 * <p> is synchronous.
	 */
	@Override
	public boolean request() throws IOException {
		// One request object is reused and changed for every message, so each step must reset any
		// field the previous step left behind.
		SnnTableOpREQ req = new SnnTableOpREQ();
		boolean status = true;
		TableOwner o = this.owner;
		req.setTableId( TableConstants.SchemaTable.TABLE_ID );
		req.setOperation( TableConstants.Operation.GET );
		req.setColumnId( TableConstants.SchemaTable.COL_MAXROWS );
		req.setRowId( this.tableId );
		req.setData( new byte[ 8 ] );
		send( req );
		// The column count given to the owner is the descriptor count, not the device's column
		// count.
		if( o != null )
			o.setColumns( descriptors.length );
		// a reply code of 0 means success
		if( waitForReply( req ) == 0 ) {
			SnnTableOpMSG msg = getNextTableOpMsg( req );
			if( msg == null ) {
				log.error( "no table op msg returned after a get request" );
				return false;
			}
			int values = (int)msg.getAsNumber();
			log.debug("table " + this.tableId + Messages.getString("TableFetcher.0") + //$NON-NLS-1$ //$NON-NLS-2$
						values + Messages.getString("TableFetcher.1")); //$NON-NLS-1$
			if( o != null )
				o.setMaxRows( values );
		}
		// now fetch the column count
		req.setTableId( TableConstants.SchemaTable.TABLE_ID );
		req.setOperation( TableConstants.Operation.GET );
		req.setColumnId( TableConstants.SchemaTable.COL_NCOLUMNS );
		req.setRowId( this.tableId );
		req.setData( new byte[ 8 ] );
		send( req );
		long cols = 1;
		if( waitForReply( req ) != 0 ) {
			log.error( "table " + this.tableId + Messages.getString("TableFetcher.2") + getErrorString() ); //$NON-NLS-1$
			return false;
		} else {
			SnnTableOpMSG msg = getNextTableOpMsg( req );
			if( msg == null ) {
				log.error( "no table op msg returned after a get request" );
				return false;
			}
			cols = msg.getAsNumber();
			log.debug("table " + this.tableId + Messages.getString("TableFetcher.3") + //$NON-NLS-1$ //$NON-NLS-2$
						cols + Messages.getString("TableFetcher.4")); //$NON-NLS-1$
		}
		// now fetch the number of rows
		req.setColumnId( TableConstants.SchemaTable.COL_NROWS );
		req.setData( new byte[ 8 ] );
		send( req );
		long rows = 1;
		if( waitForReply( req ) != 0 ) {
			log.error( "table " + this.tableId + Messages.getString("TableFetcher.5") + getErrorString() ); //$NON-NLS-1$
			return false;
		} else {
			SnnTableOpMSG msg = getNextTableOpMsg( req );
			if( msg == null ) {
				log.error( "no table op msg returned after a get request" );
				return false;
			}
			rows = msg.getAsNumber();
			log.debug("table " + this.tableId + Messages.getString("TableFetcher.6") + //$NON-NLS-1$ //$NON-NLS-2$
						rows + Messages.getString("TableFetcher.7")); //$NON-NLS-1$
			if( o != null )
				o.setRows( (int) rows );
		}
		// now request the table
		req.setTableId( this.tableId );
		// actual data store
		ArrayList<ArrayList> cache = new ArrayList<ArrayList>();
		// request all
		for( int i=0; i < rows; i++ ) {
			// This first pass only sends; replies are collected in the second pass. The row id
			// goes out cast to a byte.
			req.setRowId( (byte) i );
			// Only positions below descriptors.length do anything, so each row gets exactly one
			// cell per descriptor. For example, with 14 descriptors and cols = 10, the descriptors
			// with column indexes 10 to 13 send nothing and later get null cells.
			long limit = Math.max( descriptors.length, cols );
			for( int j=0;  j < limit; j++ ) {
				if( j < descriptors.length ) {
					TableDescriptor info = descriptors[j];
					byte[] data = new byte[ info.getSize() ];
					byte colId = (byte) info.getColumnIndex();
					req.setColumnId( colId );
					req.setData( data );
					if( colId < cols ) {
						log.debug( "sending request for" + Messages.getString("TableFetcher.8") +req.getTableId() + //$NON-NLS-1$ //$NON-NLS-2$
									" row " + req.getRowId() + Messages.getString("TableFetcher.9") +req.getColumnId() + //$NON-NLS-1$
									" size " +data.length ); //$NON-NLS-1$
						if( o != null )
							o.onProgress( this, i, j );
						send( req );
					}
				}
			}
		}
		// For each cell, this pass sets row and column on req again, in the same order as the
		// sends. That way the wait and the lookup refer to the cell requested in the first pass.
		for( int i=0; i < rows; i++ ) {
			req.setRowId( (byte) i );
			ArrayList rrow = new ArrayList();
			cache.add( rrow );
			if( o != null )
				o.onProgress( this, i );
			long limit = Math.max( descriptors.length, cols );
			for( int j=0; j < limit; j++ ) {
				if( j < descriptors.length ) {
					Object cell;
					TableDescriptor info = descriptors[j];
					byte[] data = new byte[ info.getSize() ];
					byte col = (byte) info.getColumnIndex();
					// Uses the same bound as the sending loop; a cell that was never requested is
					// stored as null without waiting.
					if( col >= 0 && col < cols ) {
						req.setColumnId( col );
						req.setData( data );
						SnnTableOpMSG msg;
						// Loops until a reply message arrives. A timeout re-sends the request and
						// waits again. A success status with no message waits again without
						// re-sending. Any other error ends the whole fetch with false, and
						// setStore is never called.
						while( true ) {
							if( waitForReply( req ) != 0 ) {
								int code = errorCode;
								log.error( "table " + this.tableId + Messages.getString("TableFetcher.10") + req.getRowId() + //$NON-NLS-1$
											"," + req.getColumnId() + Messages.getString("TableFetcher.11") + getErrorString() ); //$NON-NLS-1$ //$NON-NLS-2$
								if( code == Constants.SNN_STATUS_CODE_TIMEOUT ) {
									// retry.
									log.debug("re-sending request for" + Messages.getString("TableFetcher.12") +req.getTableId() + //$NON-NLS-1$ //$NON-NLS-2$
												" row " + req.getRowId() + Messages.getString("TableFetcher.13") +req.getColumnId() + //$NON-NLS-1$ 
												" size " +data.length ); //$NON-NLS-1$
									send( req );
									continue;
								}
								// we have to stop
								return false;
							}
							msg = getNextTableOpMsg( req );
							if( msg != null )
								break;
							log.error( "no table op msg returned; retrying" );
						}
						log.debug( "req table " +req.getTableId() + Messages.getString("TableFetcher.14") + //$NON-NLS-1$ 
										req.getRowId() + ", col " +req.getColumnId() + //$NON-NLS-1$ 
										", seq " + req.getHeader().getSeq() ); //$NON-NLS-1$
						log.debug( "msg table " +msg.getTableId() + Messages.getString("TableFetcher.15") + //$NON-NLS-1$ 
										msg.getRowId() + ", col " +msg.getColumnId() + //$NON-NLS-1$ 
										", seq " + msg.getHeader().getSeq() ); //$NON-NLS-1$
						char fmt = info.getType();
						// A length mismatch is only logged, and never for string columns.
						if( msg.getLength() != info.getSize() && fmt != 's' ) {
							log.debug("table " + this.tableId + Messages.getString("TableFetcher.16") + col + //$NON-NLS-1$ //$NON-NLS-2$
										" size different " + msg.getLength() + //$NON-NLS-1$ 
										Messages.getString("TableFetcher.17") + info.getSize() ); //$NON-NLS-1$
						}
						// The raw bytes are the fallback cell, kept for 'x' and for any letter not
						// matched below.
						cell = msg.getData();
						if( fmt == 's' ) {
							cell = msg.getAsString();
						} else if( fmt == 'd' ) {
							cell = Long.valueOf( msg.getAsNumber() );
						} else if( fmt == 'b' ) {
							cell = msg.getAsBoolean();
						} else if( fmt == 'v' ) {
							// 'v' and 'h' both narrow the numeric reply to an int, so values
							// beyond the int range wrap.
							Long tmp = msg.getAsNumber();
							int value = tmp.intValue();
							cell = Integer.valueOf( value );
						} else if( fmt == 'h' ) {
							Long tmp = msg.getAsNumber();
							int value = tmp.intValue();
							cell = Integer.valueOf( value );
						}
					} else {
						cell = null;
					}
					rrow.add( cell );
				}
			}
		}
		// With zero rows both loops are skipped, and an empty list is stored.
		if( o != null )
			o.setStore( cache );
		log.debug( "done fetching table " + this.tableId + Messages.getString("TableFetcher.18") ); //$NON-NLS-1$
		return status;
	}
	
}
