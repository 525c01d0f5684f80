// Part of the stand-in for the AP device: UDP discovery ("hello") and reset.
package apstub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Listens on 127.0.0.1:ap.udpPort. "hello" is answered to its sender with
 * "&lt;hostname&gt; channel: &lt;RF channel&gt;\n"; "reset &lt;ip&gt; " naming
 * this AP's address restarts the AP as a reboot does.
 */
public class Discovery implements Runnable {

	private final AccessPoint ap;
	private DatagramSocket socket;

	public Discovery(AccessPoint ap) {
		this.ap = ap;
	}

	public void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", ap.udpPort));
		Thread t = new Thread(this, "apstub-udp");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		socket.close();
	}

	public void run() {
		byte[] buf = new byte[256];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				String[] words = new String(p.getData(), 0, p.getLength(), "US-ASCII").trim().split("\\s+");
				if (words[0].equals("hello")) {
					byte[] reply = (ap.hostname + " channel: " + ap.tables.getRfChannel() + "\n").getBytes("US-ASCII");
					socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				} else if (words[0].equals("reset") && words.length > 1
						&& words[1].equals(socket.getLocalAddress().getHostAddress())) {
					reset();
				}
			} catch (IOException e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** as the AP after a reset (as after SnnRebootREQ): what was not saved is lost, SNP clients are dropped */
	private void reset() {
		ap.tables.reboot();
		if (ap.snp != null)
			ap.snp.closeClients();
	}
}
