/*
 * Collects serial bytes in a 1024-byte ring and hands them out line by line. write counts CR and
 * LF bytes in lines and wakes readers, and read waits for a line, then returns the text through
 * the first CR or LF, trimmed.
 */
package com.tellanix.api.transport.serial;

public class SerialBuffer
	{
	final byte[] buf = new byte[1024]; // should use more reliable data structure
	int head = 0;
	int tail = 0;
	int lines = 0;

	public void write(byte[] bp)
		{
		write(bp, 0, bp.length);
		}

	public synchronized void write(byte[] bp, int offset, int length)
		{
		for (int i = 0; i < length; i++)
			{
			// Masking with length minus one wraps the ever-growing index, which works because 1024
			// is a power of two.
			byte c = buf[tail++ & (buf.length - 1)] = bp[offset + i];
			if (c == '\r' || c == '\n')
				lines++;
			}
		if (lines > 0)
			notifyAll();
		}

	public synchronized String read()
		{
		byte[] out = new byte[buf.length];
		int len = 0;
		if (lines == 0)
			try
				{
				wait();
				}
		catch (InterruptedException e)
			{
			e.printStackTrace();
			}

		int total = (tail - head) & (buf.length - 1);

		while (len < total)
			{
			byte c = out[len++] = buf[head++ & (buf.length - 1)];
			if (c == '\r' || c == '\n')
				{
				lines--;
				break;
				}
			}
		return new String(out, 0, len).trim();
		}
	}
