package com.tellanix.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import apstub.AccessPoint;

/** The uart bridge over a serial port (tty= speed=): the same text lines as over TCP, carried on the line. */
public class UartSerialTest {

	@Test
	public void tableAndSaveLinesOverTheSerialLine() throws Exception {
		File dir = Files.createTempDirectory("uart").toFile();
		final String[] tty = new String[2];
		Process socat = GuiFixture.ptyPair(dir, tty);
		System.setProperty("gnu.io.rxtx.SerialPorts", tty[1]);
		AccessPoint ap = GuiFixture.startAp(dir, "snp=0", "http=0", "tty=" + tty[0]);
		PipedOutputStream stdin = new PipedOutputStream();
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		System.setIn(new PipedInputStream(stdin));
		System.setOut(new PrintStream(stdout, true));
		try {
			new Thread(() -> {
				try {
					new uart(new String[] { "tty=" + tty[1].substring(5), "speed=115200" }).run(); // pts/N: "/dev/" is implied
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			// GET the RF channel; SET ccFixedLatency (a number: little-endian in the text) and colorCode (hex: as
			// written), GET ccFixedLatency back; save
			stdin.write("p010000000100\np01010e00023412\np01011000021234\np01000e00020000\nd\n".getBytes());
			stdin.flush();
			UartTest.lines(stdout, 7);
			String channel = String.format("@01000000010%x", ap.tables.getRfChannel());
			assertEquals(channel + "\n^p01\n^p01\n^p01\n@01000e00023412\n^p01\n^d01\n", stdout.toString().replace("\r", ""));
			assertArrayEquals(new byte[] { 0x12, 0x34 }, ap.tables.get(1, 0, 14));
			assertArrayEquals(new byte[] { 0x12, 0x34 }, ap.tables.get(1, 0, 16));
			assertEquals(1, ap.serial.saves);
			assertTrue(ap.tables.saved());
			stdin.close();
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
			ap.stop();
			socat.destroy();
		}
	}
}
