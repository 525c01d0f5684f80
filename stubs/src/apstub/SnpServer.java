// Part of the stand-in for the Access Point (AP) device: the TCP "SNP connection".
package apstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device side of the SNP connection on 127.0.0.1. Every message is
 * magic, type, total length (at most 127), then for SNC: version and 4
 * zero bytes; for SNN: target, source, seq, version, pad. The client's
 * SncConnectREQ is answered with SncConnectRSP before anything else; every
 * SNN answer echoes the request's seq. After SnnDataREQ the client gets
 * one SnnDataMSG per frame the radio hears, each second. Dot, set-id and
 * 170 commands go to the radio and the 170 master; a broadcast firmware
 * record is echoed at once as a data message.
 */
public class SnpServer implements Tables.Listener {

	static final int SNC = 0xCA, SNN = 0xFE;
	static final int DATA_MSG = 4, DATA_REQ = 10, DATA_RSP = 11, SAVE_REQ = 18, REBOOT_REQ = 20, GO_REQ = 22,
			ALIVE_REQ = 24, TABLE_REQ = 28, TABLE_RSP = 29, TABLE_MSG = 30, TABLE_MODIFIED = 31;
	static final int DOT_COMMAND_REQ = 12, SEND_REQ = 26, MASTER170_CH_MSG = 32, MASTER170_CARD_MSG = 34,
			SET_ID_REQ = 36, MASTER170 = 0xFC;

	/** -Dapstub.trace=true prints every message in and out (not the data stream) */
	static final boolean TRACE = Boolean.getBoolean("apstub.trace");

	private final AccessPoint ap;
	private ServerSocket server;
	private final List<Client> clients = new ArrayList<Client>();
	private volatile boolean on;
	private Thread ticker;
	private int clientIds;
	/** how often the AP was told to save, go and reboot */
	public volatile int saves, goes, reboots;

	public SnpServer(AccessPoint ap) {
		this.ap = ap;
	}

	public void start() throws IOException {
		server = new ServerSocket(ap.snpPort, 50, InetAddress.getByName("127.0.0.1"));
		on = true;
		ap.tables.addListener(this);
		Thread acceptor = new Thread("apstub snp accept") {
			public void run() {
				while (on) {
					try {
						Client c = new Client(server.accept());
						synchronized (clients) {
							clients.add(c);
						}
						c.start();
					} catch (IOException e) {
						if (on)
							System.err.println("apstub snp: " + e);
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		ticker = new Thread("apstub snp data") {
			public void run() {
				long second = 0;
				while (on) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					for (SnpFrame f : ap.radio.tick(++second))
						hear(f);
				}
			}
		};
		ticker.setDaemon(true);
		ticker.start();
	}

	public void stop() {
		on = false;
		ap.tables.removeListener(this);
		if (ticker != null)
			ticker.interrupt();
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closing anyway
		}
		closeClients();
	}

	/** the connected clients */
	public List<Client> clients() {
		synchronized (clients) {
			return new ArrayList<Client>(clients);
		}
	}

	/** closes every client connection (the AP reboots, or stops) */
	public void closeClients() {
		for (Client c : clients())
			c.close();
	}

	/** a frame the AP hears: an SnnDataMSG to every client that asked for data */
	public void hear(SnpFrame f) {
		for (Client c : clients())
			if (c.data)
				c.send(dataMsg(f, c.ownSeq()));
	}

	/** sends a message to every client */
	public void sendAll(byte[] msg) {
		for (Client c : clients())
			c.send(msg);
	}

	public void tableModified(int table) {
		for (Client c : clients())
			c.send(snn(TABLE_MODIFIED, c.ownSeq(), new byte[] { (byte) table }));
	}

	/** an SNN message from the AP: FE type len target(0) source(FF) seq version(1) pad, body */
	public static byte[] snn(int type, int seq, byte[] body) {
		byte[] m = new byte[8 + body.length];
		m[0] = (byte) SNN;
		m[1] = (byte) type;
		m[2] = (byte) m.length;
		m[3] = 0;
		m[4] = (byte) 0xFF;
		m[5] = (byte) seq;
		m[6] = 1;
		System.arraycopy(body, 0, m, 8, body.length);
		if (m.length > 127)
			throw new IllegalArgumentException("SNN message longer than 127 bytes");
		return m;
	}

	/** a status answer (Save/Go/Reboot/Alive/TableOp RSP...): status, code */
	public static byte[] status(int type, int seq, int status, int code) {
		return snn(type, seq, new byte[] { (byte) status, (byte) code });
	}

	/** SnnDataMSG: unix seconds, time, lqi, rssi, data offset 17, the frame (all big-endian) */
	public static byte[] dataMsg(SnpFrame f, int seq) {
		byte[] frame = f.bytes();
		byte[] body = new byte[9 + frame.length];
		System.arraycopy(Tables.num(System.currentTimeMillis() / 1000, 4), 0, body, 0, 4);
		body[4] = (byte) (f.time >> 8);
		body[5] = (byte) f.time;
		body[6] = (byte) f.lqi;
		body[7] = (byte) f.rssi;
		body[8] = 17;
		System.arraycopy(frame, 0, body, 9, frame.length);
		return snn(DATA_MSG, seq, body);
	}

	/** one client connection */
	public class Client extends Thread {
		private final Socket socket;
		private final OutputStream out;
		/** asked for data messages */
		public volatile boolean data;
		private boolean connected;
		/** the seqs of the client's last requests, and the AP's own counter */
		private final int[] recent = new int[4];
		private int requests, seq;

		Client(Socket socket) throws IOException {
			super("apstub snp client");
			setDaemon(true);
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				byte[] m;
				while ((m = read(in)) != null)
					handle(m);
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
			}
		}

		private byte[] read(InputStream in) throws IOException {
			byte[] head = readFully(in, 3);
			if (head == null)
				return null;
			int len = head[2] & 0xFF;
			if (len < 8 || len > 127)
				throw new IOException("bad length " + len);
			byte[] rest = readFully(in, len - 3);
			if (rest == null)
				return null;
			byte[] m = Arrays.copyOf(head, len);
			System.arraycopy(rest, 0, m, 3, rest.length);
			return m;
		}

		private byte[] readFully(InputStream in, int n) throws IOException {
			byte[] b = new byte[n];
			for (int got = 0; got < n;) {
				int r = in.read(b, got, n - got);
				if (r < 0)
					return null;
				got += r;
			}
			return b;
		}

		void handle(byte[] m) {
			int magic = m[0] & 0xFF, type = m[1] & 0xFF;
			if (TRACE)
				System.err.println("apstub snp <- " + hex(m));
			if (magic == SNC) {
				if (type == 1) { // SncConnectREQ -> SncConnectRSP with a client id
					connected = true;
					int id;
					synchronized (SnpServer.this) {
						id = ++clientIds;
					}
					send(new byte[] { (byte) SNC, 2, 9, 1, 0, 0, 0, 0, (byte) id });
				} else if (type == 3) {
					close();
				}
				return;
			}
			if (magic != SNN || !connected)
				return;
			int seq = m[5] & 0xFF;
			synchronized (recent) {
				recent[requests++ % recent.length] = seq;
			}
			switch (type) {
			case DATA_REQ:
				data = true;
				send(status(DATA_RSP, seq, 0, 1));
				break;
			case SAVE_REQ:
				ap.tables.save();
				saves++;
				send(status(SAVE_REQ + 1, seq, 0, 1));
				break;
			case GO_REQ:
				goes++;
				send(status(GO_REQ + 1, seq, 0, 1));
				break;
			case REBOOT_REQ:
				reboots++;
				send(status(REBOOT_REQ + 1, seq, 0, 1));
				ap.tables.reboot();
				try {
					Thread.sleep(100); // let the client read the answer before the connection drops
				} catch (InterruptedException e) {
					// closing anyway
				}
				closeClients();
				break;
			case ALIVE_REQ:
				send(status(ALIVE_REQ + 1, seq, 0, 1));
				break;
			case TABLE_REQ:
				tableOp(m, seq);
				break;
			case DOT_COMMAND_REQ: // dot id, command = code | parameter << 4, reference
				if (m.length < 13 || (m[11] & 0xF) == 0 || (m[11] & 0xF) == 9 || (m[11] & 0xF) > 10 || (m[12] & 0xFF) >= 30) {
					send(status(type + 1, seq, 1, Tables.CODE_FIELD));
					break;
				}
				ap.radio.command(u16(m, 8), u16(m, 10), m[12] & 0xFF);
				send(status(type + 1, seq, 0, 1));
				break;
			case SET_ID_REQ: // new id, command = 9 | factory id bits 16-27 << 4, factory id bits 0-15, reference
				if (m.length < 15 || (m[11] & 0xF) != 9 || (m[14] & 0xFF) >= 30) {
					send(status(type + 1, seq, 1, Tables.CODE_FIELD));
					break;
				}
				ap.radio.setId(u16(m, 10) >> 4 << 16 | u16(m, 12), u16(m, 8), m[14] & 0xFF);
				send(status(type + 1, seq, 0, 1));
				break;
			case MASTER170_CARD_MSG: // to the 170 master: command, card address, parameter
			case MASTER170_CH_MSG: // command 4, card address << 2 | channel, settings, extra settings
				if ((m[3] & 0xFF) != MASTER170)
					send(status(1, seq, 1, 10));
				else if (m.length < (type == MASTER170_CH_MSG ? 12 : 11))
					send(status(type + 1, seq, 1, Tables.CODE_FIELD));
				else if (type == MASTER170_CH_MSG ? ap.master170.channel(m[8], m[9] & 0xFF, m[10], m[11])
						: ap.master170.card(m[8] & 0xFF, m[9] & 0xFF))
					send(status(type + 1, seq, 0, 1));
				else
					send(status(type + 1, seq, 1, Tables.CODE_FAILED));
				break;
			case SEND_REQ: // slot, packets per second, data offset (12), the SNP frame to broadcast
				if (m.length < 20 || (m[11] & 0xFF) != 12 || m[10] == 0) {
					send(status(type + 1, seq, 1, Tables.CODE_FIELD));
					break;
				}
				send(status(type + 1, seq, 0, 1));
				SnpFrame echo = ap.radio.broadcast(Arrays.copyOfRange(m, 12, m.length));
				if (echo != null)
					hear(echo);
				break;
			default: // not known here: generic SnnStatusRSP, code 10 "unknown"
				send(status(1, seq, 1, 10));
			}
		}

		/** tableId op row col len offset data; a GET is answered with TableOpMSG, then TableOpRSP */
		private void tableOp(byte[] m, int seq) {
			int table = m[8] & 0xFF, op = m[9] & 0xFF, row = m[10] & 0xFF, col = m[11] & 0xFF;
			int len = m[12] & 0xFF, offset = m[13] & 0xFF;
			if (offset < 14 || offset + len > m.length) {
				send(status(TABLE_RSP, seq, 1, Tables.CODE_FIELD));
				return;
			}
			Tables.Result r = ap.tables.op(table, op, row, col, Arrays.copyOfRange(m, offset, offset + len));
			if (r.value != null) {
				byte[] body = new byte[6 + r.value.length];
				body[0] = (byte) table;
				body[1] = (byte) op;
				body[2] = (byte) row;
				body[3] = (byte) col;
				body[4] = (byte) r.value.length;
				body[5] = 14;
				System.arraycopy(r.value, 0, body, 6, r.value.length);
				send(snn(TABLE_MSG, seq, body));
			}
			send(status(TABLE_RSP, seq, r.status, r.code));
		}

		/**
		 * a seq for a message the AP sends by itself (data, table modified):
		 * the client matches answers by seq alone, so keep clear of its
		 * recent seqs and of the next ones its counter will give
		 */
		public int ownSeq() {
			synchronized (recent) {
				for (int tries = 0;; tries++) {
					int s = seq++ & 0xFF;
					boolean used = false;
					for (int i = 0; i < Math.min(requests, recent.length); i++)
						used |= ((s - recent[i]) & 0xFF) < 24 || ((recent[i] - s) & 0xFF) < 4;
					if (!used || tries > 255)
						return s;
				}
			}
		}

		/** writes one message; a failed write closes the connection */
		public void send(byte[] msg) {
			if (TRACE && msg[1] != DATA_MSG)
				System.err.println("apstub snp -> " + hex(msg));
			synchronized (out) {
				try {
					out.write(msg);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			synchronized (clients) {
				clients.remove(this);
			}
		}
	}

	/** a big-endian 16-bit field */
	static int u16(byte[] m, int at) {
		return (m[at] & 0xFF) << 8 | m[at + 1] & 0xFF;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x ", x));
		return sb.toString().trim();
	}
}
