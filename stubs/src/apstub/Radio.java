// Part of the stand-in for the Access Point (AP) device: its radio field.
package apstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The dots and repeaters around the AP, and the AP's sync beacon. Each
 * second tick() gives the frames the AP hears: its own sync first, then
 * whatever the dots and repeaters on its RF channel send; a dot on another
 * channel is heard when a repeater on the AP's channel listens to that
 * channel for sensors. Dot commands and download broadcasts reach only
 * what the AP can hear this way.
 */
public class Radio {

	public final List<SimDot> dots = new ArrayList<SimDot>();
	public final List<SimRepeater> repeaters = new ArrayList<SimRepeater>();
	/** the firmware records broadcast (SnnSendREQ with a download frame): code address, code */
	public final Map<Integer, byte[]> firmware = new TreeMap<Integer, byte[]>();
	private final AccessPoint ap;
	private int syncSeq, generation, echoSeq;

	Radio(AccessPoint ap) {
		this.ap = ap;
		for (int i = 0; i < ap.dots; i++)
			dots.add(new SimDot(i, 0x0A01 + i, 11));
		repeaters.add(new SimRepeater(0x0401, 11));
	}

	/** the frames heard in this second */
	public synchronized List<SnpFrame> tick(long second) {
		Tables t = ap.tables;
		int rf = t.getRfChannel();
		boolean discover = t.isDiscoverMode();
		List<SnpFrame> out = new ArrayList<SnpFrame>();
		out.add(syncFrame(second, t));
		for (SimDot d : dots) {
			int via = via(d.channel, rf);
			if (via >= 0)
				d.tick(second, discover, via, out);
		}
		for (SimRepeater r : repeaters)
			if (r.apChannel == rf)
				r.tick(second, discover, out);
		return out;
	}

	/** how the AP on channel rf hears a sensor on this channel: 0 directly, a repeater's id, or -1 not at all */
	private int via(int channel, int rf) {
		if (channel == rf)
			return 0;
		for (SimRepeater r : repeaters)
			if (r.apChannel == rf && r.sensorChannel == channel)
				return r.id;
		return -1;
	}

	/** the sync reference at which a dot (start 411) or a repeater (409) with this id listens for commands */
	static int portal(int start, int id) {
		return (start + (id & 0xFF) + (id >> 8 & 0xFF)) % 30;
	}

	/**
	 * SnnDotCommandReq: command = code | parameter << 4, sent at the
	 * reference; the dot or repeater with this id that the AP reaches and
	 * that listens at this reference takes it
	 */
	public synchronized void command(int id, int command, int reference) {
		int rf = ap.tables.getRfChannel();
		for (SimDot d : dots)
			if (d.id == id && via(d.channel, rf) >= 0 && portal(411, id) == reference)
				d.apply(command & 0xF, command >> 4 & 0xFFF);
		for (SimRepeater r : repeaters)
			if (r.id == id && r.apChannel == rf && portal(r.sensor ? 411 : 409, id) == reference)
				r.apply(command & 0xF, command >> 4 & 0xFFF);
	}

	/** SnnDotSetIdCommandREQ: the dot with this factory id, listening at the reference of its old id, takes the new id */
	public synchronized void setId(int factoryId, int newId, int reference) {
		int rf = ap.tables.getRfChannel();
		for (SimDot d : dots)
			if (d.factoryId == factoryId && via(d.channel, rf) >= 0 && portal(411, d.id) == reference)
				d.id = newId;
	}

	/**
	 * SnnSendREQ: the AP broadcasts an SNP frame. A download frame (FCFH
	 * short source, payload 0xD2, code address, code) is a firmware record:
	 * kept, counted by the dots in download mode, and echoed to the clients
	 * as a frame without frame control. Returns the echo, or null.
	 */
	public synchronized SnpFrame broadcast(byte[] frame) {
		if (frame.length < 11 || (frame[1] & 0xCC) != 0x80 || (frame[6] & 0xFF | (frame[7] & 0xFF) << 8) != 0xD2)
			return null;
		int sa = (frame[4] & 0xFF) << 8 | frame[5] & 0xFF;
		int address = frame[8] & 0xFF | (frame[9] & 0xFF) << 8;
		byte[] code = new byte[frame.length - 10];
		System.arraycopy(frame, 10, code, 0, code.length);
		firmware.put(address, code);
		int rf = ap.tables.getRfChannel();
		for (SimDot d : dots)
			if (d.downloading && via(d.channel, rf) >= 0)
				d.downloadCount++;
		return new SnpFrame(0, 0, sa, echoSeq++ & 0xFF, 0xD2).u16(address).add(code).heard(0, 0, 0);
	}

	/** unmanaged sync: flags 2 | expect acks (4) | discover (64), parameters from the system table */
	SnpFrame syncFrame(long second, Tables t) {
		int flags = 2 | (t.getSnpFlags() & (4 | 64));
		if (second % 30 == 0)
			generation++;
		return new SnpFrame((int) ap.id & 0xFFFF, syncSeq++ & 0xFF, 1).heard(0, 0, 0).u8((int) (second % 30)).u8(1)
				.u8(4).u8(flags).u16(0).u8(generation).u8(0).u16(0).u16(0).add(t.getParameters());
	}
}
