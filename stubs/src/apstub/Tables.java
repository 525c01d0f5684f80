// Part of the stand-in for the Access Point (AP) device: its configuration tables.
package apstub;

import com.tellanix.api.table.TableDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The AP's tables, kept in memory: 0 the schema (row = table id), 1 the
 * system row, 2 dots, 3 dot pairs, 4 170 cards. Cells are byte arrays of
 * the column's size, numbers big-endian. SETs on tables 2 and 3 go to a
 * staged copy that the row-count SET and APPLY commit; SETs on the system
 * row take effect at once (the discover-mode toggle is never applied);
 * the card table is the AP's own (read-only to clients). save() copies
 * the tables to "flash", reboot() reloads them from there.
 */
public class Tables {

	public static final int STATUS_OK = 0, STATUS_FAILED = 1;
	public static final int CODE_FAILED = 0, CODE_OK = 1, CODE_FIELD = 2, CODE_OVERFLOW = 3, CODE_PERM = 11;

	/** rows each table can hold */
	public static final int[] MAX_ROWS = { 5, 1, 256, 64, 64 };

	/** the answer to one table request */
	public static class Result {
		public final int status, code;
		/** the value of a GET */
		public final byte[] value;

		Result(int status, int code, byte[] value) {
			this.status = status;
			this.code = code;
			this.value = value;
		}
	}

	/** told when a table changed on the AP's side, to send SnnTableModifiedMSG */
	public interface Listener {
		void tableModified(int table);
	}

	private final AccessPoint ap;
	/** live rows of tables 1..4 (index 0 unused) */
	private List<List<byte[][]>> live = new ArrayList<List<byte[][]>>();
	private List<List<byte[][]>> flash;
	private final List<byte[][]>[] staged;
	private final int[] stagedCount = new int[5];
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Timer timer = new Timer("apstub tables", true);

	@SuppressWarnings("unchecked")
	Tables(AccessPoint ap) {
		this.ap = ap;
		Radio radio = ap.radio;
		staged = new List[5];
		for (int t = 0; t <= 4; t++)
			live.add(new ArrayList<byte[][]>());
		live.get(1).add(systemRow());
		for (int i = 0; i < radio.dots.size(); i++) {
			SimDot d = radio.dots.get(i);
			byte[][] row = newRow(2);
			row[0] = num(1, 2);
			row[1] = num(d.id, 2);
			long id64 = 0x123456FF00000000L | (d.id & 0xFFFFL) | d.factoryId;
			row[2] = num(id64, 8);
			row[3] = num(i, 2);
			if (i == 0)
				row[4] = new byte[] { 0x00, 0x04 }; // shelf 0, slot 1, channel 1
			row[5] = text("lane " + (1 + i / 2), 16);
			row[6] = num(i % 2, 2);
			row[8] = text("dot " + Integer.toHexString(d.id), 32);
			live.get(2).add(row);
		}
		if (radio.dots.size() >= 2) {
			byte[][] pair = newRow(3);
			pair[0] = num(1, 2);
			pair[1] = num(radio.dots.get(0).id, 2);
			pair[2] = num(radio.dots.get(1).id, 2);
			pair[3] = num(20, 2);
			live.get(3).add(pair);
		}
		int[][] cards = { { 0x01, 0x02, 0x05 }, { 0x02, 0x02, 0x05 }, { 0x11, 0x01, 0x09 } }; // addr, major, minor
		for (int[] c : cards) {
			byte[][] row = newRow(4);
			row[0] = new byte[] { 0x03 };
			row[1] = new byte[] { (byte) c[0] };
			row[3] = new byte[] { (byte) 0xC0 }; // enabled, presence
			row[4] = new byte[] { (byte) 0xC0 };
			row[5] = new byte[] { (byte) 0x80 }; // enabled, pulse
			row[7] = new byte[] { (byte) c[1] };
			row[8] = new byte[] { (byte) c[2] };
			live.get(4).add(row);
		}
		flash = copy(live);
	}

	private byte[][] systemRow() {
		byte[][] row = newRow(1);
		row[0] = num(11, 1); // rf channel index 0..15
		row[1] = num(1, 1);
		row[2] = new byte[] { 0x07 }; // always 3, expect ack
		row[3] = new byte[] { 0x21, 0x35, 0x32, 0x22, 0x12, 0x00 }; // interval 4, watchdog 2, thresholds
		row[4] = num(1, 2);
		row[5] = num(ap.id, 8);
		row[6] = num(3, 2);
		row[7] = num(ap.version, 2);
		row[10] = num(7, 1);
		row[11] = num(3, 1);
		row[13] = text(ap.hostname, 32);
		row[16] = new byte[] { (byte) 0xFF, 0 }; // colour code off
		return row;
	}

	// ------------------------------------------------------------------ the protocol

	/** one SnnTableOpREQ: op 0 GET, 1 SET, 2 REVERT, 3 APPLY */
	public synchronized Result op(int table, int op, int row, int col, byte[] data) {
		if (table < 0 || table > 4)
			return fail(CODE_FIELD);
		if (op == 0)
			return getCell(table, row, col);
		if (op == 1)
			return table == 0 ? setMeta(row, col, data) : setCell(table, row, col, data);
		if (op == 2 || op == 3) {
			int target = table == 0 ? row : table;
			if (target < 1 || target > 4)
				return fail(CODE_FIELD);
			if (target == 4)
				return fail(CODE_PERM);
			if (op == 3)
				commit(target);
			staged[target] = null;
			return ok(null);
		}
		return fail(CODE_FIELD);
	}

	private Result getCell(int table, int row, int col) {
		if (table == 0) {
			if (row > 4 || col > 7)
				return fail(CODE_FIELD);
			return ok(meta(row, col));
		}
		if (col >= columns(table).length)
			return fail(CODE_FIELD);
		if (row >= live.get(table).size())
			return fail(CODE_OVERFLOW);
		return ok(live.get(table).get(row)[col].clone());
	}

	private Result setMeta(int table, int col, byte[] data) {
		if (col != 3 || table < 1 || table > 4)
			return fail(CODE_PERM);
		if (table == 4)
			return fail(CODE_PERM);
		if (data.length < 1 || data.length > 8)
			return fail(CODE_FIELD);
		long n = number(data);
		if (n < 0 || n > MAX_ROWS[table])
			return fail(CODE_OVERFLOW);
		if (table == 1) // the system table always has its one row
			return n == 1 ? ok(null) : fail(CODE_OVERFLOW);
		stage(table);
		stagedCount[table] = (int) n;
		return ok(null);
	}

	private Result setCell(int table, int row, int col, byte[] data) {
		if (table == 4)
			return fail(CODE_PERM);
		TableDescriptor[] cols = columns(table);
		if (col >= cols.length)
			return fail(CODE_FIELD);
		if (row >= MAX_ROWS[table])
			return fail(CODE_OVERFLOW);
		int size = cols[col].getSize();
		if (data.length < 1 || data.length > size) // a shorter value fills the field from the left
			return fail(CODE_FIELD);
		byte[] cell = new byte[size];
		System.arraycopy(data, 0, cell, 0, data.length);
		if (table == 1) {
			if (col == 5 || col == 6 || col == 7) // id and versions are the AP's own
				return fail(CODE_PERM);
			if ((col == 0 && (cell[0] & 0xFF) > 15) || (col == 10 && (cell[0] & 0xFF) > 7))
				return fail(CODE_FIELD);
			live.get(1).get(0)[col] = cell;
			return ok(null);
		}
		List<byte[][]> rows = stage(table);
		while (rows.size() <= row)
			rows.add(newRow(table));
		rows.get(row)[col] = cell;
		if (stagedCount[table] < rows.size())
			stagedCount[table] = rows.size();
		return ok(null);
	}

	private List<byte[][]> stage(int table) {
		if (staged[table] == null) {
			staged[table] = copyRows(live.get(table));
			stagedCount[table] = staged[table].size();
		}
		return staged[table];
	}

	private void commit(int table) {
		List<byte[][]> rows = staged[table];
		if (rows == null || table == 1)
			return;
		while (rows.size() < stagedCount[table])
			rows.add(newRow(table));
		live.set(table, new ArrayList<byte[][]>(rows.subList(0, stagedCount[table])));
	}

	/** a schema cell: row = table id */
	private byte[] meta(int table, int col) {
		TableDescriptor[] cols = columns(table);
		int rowLength = 0;
		for (TableDescriptor d : cols)
			rowLength += d.getSize();
		int nRows = table == 0 ? 5 : live.get(table).size();
		long sum = 0;
		if (table > 0)
			for (byte[][] r : live.get(table))
				for (byte[] c : r)
					for (byte b : c)
						sum += b & 0xFF;
		switch (col) {
		case 0: return num(rowLength, 2);
		case 1: return num(table, 2);
		case 2: return num(table == 0 ? 8 : cols.length, 2);
		case 3: return num(nRows, 2);
		case 4: return num(sum & 0xFFFF, 2);
		case 5: return num(table == 0 ? 0 : nRows * rowLength, 2);
		case 6:
			byte[] lens = new byte[32];
			for (int i = 0; i < cols.length && i < 32; i++)
				lens[i] = (byte) cols[i].getSize();
			return lens;
		default: return num(MAX_ROWS[table], 2);
		}
	}

	// ------------------------------------------------------------------ for the rest of the stand-in

	/** the RF channel index (system column 0) */
	public synchronized int getRfChannel() {
		return live.get(1).get(0)[0][0] & 0xFF;
	}

	/** system column 2: 0x04 expect acks, 0x40 discover mode */
	public synchronized int getSnpFlags() {
		return live.get(1).get(0)[2][0] & 0xFF;
	}

	public boolean isDiscoverMode() {
		return (getSnpFlags() & 0x40) != 0;
	}

	/** system column 3, the six parameter bytes the sync frames carry */
	public synchronized byte[] getParameters() {
		return live.get(1).get(0)[3].clone();
	}

	public synchronized int rows(int table) {
		return live.get(table).size();
	}

	/** a copy of one live cell */
	public synchronized byte[] get(int table, int row, int col) {
		return live.get(table).get(row)[col].clone();
	}

	/** a change made by the AP itself (not a client): rows are added as needed */
	public synchronized void set(int table, int row, int col, byte[] value) {
		List<byte[][]> rows = live.get(table);
		while (rows.size() <= row)
			rows.add(newRow(table));
		byte[] cell = new byte[columns(table)[col].getSize()];
		System.arraycopy(value, 0, cell, 0, Math.min(value.length, cell.length));
		rows.get(row)[col] = cell;
	}

	public synchronized void addListener(Listener l) {
		listeners.add(l);
	}

	public synchronized void removeListener(Listener l) {
		listeners.remove(l);
	}

	/** tells the listeners (SnnTableModifiedMSG) after delayMs */
	public void modified(final int table, long delayMs) {
		timer.schedule(new TimerTask() {
			public void run() {
				List<Listener> copy;
				synchronized (Tables.this) {
					copy = new ArrayList<Listener>(listeners);
				}
				for (Listener l : copy)
					l.tableModified(table);
			}
		}, Math.max(0, delayMs));
	}

	/** SnnSaveREQ: the tables to flash */
	public synchronized void save() {
		flash = copy(live);
	}

	/** true when the tables equal what is in flash */
	public synchronized boolean saved() {
		for (int t = 1; t <= 4; t++) {
			if (flash.get(t).size() != live.get(t).size())
				return false;
			for (int r = 0; r < live.get(t).size(); r++)
				for (int c = 0; c < live.get(t).get(r).length; c++)
					if (!Arrays.equals(flash.get(t).get(r)[c], live.get(t).get(r)[c]))
						return false;
		}
		return true;
	}

	/** SnnRebootREQ: what was not saved is lost */
	public synchronized void reboot() {
		live = copy(flash);
		for (int t = 0; t <= 4; t++)
			staged[t] = null;
	}

	// ------------------------------------------------------------------ helpers

	static TableDescriptor[] columns(int table) {
		return TableDescriptor.find(table);
	}

	/** a row of the descriptors' defaults (zeros where there is none) */
	static byte[][] newRow(int table) {
		TableDescriptor[] cols = columns(table);
		byte[][] row = new byte[cols.length][];
		for (int i = 0; i < cols.length; i++) {
			Object v = cols[i].getDefaultValue();
			if (v instanceof byte[])
				row[i] = ((byte[]) v).clone();
			else if (v instanceof Number)
				row[i] = num(((Number) v).longValue(), cols[i].getSize());
			else
				row[i] = new byte[cols[i].getSize()];
		}
		return row;
	}

	private static List<List<byte[][]>> copy(List<List<byte[][]>> tables) {
		List<List<byte[][]>> ret = new ArrayList<List<byte[][]>>();
		for (List<byte[][]> rows : tables)
			ret.add(copyRows(rows));
		return ret;
	}

	private static List<byte[][]> copyRows(List<byte[][]> rows) {
		List<byte[][]> c = new ArrayList<byte[][]>();
		for (byte[][] r : rows) {
			byte[][] cr = new byte[r.length][];
			for (int i = 0; i < r.length; i++)
				cr[i] = r[i].clone();
			c.add(cr);
		}
		return c;
	}

	/** big-endian, size bytes */
	public static byte[] num(long v, int size) {
		byte[] b = new byte[size];
		for (int i = size - 1; i >= 0; i--, v >>= 8)
			b[i] = (byte) v;
		return b;
	}

	/** big-endian, signed like the GUI reads it */
	public static long number(byte[] b) {
		long v = b.length > 0 && b[0] < 0 ? -1 : 0;
		for (byte x : b)
			v = (v << 8) | (x & 0xFF);
		return v;
	}

	static byte[] text(String s, int size) {
		byte[] b = new byte[size];
		byte[] t = s.getBytes();
		System.arraycopy(t, 0, b, 0, Math.min(t.length, size - 1));
		return b;
	}

	private static Result ok(byte[] value) {
		return new Result(STATUS_OK, CODE_OK, value);
	}

	private static Result fail(int code) {
		return new Result(STATUS_FAILED, code, null);
	}
}
