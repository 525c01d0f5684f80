/*
 * A table operation request whose constructor fixes the operation to SET; the message type comes
 * from SnnTableOpREQ's no-argument constructor, called implicitly. toString builds a log line from
 * the localized table name chosen by table id, the row id, the column's display name from
 * TableDescriptor, and the payload in hex.
 */
package com.tellanix.api.msg.snn;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

public class SnnTableSetREQ extends SnnTableOpREQ implements SnnLoggableMSG {
	
	// table names
	private static final String[] NAMES = new String[] {
		Messages.getString("SnnTableSetREQ.0"), //$NON-NLS-1$
		Messages.getString("SnnTableSetREQ.1"), //$NON-NLS-1$
		Messages.getString("SnnTableSetREQ.2"),  //$NON-NLS-1$
		Messages.getString("SnnTableSetREQ.3"),  //$NON-NLS-1$
		Messages.getString("SnnTableSetREQ.4")  //$NON-NLS-1$
	};
	
	
	public SnnTableSetREQ() {
		setOperation(TableConstants.Operation.SET);
	}

    @Override
    public String toString() {
    	TableDescriptor[] td = TableDescriptor.find(getTableId());
		
    	String fmt = "setting {0}:{1}:{2}"; //$NON-NLS-1$
    	// NAMES is indexed by table id and td by column id, so the table id must be 0 to 4 and the
    	// column id must fall inside that table's descriptors, or this line throws
    	// ArrayIndexOutOfBoundsException.
    	String ret = MessageFormat.format(fmt, NAMES[getTableId()], getRowId(), td[getColumnId()].getDisplayName());
    	
    	byte[] data = getData();
    	
    	// create a string of the data
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintWriter pw = new PrintWriter(baos);
    	
	    if (data != null) {			
	    	pw.print(": 0x"); //$NON-NLS-1$
	    	for (int i = 0; i < data.length; i++) {
	    		// A byte given to %02x prints as two unsigned hex digits, so {0x0A,(byte)0xFF}
	    		// appends ": 0xaff" as ": 0x0aff".
	    		pw.printf("%02x", data[i]);	    			
	    	}
	    }

	    // PrintWriter buffers, so it must be flushed before baos holds the text.
	    pw.flush();
	    
	    return ret + baos.toString();
    }

}
