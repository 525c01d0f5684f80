// Part of the stand-in for the Access Point (AP) device: the serial line.
package apstub;

import com.tellanix.api.table.TableDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The device side of the serial line, on a tty (one end of a socat pty
 * pair where there is no port). Text lines, two hex digits a byte; lines
 * end with \n or \r, a "&gt; " prompt before one is skipped.
 * <ul>
 * <li>"p" table op col row len data: a table request (column before row).
 * A GET is answered "@" table op col row len value (no value when the
 * cell is not there), then "^p" code; other ops "^p" code. Codes: 01 ok, 00
 * failed, 02 bad field, 03 overflow, 0b not allowed.</li>
 * <li>"d": the tables are saved; "^d01".</li>
 * </ul>
 * Numbers of 'd' columns of 2, 4 or 8 bytes travel little-endian on the
 * line, both ways; the tables keep them big-endian. Other lines are not
 * answered. Answers leave no faster than the line's speed allows.
 */
public class SerialLine {

	private final AccessPoint ap;
	private RandomAccessFile tty;
	private volatile boolean on;
	/** how often the AP was told to save over this line */
	public volatile int saves;

	public SerialLine(AccessPoint ap) {
		this.ap = ap;
	}

	public void start() throws IOException {
		// raw 8-bit, no echo; reads return after 0.2 s without data so stop() is seen
		try {
			new ProcessBuilder("stty", "-F", ap.tty, String.valueOf(ap.speed), "raw", "-echo", "min", "0", "time", "2")
					.inheritIO().start().waitFor();
		} catch (Exception e) {
			System.err.println("apstub serial: stty failed, " + e);
		}
		tty = new RandomAccessFile(ap.tty, "rw");
		on = true;
		Thread t = new Thread("apstub serial " + ap.tty) {
			public void run() {
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				try {
					while (on) {
						int n = tty.read(buf);
						for (int i = 0; i < n; i++) {
							if (buf[i] == '\n' || buf[i] == '\r') {
								handle(line.toString("US-ASCII").trim());
								line.reset();
							} else {
								line.write(buf[i]);
							}
						}
					}
				} catch (IOException e) {
					if (on)
						System.err.println("apstub serial: " + e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		on = false;
		try {
			if (tty != null)
				tty.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	void handle(String line) throws IOException {
		if (line.startsWith(">"))
			line = line.substring(1).trim();
		if (line.length() == 0)
			return;
		if (SnpServer.TRACE)
			System.err.println("apstub serial <- " + line);
		char cmd = Character.toLowerCase(line.charAt(0));
		if (cmd == 'd') {
			ap.tables.save();
			saves++;
			send("^d01");
		} else if (cmd == 'p') {
			byte[] b = hex(line.substring(1));
			if (b == null || b.length < 5 || b.length != 5 + (b[4] & 0xFF)) {
				send(String.format("^p%02x", Tables.CODE_FIELD));
				return;
			}
			int table = b[0] & 0xFF, op = b[1] & 0xFF, col = b[2] & 0xFF, row = b[3] & 0xFF;
			byte[] data = swapped(table, col, Arrays.copyOfRange(b, 5, b.length));
			Tables.Result r = ap.tables.op(table, op, row, col, data);
			if (op == 0) {
				byte[] value = r.value == null ? new byte[0] : swapped(table, col, r.value);
				StringBuilder s = new StringBuilder(String.format("@%02x%02x%02x%02x%02x", table, op, col, row, value.length));
				for (byte x : value)
					s.append(String.format("%02x", x));
				send(s.toString());
			}
			send(String.format("^p%02x", r.code));
		}
	}

	/** a 'd' number of 2, 4 or 8 bytes in the other byte order; anything else as it is */
	static byte[] swapped(int table, int col, byte[] v) {
		char type;
		try {
			type = TableDescriptor.find(table, col).getType();
		} catch (IllegalArgumentException e) {
			type = table == 0 ? 'd' : 'x'; // schema column 7, the row limit, is a number too
		}
		if (type != 'd' || (v.length != 2 && v.length != 4 && v.length != 8))
			return v;
		byte[] s = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			s[i] = v[v.length - 1 - i];
		return s;
	}

	/** two hex digits a byte, or null */
	static byte[] hex(String s) {
		if (s.length() % 2 != 0)
			return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			b[i] = (byte) (hi << 4 | lo);
		}
		return b;
	}

	/** one line out, then as long as the line needs to carry it (10 bits a byte) */
	synchronized void send(String line) throws IOException {
		if (SnpServer.TRACE)
			System.err.println("apstub serial -> " + line);
		byte[] b = (line + "\n").getBytes("US-ASCII");
		tty.write(b);
		long nanos = b.length * 10L * 1000000000L / ap.speed;
		try {
			Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
