package com.tellanix.api.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SimpleMessageSerializer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** TableFetcher and TableUpdater bookkeeping through TableOwnerImpl. */
public class TableRequesterTest {

	/** Answers table operations from a map, as the AP does, through the wire format. */
	static class TableConnection extends SnpConnection {
		final Map<String, byte[]> cells = new HashMap<String, byte[]>();
		final List<String> applied = new ArrayList<String>();
		final ExecutorService receiver = Executors.newSingleThreadExecutor();

		void put(int table, int row, int col, int size, long v) {
			ByteBuffer b = ByteBuffer.allocate(8).putLong(v);
			byte[] d = new byte[size];
			System.arraycopy(b.array(), 8 - size, d, 0, size);
			cells.put(table + "/" + row + "/" + col, d);
		}

		public String getName() { return "test"; }
		public void connect() { running = true; }
		public void disconnect() { running = false; }

		public void sendMsg(SimpleMessage msg) {
			byte[] wire = SimpleMessageSerializer.serialize(msg);
			final SnnTableOpREQ req = (SnnTableOpREQ) SimpleMessageSerializer.deserialize(wire, wire.length);
			String key = req.getTableId() + "/" + req.getRowId() + "/" + req.getColumnId();
			final List<byte[]> replies = new ArrayList<byte[]>();
			byte seq = wire[5];
			if (req.getOperation() == 0) {
				byte[] v = cells.containsKey(key) ? cells.get(key) : new byte[req.getData().length];
				byte[] m = new byte[14 + v.length];
				System.arraycopy(wire, 0, m, 0, 12);
				m[1] = 30; m[2] = (byte) m.length; m[12] = (byte) v.length; m[13] = 14;
				System.arraycopy(v, 0, m, 14, v.length);
				replies.add(m);
			} else if (req.getOperation() == 1) {
				cells.put(key, req.getData());
			} else {
				applied.add(key);
			}
			// the value comes before the status, as from the AP
			replies.add(new byte[] { (byte) 0xFE, 29, 10, 0, (byte) 0xFF, seq, 1, 0, 0, 1 });
			// one receiver thread, in order, as from a TCP stream
			receiver.execute(new Runnable() {
				public void run() {
					for (byte[] r : replies)
						dispatch(SimpleMessageSerializer.deserialize(r, r.length));
				}
			});
		}
	}

	static class Owner extends TableOwnerImpl {
		ArrayList<ArrayList> store = new ArrayList<ArrayList>();
		int rows;
		final CountDownLatch done = new CountDownLatch(1);
		boolean ok;

		public ArrayList<ArrayList> getStore() { return store; }
		public void setStore(ArrayList<ArrayList> store) { this.store = store; }
		public void setRows(int rows) { this.rows = rows; super.setRows(rows); }
		public void onSuccess(TableRequester r) { ok = true; done.countDown(); }
		public void onFailure(TableRequester r) { done.countDown(); }
		public void onProgress(TableRequester r, int row) { }

		void await() throws InterruptedException {
			assertTrue(done.await(20, TimeUnit.SECONDS));
			assertTrue(ok);
		}
	}

	@Test
	public void fetchThenUpdateDotPairTable() throws Exception {
		TableConnection ap = new TableConnection();
		ap.put(0, 3, 7, 2, 32); // maxRows
		ap.put(0, 3, 2, 1, 6); // nColumns
		ap.put(0, 3, 3, 2, 2); // nRows
		ap.put(3, 1, 0, 2, 1); // row 1 enabled
		ap.put(3, 1, 3, 2, 250); // row 1 separation

		Owner owner = new Owner();
		new TableFetcher(owner, ap, 3).execute(5);
		owner.await();
		assertEquals(32, owner.getMaxRows());
		assertEquals(6, owner.getColumns());
		assertEquals(2, owner.rows);
		assertEquals(2, owner.store.size());
		assertEquals(Boolean.TRUE, owner.store.get(1).get(0));
		assertEquals(Long.valueOf(250), owner.store.get(1).get(3));

		owner.store.get(0).set(3, Long.valueOf(300));
		owner.store.remove(1);
		Owner updater = new Owner();
		updater.store = owner.store;
		new TableUpdater(updater, ap, 3).execute(5);
		updater.await();
		assertEquals(1, updater.rows);
		assertEquals(300, ByteBuffer.wrap(ap.cells.get("3/0/3")).getShort());
		assertEquals(1, ByteBuffer.wrap(ap.cells.get("0/3/3")).getShort()); // row count
		assertEquals("[3/3/3]", ap.applied.toString()); // APPLY
	}
}
