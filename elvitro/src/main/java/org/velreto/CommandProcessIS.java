package org.velreto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text a process sends back; the stream ends when the process is complete and all of
 * its text is read.
 */
public class CommandProcessIS extends InputStream {
	private CommandProcess process;

	public CommandProcessIS(CommandProcess process) {
		this.process = process;
	}

	public int read() throws IOException {
		synchronized (process) {
			try {
				while (process.available() == 0 && !process.isComplete())
					process.wait();
			} catch (InterruptedException iex) {
				throw new IOException(iex.toString());
			}
		}
		if (process.available() == 0)
			return -1;
		return process.read();
	}

	public int available() {
		return process.available();
	}
}
