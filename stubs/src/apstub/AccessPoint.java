// Part of the stand-in for the Access Point (AP) device: its main class.
package apstub;

import java.io.File;

/**
 * Stand-in for the Access Point device, which these machines lack. It speaks
 * the device's side of every interface the PC programs use: SNP over TCP,
 * the HTTP CGI interface, FTP (firmware before version 33), UDP discovery
 * and the serial line protocol. Every answer is computed from what it was
 * sent; the tables live in memory, files in a folder that stands for the
 * AP's /tmp and /etc/apeg.
 *
 * Options (key=value): snp=10000 http=8080 ftp=21 udp=31415 version=33
 * dots=4 dir=&lt;file area&gt; tty=&lt;serial device&gt; speed=115200.
 * A port of 0 leaves that interface off. -Dapstub.trace=true prints the
 * SNP messages in and out (not the data stream) on stderr.
 */
public class AccessPoint {

	public int snpPort = 10000;
	public int httpPort = 8080;
	public int ftpPort = 21;
	public int udpPort = 31415;
	/** firmware version (system table column 7) */
	public int version = 33;
	/** number of simulated dots */
	public int dots = 4;
	/** AP id (system table column 5); version.cgi reports its low 16 bits */
	public long id = 0x0000123456780042L;
	public String hostname = "apstub";
	public String tty = null;
	public int speed = 115200;
	/** stands for the AP's /tmp and /etc/apeg */
	public File dir = new File(System.getProperty("java.io.tmpdir"), "apstub");

	/** the dots and repeaters around the AP */
	public final Radio radio;
	public final Tables tables;
	/** the 170 master, driving the 170 cards of the card table */
	public final Master170 master170;

	public AccessPoint(String[] args) {
		for (String arg : args) {
			int eq = arg.indexOf('=');
			String k = arg.substring(0, eq), v = arg.substring(eq + 1);
			if (k.equals("snp")) snpPort = Integer.parseInt(v);
			else if (k.equals("http")) httpPort = Integer.parseInt(v);
			else if (k.equals("ftp")) ftpPort = Integer.parseInt(v);
			else if (k.equals("udp")) udpPort = Integer.parseInt(v);
			else if (k.equals("version")) version = Integer.parseInt(v);
			else if (k.equals("dots")) dots = Integer.parseInt(v);
			else if (k.equals("dir")) dir = new File(v);
			else if (k.equals("tty")) tty = v;
			else if (k.equals("speed")) speed = Integer.parseInt(v);
			else throw new IllegalArgumentException("unknown option " + arg);
		}
		dir.mkdirs();
		CgiServer.seed(this);
		radio = new Radio(this);
		tables = new Tables(this);
		master170 = new Master170(tables);
	}

	/** the SNP connection server (null when snp=0) */
	public SnpServer snp;

	/** the HTTP CGI interface (null when http=0) */
	public CgiServer cgi;

	/** the FTP server and the UDP discovery listener (null when ftp=0 / udp=0) */
	public FtpService ftpService;
	public Discovery discovery;

	/** the serial line (null without tty=) */
	public SerialLine serial;

	/** starts every interface whose port is not 0; returns once they listen */
	public void start() throws Exception {
		if (snpPort != 0) (snp = new SnpServer(this)).start();
		if (httpPort != 0) (cgi = new CgiServer(this)).start();
		if (ftpPort != 0) (ftpService = new FtpService(this)).start();
		if (udpPort != 0) (discovery = new Discovery(this)).start();
		if (tty != null) (serial = new SerialLine(this)).start();
	}

	/** closes every interface */
	public void stop() {
		if (snp != null) snp.stop();
		if (cgi != null) cgi.stop();
		if (ftpService != null) ftpService.stop();
		if (discovery != null) discovery.stop();
		if (serial != null) serial.stop();
	}

	public static void main(String[] args) throws Exception {
		AccessPoint ap = new AccessPoint(args);
		ap.start();
		System.out.println("apstub: AP " + Long.toHexString(ap.id) + " version " + ap.version + ", snp 127.0.0.1:"
				+ ap.snpPort + ", " + ap.dots + " dots; files in " + ap.dir + (ap.tty != null ? "; serial line " + ap.tty : ""));
		Thread.currentThread().join(); // the interfaces run in daemon threads
	}
}
