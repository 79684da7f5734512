package org.velreto.cmdIO;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Collects what a command prints as a queue of lines, each line queued as soon as it ends, so a
 * reader can take lines while the command still runs.
 */
public class QueueCmdOut extends PrintStream {
	private LinkedBlockingQueue<String> queue;

	private QueueCmdOut(final LinkedBlockingQueue<String> queue) {
		super(new OutputStream() {
			private ByteArrayOutputStream line = new ByteArrayOutputStream();

			public synchronized void write(int b) {
				if (b == '\n') {
					queue.offer(line.toString());
					line.reset();
				} else {
					line.write(b);
				}
			}
		}, true);
		this.queue = queue;
	}

	public static QueueCmdOut getInstance() {
		return new QueueCmdOut(new LinkedBlockingQueue<String>());
	}

	public LinkedBlockingQueue<String> getOutput() {
		return queue;
	}
}
