// Part of the stand-in for the Access Point (AP) device: the 170 master, which drives the 170 controller cards.
package apstub;

/**
 * Card and channel commands (SnnMaster170CardMSG, SnnMaster170ChMSG) on the
 * cards of the card table (4): address shelf << 4 | slot, settings of
 * channels 1..4 in columns 3..6, their extra settings in 9..12, the
 * CF/packets-lost count in column 2. A change is reported to the clients
 * with SnnTableModifiedMSG(4).
 */
public class Master170 {

	/** channel settings after "reset to defaults": enabled, pulse, no delay/extension; no extra settings */
	public static final int DEFAULT_SETTINGS = 0x80, DEFAULT_EXTRA = 0;

	private final Tables tables;
	/** the card last told to identify itself (-1: none), and the cards reset */
	public volatile int identified = -1, resets;

	Master170(Tables tables) {
		this.tables = tables;
	}

	/** 0 reset the card, 1 reset its CF count, 2 its channels to defaults, 3 identify; false: no such card or command */
	public boolean card(int command, int address) {
		int row = row(address);
		if (row < 0 || command > 3)
			return false;
		if (command == 3) {
			identified = address;
			return true;
		}
		if (command == 0)
			resets++;
		if (command < 2) // a reset card starts counting again
			tables.set(4, row, 2, new byte[] { 0 });
		else
			for (int ch = 0; ch < 4; ch++) {
				tables.set(4, row, 3 + ch, new byte[] { (byte) DEFAULT_SETTINGS });
				tables.set(4, row, 9 + ch, new byte[] { (byte) DEFAULT_EXTRA });
			}
		tables.modified(4, 100);
		return true;
	}

	/** command 4: the channel (card address << 2 | channel 0..3) takes the settings; false: no such card */
	public boolean channel(int command, int channelAddress, int settings, int extra) {
		int row = row(channelAddress >> 2 & 0x3F);
		if (row < 0 || command != 4)
			return false;
		tables.set(4, row, 3 + (channelAddress & 3), new byte[] { (byte) settings });
		tables.set(4, row, 9 + (channelAddress & 3), new byte[] { (byte) extra });
		tables.modified(4, 100);
		return true;
	}

	private int row(int address) {
		for (int r = 0; r < tables.rows(4); r++)
			if ((tables.get(4, r, 1)[0] & 0xFF) == address)
				return r;
		return -1;
	}
}
