// Part of the stand-in for the Access Point (AP) device: its radio field.
package apstub;

import java.util.ArrayList;
import java.util.List;

/**
 * The dots and repeaters around the AP, and the AP's sync beacon. Each
 * second tick() gives the frames the AP hears: its own sync first, then
 * whatever the dots and repeaters on its RF channel send.
 */
public class Radio {

	public final List<SimDot> dots = new ArrayList<SimDot>();
	public final List<SimRepeater> repeaters = new ArrayList<SimRepeater>();
	private final AccessPoint ap;
	private int syncSeq, generation;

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
		for (SimDot d : dots)
			if (d.channel == rf)
				d.tick(second, discover, out);
		for (SimRepeater r : repeaters)
			if (r.apChannel == rf)
				r.tick(second, out);
		return out;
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
