package org.velreto.cmdIO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.velreto.psuedoGestalt.Runner;

/**
 * The console's input: the lines typed on the entry. Once a command has read from it, the lines
 * are the command's until it ends; then the console takes them again. A Runner whose input is
 * piped or redirected reads its own stream instead. Ctrl-D ends the data of the command reading;
 * one that no command read is dropped when the console takes the next line. Closing the stream
 * keeps it open for the console.
 */
public class CmdIn extends InputStream {
	private StringBuilder buffer = new StringBuilder();
	private boolean eod = false;
	/** the Runners that have read from this stream, while they live */
	private HashSet<Thread> readers = new HashSet<Thread>();

	/**
	 * Queues a line; one that does not end in a newline gets one.
	 */
	public synchronized void putInput(String line) {
		buffer.append(line);
		if (!line.endsWith("\n"))
			buffer.append("\n");
		notifyAll();
	}

	public synchronized void eod() {
		eod = true;
		notifyAll();
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n < 0 ? -1 : b[0] & 0xff;
	}

	/**
	 * Blocks for the first byte, then takes the rest of its line, up to len.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		Thread t = Thread.currentThread();
		boolean runner = t instanceof Runner;
		if (runner && ((Runner) t).isRunnerIn() && ((Runner) t).getIn() != this)
			return ((Runner) t).getIn().read(b, off, len);
		if (len == 0)
			return 0;
		synchronized (this) {
			try {
				if (runner)
					readers.add(t);
				while (true) {
					if (runner && buffer.length() == 0 && eod) {
						eod = false;
						return -1;
					}
					readers.removeIf(reader -> !reader.isAlive());
					if (buffer.length() > 0 && (runner || readers.isEmpty()))
						break;
					// A reader's end is not signalled, so the console looks again now and then.
					wait(runner || readers.isEmpty() ? 0 : 250);
				}
			} catch (InterruptedException iex) {
				throw new IOException(iex.toString());
			}
			if (!runner)
				eod = false;
			// One line at most, so a reader that stops after a line leaves the next to the
			// console.
			int eol = buffer.indexOf("\n");
			byte[] data = buffer.substring(0, eol < 0 ? buffer.length() : eol + 1).getBytes();
			int n = Math.min(len, data.length);
			System.arraycopy(data, 0, b, off, n);
			buffer.delete(0, new String(data, 0, n).length());
			return n;
		}
	}

	public synchronized void close() {
		eod = false;
	}
}
