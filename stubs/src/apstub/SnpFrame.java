// Part of the stand-in for the Access Point (AP) device: one SNP radio frame as the AP hears it.
package apstub;

import java.io.ByteArrayOutputStream;

/**
 * Builds an SNP frame: L FCFH FCFL seq SAhi SAlo, then the payload type
 * and payload, little-endian. L = frame bytes + 1. Also carries what the AP
 * measured when it heard the frame (rssi, lqi, time in the sync period).
 */
public class SnpFrame {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	public int rssi, lqi, time;

	/** a frame with a short source address (FCFH 0x80) */
	public SnpFrame(int sourceAddress, int seq, int payloadType) {
		this(0x80, 0x41, sourceAddress, seq, payloadType);
	}

	/** a frame with this frame control (the AP's download echo has none: 0, 0) */
	public SnpFrame(int fcfh, int fcfl, int sourceAddress, int seq, int payloadType) {
		out.write(0);
		out.write(fcfh);
		out.write(fcfl);
		out.write(seq);
		out.write(sourceAddress >> 8);
		out.write(sourceAddress);
		u16(payloadType);
	}

	public SnpFrame u8(int v) {
		out.write(v);
		return this;
	}

	public SnpFrame u16(int v) {
		out.write(v);
		out.write(v >> 8);
		return this;
	}

	public SnpFrame be16(int v) {
		out.write(v >> 8);
		out.write(v);
		return this;
	}

	public SnpFrame add(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	public SnpFrame heard(int rssi, int lqi, int time) {
		this.rssi = rssi;
		this.lqi = lqi;
		this.time = time;
		return this;
	}

	public byte[] bytes() {
		byte[] b = out.toByteArray();
		b[0] = (byte) (b.length + 1);
		return b;
	}
}
