package org.velreto;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * Follows a growing log file from its current end, as tail -f does, and hands each new line to
 * its filters in turn until one has handled it.
 */
public class TailLogger extends Thread {
	static LoggerInterface logger = Logger.getInstance("root.org.cmd.log");
	private String path;
	private Vector<TailLoggerFilter> filters = new Vector<TailLoggerFilter>();
	private boolean done = false;

	public TailLogger(String path) {
		this.path = path;
		setName(new StringBuilder("[TailLogger ").append(path).append("]").toString());
		setDaemon(true);
	}

	/**
	 * The filter starts itself, by its init, when it is first handed a line of its own.
	 */
	public void addFilter(TailLoggerFilter filter) {
		filters.addElement(filter);
	}

	public void run() {
		try (RandomAccessFile log = new RandomAccessFile(path, "r")) {
			log.seek(log.length());
			while (!done) {
				String line = log.readLine();
				if (line == null) {
					sleep(500);
					continue;
				}
				for (int i = 0; i < filters.size(); i++) {
					if (filters.elementAt(i).handled(line) == 1)
						break;
				}
			}
		} catch (IOException ioex) {
			logger.error(new StringBuilder("TailLogger: ").append(path).toString(), ioex);
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		}
	}

	/**
	 * Stops following and lets each filter finish.
	 */
	public void exit() {
		done = true;
		for (int i = 0; i < filters.size(); i++)
			filters.elementAt(i).exit();
	}
}
