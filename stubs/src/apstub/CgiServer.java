// Part of the stand-in for the AP device: its HTTP CGI interface
// (POST /cgi-bin/<name>.cgi) and the file area that stands for its /tmp and /etc/apeg.
package apstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The AP's CGI scripts, as util.CgiClient, HttpTransferClient and
 * CgiWgetDownload call them. A path P on the AP is the file
 * new File(ap.dir, P). Checksums are 206 + the byte sum, & 0xFFFF.
 */
public class CgiServer implements HttpHandler {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	/** the AP's own licence line: not the AP-E code 10; no upload changes it */
	private static final String LICENSE = "license=\"11\"\n";

	private final AccessPoint ap;
	private HttpServer server;
	private ExecutorService pool;

	/** the AP firmware image last installed (firmware.cgi, apupdate.cgi) */
	public volatile String firmware;
	/** the sensor firmware being broadcast (apdownload.cgi) */
	public volatile String sensorFirmware;
	/** the firmware last installed on the 170 cards (c170install.cgi) */
	public volatile String cardFirmware;

	/** bytes the last wget received, and its status: -1 running, 0 done, else a wget errno */
	private volatile long wgetBytes;
	private volatile int wgetStatus = 1;

	public CgiServer(AccessPoint ap) {
		this.ap = ap;
	}

	/** listens on 127.0.0.1:ap.httpPort */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", ap.httpPort), 0);
		server.createContext("/", this);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Prepares the file area as the AP boots: /etc/apeg/apeg.rc (written if
	 * missing, with a licence code that is not the AP-E code 10) and its copy
	 * in RAM, /tmp/apegrc.ram.
	 */
	public static void seed(AccessPoint ap) {
		try {
			new File(ap.dir, "tmp").mkdirs();
			File rc = new File(ap.dir, "etc/apeg/apeg.rc");
			if (!rc.isFile()) {
				rc.getParentFile().mkdirs();
				String s = "# apeg.rc of " + ap.hostname + "\n"
						+ "ipmode=\"static\"\neth0mode=\"auto\"\nipaddr=\"127.0.0.1\"\neth0mask=\"255.0.0.0\"\n"
						+ "gateway=\"127.0.0.254\"\ndns=\"127.0.0.253\"\nntpserver=\"127.0.0.252\"\n"
						+ "TZ=\"PST8PDT,M3.2.0,M11.1.0\"\nnts=\"yes\"\nenable170=\"1\"\neproxy_port=\"4001\"\n"
						+ "appoll_port=\"4002\"\nappoll_tcp_port=\"4003\"\nmarksman_port=\"4004\"\n"
						+ "appush_server1=\"127.0.0.1\"\nappush_port1=\"4005\"\n" + LICENSE;
				Files.write(rc.toPath(), s.getBytes(LATIN1));
			}
			Files.write(new File(ap.dir, "tmp/apegrc.ram").toPath(), Files.readAllBytes(rc.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String reply;
		try {
			byte[] body = readAll(ex.getRequestBody());
			reply = null;
			if (path.startsWith("/cgi-bin/") && path.endsWith(".cgi"))
				reply = answer(path.substring(9, path.length() - 4), body);
			if (reply == null) {
				status = 404;
				reply = path + ": not found\n";
			}
		} catch (Exception e) {
			reply = "error: " + e.getMessage() + "\n";
		}
		byte[] out = reply.getBytes(LATIN1);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** the reply to one CGI, or null if the AP has no such CGI */
	private String answer(String cgi, byte[] body) throws Exception {
		if (cgi.equals("upload"))
			return "ok: " + uudecode(new String(body, LATIN1)) + "\n";
		Map<String, String> p = form(new String(body, LATIN1));
		String file = p.get("app_install_file");
		int csum = p.containsKey("app_install_csum") ? Integer.parseInt(p.get("app_install_csum").trim()) : 0;
		File f;
		switch (cgi) {
		case "version":
			// firmware before 33 has no version.cgi (the GUI falls back to cleanup.cgi)
			if (ap.version < 33)
				return null;
			return "ok: id: " + (ap.id & 0xFFFF) + "\nversion: " + ap.version + "\n";
		case "cleanup":
			return "ok: removed " + cleanup(file) + "\n";
		case "backup":
			return "ok: " + tar(file, "etc/apeg") + "\n";
		case "diagnostic":
			File diag = new File(ap.dir, "tmp/diag.txt");
			Files.write(diag.toPath(), status().getBytes(LATIN1));
			try {
				return "ok: " + tar(file, "etc/apeg", "tmp/diag.txt") + "\n";
			} finally {
				diag.delete();
			}
		case "restore":
			f = uploaded(file, csum);
			try {
				run(new ProcessBuilder("tar", "-xf", f.getPath(), "-C", ap.dir.getPath()), true);
			} finally {
				f.delete();
			}
			for (String rc : new String[] { "etc/apeg/apeg.rc", "tmp/apegrc.ram" }) {
				File r = new File(ap.dir, rc);
				if (r.isFile())
					Files.write(r.toPath(), ownLicense(new String(Files.readAllBytes(r.toPath()), LATIN1)).getBytes(LATIN1));
			}
			return "ok: restored " + file + "\n";
		case "firmware":
			f = uploaded(file, csum);
			checkJffs2(f);
			firmware = file.replaceFirst("\\.[0-9]+$", "");
			f.delete();
			return "ok: upgrading to " + firmware + "\n";
		case "apegrc":
			installApegRc(uploaded(file, csum));
			return "ok: installed " + file + "\n";
		case "license":
			f = uploaded(file, csum);
			f.delete();
			return "error: licence " + file + " refused: not issued for AP "
					+ Long.toHexString(ap.id) + "\n";
		case "dnload":
			return uuencode(area(p.get("fname")));
		case "md5sum":
			f = downloaded();
			return "ok: " + md5(f) + "  /tmp/" + f.getName() + "\n";
		case "wget":
			return wget(p);
		case "dnldstat":
			return wgetStatus > 0 ? "error: errno-" + wgetStatus + "\n" : "ok: " + wgetBytes + "\n";
		case "apupdate":
			f = downloaded();
			checkJffs2(f);
			firmware = f.getName();
			f.delete();
			return "ok: upgrading to " + firmware + "\n";
		case "apdownload":
			f = downloaded();
			int n = ldrecRecords(f);
			sensorFirmware = f.getName();
			return "ok: broadcasting " + sensorFirmware + ", " + n + " records\n";
		case "c170install":
			f = downloaded();
			if (f.length() == 0)
				throw new IOException(f.getName() + " is empty");
			cardFirmware = f.getName();
			return "ok: installing " + cardFirmware + " on the 170 cards\n";
		case "cmd":
			return sh(p.get("bang"));
		default:
			return null;
		}
	}

	/** the file that stands for path P on the AP; a bare name is in /tmp */
	File area(String p) throws IOException {
		if (p == null)
			throw new IOException("missing file name");
		if (!p.startsWith("/"))
			p = "/tmp/" + p;
		for (String s : p.split("/"))
			if (s.equals(".."))
				throw new IOException(p + ": outside the file area");
		return new File(ap.dir, p);
	}

	static int checksum(File f) throws IOException {
		int sum = 206;
		for (byte b : Files.readAllBytes(f.toPath()))
			sum += b & 0xFF;
		return sum & 0xFFFF;
	}

	/** an upload in /tmp named by a CGI's app_install_file, checked against its app_install_csum */
	private File uploaded(String name, int csum) throws IOException {
		File f = area("/tmp/" + name);
		if (name.contains("/") || !f.isFile())
			throw new IOException("/tmp/" + name + ": no such file");
		int sum = checksum(f);
		if (sum != csum)
			throw new IOException("/tmp/" + name + ": checksum " + sum + ", expected " + csum);
		return f;
	}

	/** the file named by /tmp/dnldname.txt, checked against the MD5 in /tmp/md5value.txt */
	private File downloaded() throws Exception {
		String name = read("/tmp/dnldname.txt"), want = read("/tmp/md5value.txt");
		File f = area("/tmp/" + name);
		if (name.contains("/") || !f.isFile())
			throw new IOException("/tmp/" + name + ": no such file");
		String md5 = md5(f);
		if (!md5.equalsIgnoreCase(want))
			throw new IOException("md5 of /tmp/" + name + " is " + md5 + ", expected " + want);
		return f;
	}

	private String read(String apPath) throws IOException {
		File f = area(apPath);
		if (!f.isFile())
			throw new IOException(apPath + ": no such file");
		return new String(Files.readAllBytes(f.toPath()), LATIN1).trim();
	}

	static String md5(File f) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
			s.append(String.format("%02x", b & 0xFF));
		return s.toString();
	}

	/** removes /tmp/NAME and /tmp/NAME.* ; returns how many */
	private int cleanup(String name) throws IOException {
		File tmp = area("/tmp");
		int n = 0;
		String[] names = tmp.list();
		for (String s : names == null ? new String[0] : names)
			if ((s.equals(name) || s.startsWith(name + ".")) && new File(tmp, s).delete())
				n++;
		return n;
	}

	/** packs the given area paths into /tmp/NAME; returns its checksum */
	private int tar(String name, String... paths) throws Exception {
		File f = area("/tmp/" + name);
		if (name.contains("/"))
			throw new IOException(name + ": not a file name");
		String[] cmd = new String[5 + paths.length];
		cmd[0] = "tar";
		cmd[1] = "-cf";
		cmd[2] = f.getPath();
		cmd[3] = "-C";
		cmd[4] = ap.dir.getPath();
		System.arraycopy(paths, 0, cmd, 5, paths.length);
		run(new ProcessBuilder(cmd), true);
		return checksum(f);
	}

	/** what diagnostic.cgi reports besides the configuration */
	private String status() {
		StringBuilder s = new StringBuilder();
		s.append("hostname: ").append(ap.hostname).append("\nid: ").append(Long.toHexString(ap.id))
				.append("\nversion: ").append(ap.version).append("\nfirmware: ").append(firmware)
				.append("\nsensor firmware: ").append(sensorFirmware).append("\n170 card firmware: ")
				.append(cardFirmware).append("\n/tmp:\n");
		File[] files = new File(ap.dir, "tmp").listFiles();
		for (File f : files == null ? new File[0] : files)
			s.append(f.length()).append(' ').append(f.getName()).append('\n');
		return s.toString();
	}

	/** a JFFS2 image starts with the magic 0x1985, in either byte order */
	private static void checkJffs2(File f) throws IOException {
		byte[] b = Files.readAllBytes(f.toPath());
		boolean ok = b.length >= 12 && ((b[0] == (byte) 0x85 && b[1] == 0x19) || (b[0] == 0x19 && b[1] == (byte) 0x85));
		if (!ok) {
			f.delete();
			throw new IOException(f.getName() + " is not a JFFS2 image");
		}
	}

	/** counts the records of an .ldrec file: lines l<hex>, address + code + checksum, byte sum 0 */
	private static int ldrecRecords(File f) throws IOException {
		int n = 0;
		for (String line : new String(Files.readAllBytes(f.toPath()), LATIN1).split("\n")) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			if (!line.matches("[lL]([0-9A-Fa-f]{2}){3,}"))
				throw new IOException(f.getName() + ": bad record " + (n + 1));
			int sum = 0;
			for (int i = 1; i < line.length(); i += 2)
				sum += Integer.parseInt(line.substring(i, i + 2), 16);
			if ((sum & 0xFF) != 0)
				throw new IOException(f.getName() + ": checksum error in record " + (n + 1));
			n++;
		}
		if (n == 0)
			throw new IOException(f.getName() + " has no records");
		return n;
	}

	/** apegrc.cgi: the upload becomes /etc/apeg/apeg.rc and /tmp/apegrc.ram; the licence stays the AP's */
	private void installApegRc(File f) throws IOException {
		byte[] text = ownLicense(new String(Files.readAllBytes(f.toPath()), LATIN1)).getBytes(LATIN1);
		File rc = new File(ap.dir, "etc/apeg/apeg.rc");
		rc.getParentFile().mkdirs();
		Files.write(rc.toPath(), text);
		Files.write(new File(ap.dir, "tmp/apegrc.ram").toPath(), text);
		f.delete();
	}

	/** the configuration text with its licence lines dropped and the AP's own at the end */
	private static String ownLicense(String text) {
		text = text.replaceAll("(?m)^[ \t]*license=.*(\n|$)", "");
		return text + (text.isEmpty() || text.endsWith("\n") ? "" : "\n") + LICENSE;
	}

	/** wget.cgi: fetches filename from the GUI's HTTP server at rhost:rport into /tmp/apfilename */
	private String wget(Map<String, String> p) throws IOException {
		String name = p.get("apfilename");
		File dst = area("/tmp/" + name);
		if (name.contains("/"))
			throw new IOException(name + ": not a file name");
		Files.write(area("/tmp/dnldname.txt").toPath(), (name + "\n").getBytes(LATIN1));
		Files.write(area("/tmp/md5value.txt").toPath(), (p.get("md5") + "\n").getBytes(LATIN1));
		wgetBytes = 0;
		wgetStatus = -1;
		String rhost = p.get("rhost");
		if (!"127.0.0.1".equals(rhost) && !"localhost".equals(rhost)) {
			// the stand-in reaches nothing but the loopback address
			wgetStatus = 4;
			return "error: errno-4 " + rhost + " unreachable\n";
		}
		HttpURLConnection c;
		InputStream in;
		try {
			URL url = new URL("http://127.0.0.1:" + Integer.parseInt(p.get("rport").trim()) + "/" + p.get("filename"));
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() != 200) {
				wgetStatus = 8;
				return "error: errno-8 " + c.getResponseCode() + " " + c.getResponseMessage() + "\n";
			}
			in = c.getInputStream();
		} catch (IOException e) {
			wgetStatus = 4;
			return "error: errno-4 " + e + "\n";
		}
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
				wgetBytes += n;
			}
		} catch (IOException e) {
			wgetStatus = 3;
			return "error: errno-3 " + e + "\n";
		} finally {
			out.close();
			in.close();
		}
		wgetStatus = 0;
		return "ok: " + wgetBytes + "\n";
	}

	/** cmd.cgi: runs the command with /bin/sh in the file area; /tmp and /etc/apeg stand for the area's */
	private String sh(String cmd) throws Exception {
		if (cmd == null)
			throw new IOException("missing bang");
		String dir = ap.dir.getAbsolutePath();
		cmd = cmd.replaceAll("(^|[\\s'\"=:<>|;&(])(/tmp|/etc/apeg)(?=$|[/\\s'\"|;&)<>])",
				"$1" + Matcher.quoteReplacement(dir) + "$2");
		ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", cmd).directory(ap.dir).redirectErrorStream(true);
		return new String(run(pb, false), LATIN1).replace(dir + "/", "/").replace(dir, "/");
	}

	/** runs a process (at most 30 s); returns its output; if check, throws when it failed */
	private static byte[] run(ProcessBuilder pb, boolean check) throws Exception {
		pb.redirectErrorStream(true);
		final Process proc = pb.start();
		proc.getOutputStream().close();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread() {
			public void run() {
				try {
					copy(proc.getInputStream(), out);
				} catch (IOException e) {
					// the process ended
				}
			}
		};
		reader.start();
		if (!proc.waitFor(30, TimeUnit.SECONDS))
			proc.destroyForcibly().waitFor();
		reader.join(2000);
		if (check && proc.exitValue() != 0)
			throw new IOException(pb.command().get(0) + " failed: " + out.toString("ISO-8859-1").trim());
		synchronized (out) {
			return out.toByteArray();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			synchronized (out) {
				out.write(b, 0, n);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : body.trim().split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(kv.substring(0, eq), "ISO-8859-1"),
						URLDecoder.decode(kv.substring(eq + 1), "ISO-8859-1"));
		}
		return m;
	}

	/** upload.cgi: decodes "begin MODE PATH" ... "end" into the area; returns the checksum of the data */
	private int uudecode(String text) throws IOException {
		String[] lines = text.split("\r?\n");
		int i = 0;
		while (i < lines.length && !lines[i].startsWith("begin "))
			i++;
		if (i == lines.length)
			throw new IOException("no begin line");
		String[] begin = lines[i].split(" ", 3);
		if (begin.length < 3)
			throw new IOException("bad begin line");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		boolean end = false;
		for (i++; i < lines.length; i++) {
			String l = lines[i];
			if (l.equals("end")) {
				end = true;
				break;
			}
			if (l.length() == 0)
				continue;
			int n = (l.charAt(0) - ' ') & 0x3F;
			for (int j = 1, done = 0; done < n; j += 4) {
				int v = 0;
				for (int k = 0; k < 4; k++)
					v = v << 6 | ((j + k < l.length() ? l.charAt(j + k) : ' ') - ' ') & 0x3F;
				for (int k = 2; k >= 0 && done < n; k--, done++)
					data.write(v >> (8 * k) & 0xFF);
			}
		}
		if (!end)
			throw new IOException("no end line");
		File f = area(begin[2].trim());
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data.toByteArray());
		out.close();
		return checksum(f);
	}

	/** dnload.cgi: the file uuencoded */
	private static String uuencode(File f) throws IOException {
		if (!f.isFile())
			throw new IOException(f.getName() + ": no such file");
		byte[] b = Files.readAllBytes(f.toPath());
		StringBuilder s = new StringBuilder("begin 644 " + f.getName() + "\n");
		for (int i = 0; i < b.length; i += 45) {
			int n = Math.min(45, b.length - i);
			s.append(enc(n));
			for (int j = 0; j < n; j += 3) {
				int v = (b[i + j] & 0xFF) << 16 | (j + 1 < n ? (b[i + j + 1] & 0xFF) << 8 : 0)
						| (j + 2 < n ? b[i + j + 2] & 0xFF : 0);
				for (int k = 18; k >= 0; k -= 6)
					s.append(enc(v >> k));
			}
			s.append('\n');
		}
		return s.append("`\nend\n").toString();
	}

	private static char enc(int v) {
		v &= 0x3F;
		return v == 0 ? '`' : (char) (v + ' ');
	}
}
