package com.tellanix.startup;

import static org.junit.Assert.assertEquals;

import com.tellanix.GuiFixture;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

import apstub.AccessPoint;

/** The uart bridge over TCP: text lines on stdin become SNN requests, the AP's answers text lines on stdout. */
public class UartTest {

	@Test
	public void textLinesInAnswersOut() throws Exception {
		final AccessPoint ap = GuiFixture.startAp(Files.createTempDirectory("ap").toFile());
		PipedOutputStream stdin = new PipedOutputStream();
		final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		// System.in and System.out are shared by the whole JVM, so they are swapped before the
		// bridge starts and restored in the finally block.
		System.setIn(new PipedInputStream(stdin));
		System.setOut(new PrintStream(stdout, true));
		try {
			Thread bridge = new Thread() {
				public void run() {
					try {
						new uart(new String[] { "host=127.0.0.1", "port=" + ap.snpPort }).run();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			bridge.start();
			// GET system table column 0 (RF channel) row 0, 1 byte; then save
			stdin.write("p010000000100\nd\n".getBytes());
			stdin.flush();
			// Waiting here fixes the order, so the malformed line's reply comes fourth.
			lines(stdout, 3);
			stdin.write("p010\n".getBytes()); // odd hex length
			stdin.flush();
			lines(stdout, 4);
			String channel = String.format("@01000000010%x", ap.tables.getRfChannel());
			assertEquals(channel + "\n^p01\n^d01\n^11200\n", stdout.toString().replace("\r", ""));
			assertEquals(1, ap.snp.saves);
			// Closing the pipe ends the bridge's input; the join waits at most 10 s.
			stdin.close();
			bridge.join(10000);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
			ap.stop();
		}
	}

	static void lines(final ByteArrayOutputStream out, final int n) throws Exception {
		GuiFixture.waitFor(n + " lines", new Callable<Boolean>() {
			public Boolean call() {
				// Both CRLF and LF endings count, and split drops the trailing empty string.
				return out.toString().split("\\r?\\n").length >= n;
			}
		});
	}
}
