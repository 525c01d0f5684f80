/*
 * Describes each column of the device tables and keeps a static lookup of these descriptions per
 * table. Each description holds a name, a localized display name, a type letter, a display format,
 * a byte size, a column index and an optional default value. The static DESCRIPTORS array is
 * indexed first by table id and then by position, and main checks that each descriptor's
 * columnIndex equals its position. TableFetcher walks a descriptor array to size each GET
 * request's data buffer and to choose how each reply becomes a cell value. Lookups return the
 * shared arrays and instances.
 */
package com.tellanix.api.table;

import com.tellanix.util.Messages;

public class TableDescriptor {
	/**
	 * stores column type, name, size etc to allow generic
	 * construction of reader/writer.
	 */
	private String name;
	/**
	 * Besides the letters listed, the tables also use 'v' and 'h'. TableFetcher turns 's' into a
	 * String, 'd' into a Long, 'b' into the reply's boolean, 'v' and 'h' into an Integer, and
	 * keeps the raw reply bytes for any other letter, such as 'x'.
	 */
	private char type; // 's' is string, 'd' is number, 'x' is hex, 'b' is boolean
	/**
	 * Number of data bytes. TableFetcher allocates a request buffer of this length and only logs
	 * when a non-string reply has a different length.
	 */
	private int size;
	/**
	 * Kept for display code; the fetch path reads type, not this pattern.
	 */
	private String format;
	/**
	 * Column id sent in requests; it is -1 for descriptors built with the public constructors that
	 * take no column.
	 */
	private int columnIndex;
	/**
	 * Null unless the seven-argument constructor is given a value. Depending on the column it
	 * holds an Integer, a String or a byte array.
	 */
	private Object defaultVal;
	private String displayName;
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * returns the table descriptor that describes the specific table & column
	 *
	 */
	public static TableDescriptor find(int tableId, int columnId) throws IllegalArgumentException {
		// Indexes by array position rather than by searching columnIndex, so the result is right
		// only while positions and column indexes agree. For example, find(2, 5) returns the entry
		// at position 5 of the dot table. A negative or too-large column id throws
		// IllegalArgumentException with that id appended to a localized message.
		if (tableId>=0 && tableId < DESCRIPTORS.length) {
			TableDescriptor[] columns = DESCRIPTORS[tableId];
			if (columnId>=0 && columnId < columns.length) {
				return columns[columnId];
			} else {
				throw new IllegalArgumentException(Messages.getString("TableDescriptor.1") + columnId); //$NON-NLS-1$
			}
		} else {
			throw new IllegalArgumentException(Messages.getString("TableDescriptor.0") + tableId); //$NON-NLS-1$
		}
	}
	/**
	 * returns descriptors for a specific table
	 */
	public static TableDescriptor[] find(int tableId) throws IllegalArgumentException {
		// Returns the shared array itself, so writing into it changes the lookup for every caller.
		// Any id outside 0 to 4 throws IllegalArgumentException.
		if (tableId>=0 && tableId < DESCRIPTORS.length) {
			return DESCRIPTORS[tableId];
		} else {
			throw new IllegalArgumentException(Messages.getString("TableDescriptor.2") + tableId); //$NON-NLS-1$
		}
	}
	
	/**
	 * Built once at class initialization, which is when every display name is looked up from
	 * Messages. The outer order must follow the TABLE_ID values in TableConstants (schema 0,
	 * system 1, dot 2, dot pair 3, card 4). The inner order must follow each column's index,
	 * because find indexes by position.
	 */
	private static TableDescriptor[][] DESCRIPTORS = {
	new TableDescriptor[] {
		new TableDescriptor( "length",							Messages.getString("TableDescriptor.3"),		'd', "%d", 2, 0), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "id",								Messages.getString("TableDescriptor.4"),		'd', "%d", 2, 1), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "nColumns",						Messages.getString("TableDescriptor.5"),	'd', "%d", 2, 2), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "nRows",							Messages.getString("TableDescriptor.6"),			'd', "%d", 2, 3), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "checksum",						Messages.getString("TableDescriptor.7"),		'd', "%d", 2, 4), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "checksumLength",					Messages.getString("TableDescriptor.8"),	'd', "%d", 2, 5), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "columnLengths",					Messages.getString("TableDescriptor.9"),		'x', "%x", TableConstants.MAX_DATA_SIZE, 6), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "maxRows",						Messages.getString("TableDescriptor.63"),		'd', "%d", 2, 7), //$NON-NLS-1$ //$NON-NLS-2$
   },
	new TableDescriptor[] {
		new TableDescriptor( "rfChannel",						Messages.getString("TableDescriptor.10"),				'd', "%x", 1, 0 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "masterMode",						Messages.getString("TableDescriptor.11"),			'b', "%d", 1, 1 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "snpFlags",						Messages.getString("TableDescriptor.12"),				'x', "%x", 1, 2 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "parameters",						Messages.getString("TableDescriptor.13"),				'x', "%x", 6, 3 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "applications",					Messages.getString("TableDescriptor.14"),			'd', "%x", 2, 4 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "id",								Messages.getString("TableDescriptor.15"),				'x', "%02x", 8, 5 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "hwVersion",						Messages.getString("TableDescriptor.16"),				'x', "%02x", 2, 6 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "version",							Messages.getString("TableDescriptor.17"),				'x', "%02x", 2, 7 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "testFlags",						Messages.getString("TableDescriptor.18"),				'x', "%x", 1, 8 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "extraLatency",					Messages.getString("TableDescriptor.19"),				'd', "%d", 1, 9 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "radioPower",						Messages.getString("TableDescriptor.20"),				'd', "%d", 1, 10 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "radioPeak",						Messages.getString("TableDescriptor.21"),				'd', "%d", 1, 11 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "radioGain",						Messages.getString("TableDescriptor.22"),				'd', "%d", 1, 12 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "radioId",							Messages.getString("TableDescriptor.23"),				's', "%s", 32, 13 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "ccFixedLatency",					Messages.getString("TableDescriptor.24"),			'd', "%d", 2, 14), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "cardGlobalFlags",					Messages.getString("TableDescriptor.25"),			'd', "%d", 2, 15), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "colorCode",							Messages.getString("TableDescriptor.53"),				'x', "%02x", 2, 16 ), //$NON-NLS-1$ //$NON-NLS-2$
   },
	new TableDescriptor[] {
		new TableDescriptor( "Enabled",					Messages.getString("TableDescriptor.26"),		'b', "%02x", 2, 0 ),	 //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Dot Id 16",				Messages.getString("TableDescriptor.27"),		'x', "%02x", 2, 1 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Dot Id 64",				Messages.getString("TableDescriptor.28"),		'x', "%02x", 8, 2 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Time Slot",				Messages.getString("TableDescriptor.29"),		'd', "%02d",  2, 3 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Address 170",				Messages.getString("TableDescriptor.30"),		'x', "%02d",  2, 4, new byte[] {(byte)0xff, 0} ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Lane",					Messages.getString("TableDescriptor.31"),		's', "%s", 16, 5 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Position",				Messages.getString("TableDescriptor.32"),		'v', "%d",  2, 6 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "CC Extension",			Messages.getString("TableDescriptor.33"),		'd', "%d",  2, 7, Integer.valueOf(0) ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Description",				Messages.getString("TableDescriptor.54"),		's', "%s", 32, 8, "" ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Address 170 2",			Messages.getString("TableDescriptor.55"),		'x', "%02d",  2, 9, new byte[] {(byte)0xff, 0} ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Address 170 3",			Messages.getString("TableDescriptor.56"),		'x', "%02d",  2, 10, new byte[] {(byte)0xff, 0} ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Address 170 4",			Messages.getString("TableDescriptor.57"),		'x', "%02d",  2, 11, new byte[] {(byte)0xff, 0} ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "CC Delay",				Messages.getString("TableDescriptor.58"),		'd', "%d",  2, 12, Integer.valueOf(0) ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Horizontal Position",		Messages.getString("TableDescriptor.59"),		'h', "%d", 2, 13, Integer.valueOf(32767) ), //$NON-NLS-1$ //$NON-NLS-2$
	},
	new TableDescriptor[] {
		new TableDescriptor( "Enabled",					Messages.getString("TableDescriptor.35"),		'b', "%02x", 2, 0 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Leading Dot Id",			Messages.getString("TableDescriptor.36"),		'x', "%02x", 2, 1 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Trailing Dot Id",			Messages.getString("TableDescriptor.37"),		'x', "%02x", 2, 2 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Separation",				Messages.getString("TableDescriptor.38"),		'd', "%02d",  2, 3 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Count Lane",				Messages.getString("TableDescriptor.39"),		'd', "%02d",  2, 4 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Length Correction",				Messages.getString("TableDescriptor.62"),		'd', "%02d",  2, 5 ), //$NON-NLS-1$ //$NON-NLS-2$
   },
	new TableDescriptor[] {
		new TableDescriptor( "Card Options",			Messages.getString("TableDescriptor.40"),		'x', "%02x", 1, 0 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Card Address",			Messages.getString("TableDescriptor.41"),		'x', "%02x", 1, 1 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Packets Lost",			Messages.getString("TableDescriptor.42"),		'x', "%02x", 1, 2 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 1 Settings",			Messages.getString("TableDescriptor.43"),		'x', "%02x", 1, 3 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 2 Settings",			Messages.getString("TableDescriptor.44"),		'x', "%02x", 1, 4 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 3 Settings",			Messages.getString("TableDescriptor.45"),		'x', "%02x", 1, 5 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 4 Settings",			Messages.getString("TableDescriptor.46"),		'x', "%02x", 1, 6 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Major Version",			Messages.getString("TableDescriptor.47"),		'x', "%02x", 1, 7 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Minor Version",			Messages.getString("TableDescriptor.48"),		'x', "%02x", 1, 8 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 1 Extra Settings",			Messages.getString("TableDescriptor.49"),		'x', "%02x", 1, 9 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 2 Extra Settings",			Messages.getString("TableDescriptor.50"),		'x', "%02x", 1, 10 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 3 Extra Settings",			Messages.getString("TableDescriptor.51"),		'x', "%02x", 1, 11 ), //$NON-NLS-1$ //$NON-NLS-2$
		new TableDescriptor( "Ch 4 Extra Settings",			Messages.getString("TableDescriptor.52"),				'x', "%02x", 1, 12 ), //$NON-NLS-1$ //$NON-NLS-2$
	}
	};
	
	/**
	 * Used only by the static tables; it passes a null default value.
	 */
	private TableDescriptor( String name, String displayName, char type, String format, int size, int column ) {
		this(name, displayName, type, format, size, column, null);
	}
		
	
	/**
	 * Builds a descriptor outside the static tables with columnIndex -1. When reading replies,
	 * TableFetcher stores a null cell for such a descriptor.
	 */
	public TableDescriptor(String name, String displayName, char type, String format, int size) {
		this(name, displayName, type, format, size, -1, null);
	}
	/**
	 * Same as the five-argument form, with the name reused as the display name.
	 */
	public TableDescriptor(String name, char type, String format, int size) {
		this(name, name, type, format, size, -1, null);
	}
	/**
	 * Stores the arguments unchanged; size, type and column are not checked.
	 */
	public TableDescriptor(String name, String displayName, char type, String format, int size, int column, Object defaultVal) {
		this.displayName = displayName;
		this.name = name;
		this.type = type;
		this.size = size;
		this.format = format;
		this.columnIndex = column;
		this.defaultVal = defaultVal;
	}
	public char getType() {
		return this.type;
	}
	public String getName() {
		return this.name;
	}
	public int getSize() {
		return this.size;
	}
	public String getFormat() {
		return this.format;
	}
	
	public int getColumnIndex() {
		return this.columnIndex;
	}
	
	public Object getDefaultValue() {
		return this.defaultVal;
	}
	
	/**
	 * Consistency check run by hand. It walks every descriptor set and prints to standard error
	 * each entry whose columnIndex differs from its position, since such an entry would make find
	 * return the wrong column. If all entries agree, only the header line is printed.
	 */
	public static void main(String[] args)
	{
		System.out.println( "testing column index" );
		// The outer index t is the table id, and the inner index c is the position that find uses.
		for( int t=0; t<TableDescriptor.DESCRIPTORS.length; t++ )
		{
			TableDescriptor[] set = TableDescriptor.DESCRIPTORS[t];
			for( int c=0; c<set.length; c++ )
			{
				TableDescriptor tcol = set[c];
				if( tcol.getColumnIndex() != c )
					System.err.println("invalid index: table " +t+" descriptor " + c);
			}
		}
	}
}
