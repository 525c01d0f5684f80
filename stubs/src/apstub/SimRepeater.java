// Part of the stand-in for the Access Point (AP) device: one simulated repeater.
package apstub;

import java.util.List;

/**
 * A repeater: talks to the AP on its AP channel and listens to sensors on
 * its sensor channel, passing their frames on (Radio). It sends a periodic
 * frame (payload 200) every 5 seconds and, in discover mode, discover
 * frames (application 200). Dot commands (apply) change it.
 */
public class SimRepeater {

	public int id;
	/** channel to the AP and to its sensors (RF channel indexes), and its config (bits 8.. of the channel word) */
	public int apChannel, sensorChannel, config;
	public int version = 40, hwVersion = 2, configId = 1, battery = 200, slot = 6, colorCode = 0;
	/** a repeater that is also a sensor listens for commands at the sensors' portal (411), else at 409 */
	public boolean sensor;
	/** what the commands did */
	public int resets;
	public boolean downloading;
	private final int factoryChannel;
	private int seq;

	public SimRepeater(int id, int apChannel) {
		this.id = id;
		this.apChannel = factoryChannel = apChannel;
		this.sensorChannel = apChannel;
	}

	void tick(long second, boolean discover, List<SnpFrame> out) {
		if (discover && second % 2 == 1)
			out.add(frame(2).u16(version).u16(hwVersion).u8(configId).u8(battery).u16(channelWord()).be16(0).u16(200)
					.u16(0).add(Tables.num(0, 4)).u8(colorCode));
		if (second % 5 == 2)
			out.add(periodicFrame());
	}

	/** config << 8 | sensor channel << 4 | AP channel */
	int channelWord() {
		return config << 8 | sensorChannel << 4 | apChannel;
	}

	/** a dot command: code, parameter */
	void apply(int code, int param) {
		switch (code) {
		case 4: // reset: 0 restart, 1 back to the factory channels
			resets++;
			downloading = false;
			if (param == 1) {
				apChannel = sensorChannel = factoryChannel;
				config = 0;
			}
			break;
		case 5:
			slot = param;
			break;
		case 6: // config << 8 | sensor channel << 4 | AP channel
			config = param >> 8 & 0xF;
			sensorChannel = param >> 4 & 0xF;
			apChannel = param & 0xF;
			break;
		case 7:
			downloading = true;
			break;
		case 10:
			colorCode = param & 0xFF;
			break;
		default: // blink, recalibrate, mode, advanced: not for repeaters
			break;
		}
	}

	private SnpFrame frame(int payloadType) {
		return new SnpFrame(id, seq++ & 0xFF, payloadType).heard(-30, 0x68, slot * 64 & 0x7FFF);
	}

	SnpFrame periodicFrame() {
		return frame(200).u16(version).u16(hwVersion).u8(configId).u8(battery).u16(channelWord());
	}
}
