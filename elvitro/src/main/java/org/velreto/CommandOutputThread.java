package org.velreto;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Prints the text a process sends back as it arrives, and ends when the process is complete.
 * A process has one such thread at a time; creating another for it starts nothing.
 */
public class CommandOutputThread extends Thread {
	private static Hashtable<CommandProcess, CommandOutputThread> spooling =
		new Hashtable<CommandProcess, CommandOutputThread>();
	private CommandProcess process;

	public CommandOutputThread(CommandProcess process) {
		this.process = process;
		setName(new StringBuilder("[CommandOutput ").append(process.getPid()).append("]").toString());
		setDaemon(true);
		if (spooling.putIfAbsent(process, this) == null)
			start();
	}

	public void run() {
		try {
			while (true) {
				synchronized (process) {
					while (process.available() == 0 && !process.isComplete())
						process.wait();
				}
				if (process.available() == 0)
					break;
				StringBuilder text = new StringBuilder();
				while (process.available() > 0)
					text.append((char) process.read());
				OutputStream os = process.getOutputStream();
				PrintStream out = os instanceof PrintStream ? (PrintStream) os : System.out;
				out.print(text.toString());
				out.flush();
			}
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} finally {
			spooling.remove(process);
		}
	}
}
