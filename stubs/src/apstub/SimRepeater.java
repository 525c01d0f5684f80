// Part of the stand-in for the Access Point (AP) device: one simulated repeater.
package apstub;

import java.util.List;

/** A repeater: sends a periodic frame (payload 200) every 5 seconds on its AP channel. */
public class SimRepeater {

	public int id;
	/** channel to the AP and to its sensors (RF channel indexes) */
	public int apChannel, sensorChannel, config;
	public int version = 40, hwVersion = 2, configId = 1, battery = 200;
	private int seq;

	public SimRepeater(int id, int apChannel) {
		this.id = id;
		this.apChannel = apChannel;
		this.sensorChannel = apChannel;
	}

	void tick(long second, List<SnpFrame> out) {
		if (second % 5 == 2)
			out.add(periodicFrame());
	}

	SnpFrame periodicFrame() {
		return new SnpFrame(id, seq++ & 0xFF, 200).heard(-30, 0x68, 0).u16(version).u16(hwVersion).u8(configId)
				.u8(battery).u16(config << 8 | sensorChannel << 4 | apChannel);
	}
}
