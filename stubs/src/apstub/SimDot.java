// Part of the stand-in for the Access Point (AP) device: one simulated sensor dot.
package apstub;

import java.util.List;

/**
 * A sensor dot in the AP's radio field. It reports in its mode (payload
 * type, 101 = mode B presence events) and, while the AP is in discover
 * mode, sends discover frames. A vehicle passes over it every period
 * seconds and stays one second. Fields are public so later parts can act
 * on dot commands (mode, channel, id, ...).
 */
public class SimDot {

	public final int index;
	public int id;
	/** 28-bit factory id */
	public int factoryId;
	/** RF channel index; the AP hears the dot only on its own channel */
	public int channel;
	/** payload type it reports with: 101 mode B, 112..127 stop bar */
	public int mode = 101;
	public int swVersion = 70, hwVersion = 3, configId = 1, battery = 170, repeaterId = 0, state = 0, colorCode = 0;
	public int slot;
	public int period;
	public boolean present;
	/** the last events, newest first: bit 15 presence, low 15 bits time in 1/1024 s */
	public final short[] events = new short[4];
	private int seq;

	public SimDot(int index, int id, int channel) {
		this.index = index;
		this.id = id;
		this.channel = channel;
		factoryId = 0x0ABC000 | (id & 0xFFF);
		slot = 8 * (index + 1);
		period = 3 + index % 4;
		events[0] = event(0);
	}

	/** the frames this dot sends in this second */
	void tick(long second, boolean discover, List<SnpFrame> out) {
		if (discover && (second + index) % 2 == 0)
			out.add(discoverFrame());
		boolean now = second % period == 0;
		if (now != present) {
			present = now;
			System.arraycopy(events, 0, events, 1, events.length - 1);
			events[0] = event(second);
			out.add(modeFrame());
		} else if (second % 5 == index % 5) {
			out.add(modeFrame());
		}
	}

	private short event(long second) {
		int t = (int) ((second * 1024 + index * 37) & 0x7FFF);
		if (t == 0x7FFF)
			t--;
		return (short) ((present ? 0x8000 : 0) | t);
	}

	SnpFrame frame(int payloadType) {
		return new SnpFrame(id, seq++ & 0xFF, payloadType).heard(-20 - 3 * index, 0x6A - index, (slot * 64 + index) & 0x7FFF);
	}

	SnpFrame discoverFrame() {
		return frame(2).u16(swVersion).u16(hwVersion).u8(configId).u8(battery).u16(channel).be16(repeaterId)
				.u16(mode).u16(state).add(Tables.num(factoryId, 4)).u8(colorCode);
	}

	/** the event report of the dot's mode */
	SnpFrame modeFrame() {
		SnpFrame f = frame(mode);
		for (short e : events)
			if (e != 0)
				f.u16(e);
		return f;
	}
}
