// Part of the stand-in for the Access Point (AP) device: one simulated sensor dot.
package apstub;

import java.util.List;

/**
 * A sensor dot in the AP's radio field. It reports in its mode (the payload
 * type: 100 A raw, 101 B presence events, 102 C re-id, 103 D and 105 F raw
 * XYZ, 104 E version, 107 H, 112..127 stop bar) and, while the AP is in
 * discover mode, sends discover frames. A vehicle passes over it every
 * period seconds and stays one second. Dot commands (apply) change it;
 * after a firmware update command it collects the broadcast records and
 * sends download-periodic frames (211) instead of its mode's.
 */
public class SimDot {

	public final int index;
	public int id;
	/** 28-bit factory id */
	public int factoryId;
	/** RF channel index; the AP hears the dot only on its own channel (or through a repeater) */
	public int channel;
	/** payload type it reports with */
	public int mode = 101;
	public int swVersion = 70, hwVersion = 3, configId = 1, battery = 170, repeaterId = 0, state = 0, colorCode = 0;
	public int slot;
	public int period;
	public boolean present;
	/** what the dot commands did: LED blinks, recalibrations (and the last level), resets, advanced settings */
	public int blinks, recalibrations, calibration, resets, advanced;
	/** in firmware download mode, with the number of download records heard */
	public boolean downloading;
	public int downloadCount;
	/** the last events, newest first: bit 15 presence, low 15 bits time in 1/1024 s */
	public final short[] events = new short[4];
	private final int factoryChannel, factorySlot;
	private int seq;

	public SimDot(int index, int id, int channel) {
		this.index = index;
		this.id = id;
		this.channel = factoryChannel = channel;
		factoryId = 0x0ABC000 | (id & 0xFFF);
		slot = factorySlot = 8 * (index + 1);
		period = 3 + index % 4;
		events[0] = event(0);
	}

	/** the frames this dot sends in this second; via: the repeater that passes them on (0: heard directly) */
	void tick(long second, boolean discover, int via, List<SnpFrame> out) {
		repeaterId = via;
		if (discover && (second + index) % 2 == 0)
			out.add(discoverFrame());
		boolean change = (second % period == 0) != present;
		if (change) {
			present = !present;
			System.arraycopy(events, 0, events, 1, events.length - 1);
			events[0] = event(second);
		}
		boolean routine = second % 5 == index % 5;
		if (downloading) {
			if (routine)
				out.add(frame(211).u16(downloadCount).u16(hwVersion).u8(configId));
		} else if (mode == 100 || mode == 103 || (mode == 105 && present)) {
			out.add(rawFrame(second));
		} else if (mode == 104) {
			if (routine)
				out.add(frame(104).u16(swVersion).u8(hwVersion).u8(configId).u8(battery).u8(channel).be16(via));
		} else if (mode != 105 && (change || routine)) {
			out.add(modeFrame());
		}
	}

	/** a dot command: code, parameter */
	void apply(int code, int param) {
		switch (code) {
		case 1: // blink the LED
			blinks++;
			break;
		case 2: // recalibrate at this level
			recalibrations++;
			calibration = param;
			break;
		case 3: // mode: A..H or a stop bar
			if ((param >= 100 && param <= 107) || (param >= 112 && param <= 127))
				mode = param;
			break;
		case 4: // reset: 0 restart, 1 back to the factory settings (its RF channel too)
			resets++;
			downloading = false;
			if (param == 1) {
				mode = 101;
				channel = factoryChannel;
				slot = factorySlot;
				advanced = 0;
				colorCode = 0;
			}
			break;
		case 5:
			slot = param;
			break;
		case 6:
			channel = param & 0xF;
			break;
		case 7: // firmware update: listen to the download broadcast
			downloading = true;
			downloadCount = 0;
			break;
		case 8: // filter | axis << 2 | reorder << 4
			advanced = param;
			break;
		case 10:
			colorCode = param & 0xFF;
			break;
		default:
			break;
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

	/** application: the mode, or 211 while downloading (then the state is the download count) */
	SnpFrame discoverFrame() {
		return frame(2).u16(swVersion).u16(hwVersion).u8(configId).u8(battery).u16(channel).be16(repeaterId)
				.u16(downloading ? 211 : mode).u16(downloading ? downloadCount : state).add(Tables.num(factoryId, 4))
				.u8(colorCode);
	}

	/**
	 * the event report of the dot's mode: B and stop bar the events as they
	 * are; H presence 0x2000 / absence 0x4000 with 13 bits of time; C the
	 * state (bit 15 presence, time 0x7FFF), the peaks X Y Z, then events with
	 * presence in bit 9
	 */
	SnpFrame modeFrame() {
		SnpFrame f = frame(mode);
		if (mode == 102)
			f.u16((present ? 0x8000 : 0) | 0x7FFF).u16(40 + index).u16(present ? 900 : 60).u16(20);
		for (short e : events) {
			if (e == 0)
				continue;
			if (mode == 107)
				f.u16((e < 0 ? 0x2000 : 0x4000) | (e & 0x1FFF));
			else if (mode == 102)
				f.u16((e < 0 ? 0x0200 : 0) | (e & 0x1FF));
			else
				f.u16(e);
		}
		return f;
	}

	/**
	 * 16 magnetometer samples (1/128 s apart): the first, then 15 one-byte
	 * differences; D and F for X, Y, Z (X 100..103, Y -300..-285, Z 500..530,
	 * 200 more while a vehicle is present), A for Z alone; then a pad byte
	 */
	SnpFrame rawFrame(long second) {
		int z = 500 + (present ? 200 : 0);
		SnpFrame f = frame(mode);
		if (mode == 100)
			f.u16(z);
		else
			f.u16(100).u16(-300).u16(z);
		byte[] dx = new byte[15], dy = new byte[15], dz = new byte[15];
		for (int k = 1; k < 16; k++) {
			dx[k - 1] = (byte) (k % 4 == 0 ? -3 : 1);
			dy[k - 1] = 1;
			dz[k - 1] = 2;
		}
		if (mode != 100)
			f.add(dx).add(dy);
		return f.add(dz).u8(0);
	}
}
