package org.velreto.psuedoGestalt;

import java.io.PrintStream;

import org.velreto.CommandParser;

import elvitro.psuedoGestalt.GestaltInvoker;

/**
 * Runs a command line on the calling thread's behalf, with its output and errors on the given
 * streams, and with sync returns when it is done. It waits on an invoker of its own, so a command
 * may run others this way.
 */
public class CommandShell {
	private CommandParser parser = new CommandParser();

	public void command(String line, boolean sync, PrintStream out, PrintStream err) {
		parser.setDefaultOut(out);
		Runner[] runners = parser.parse(CommandParser.words(line));
		if (runners == null)
			return;
		GestaltInvoker invoker = new GestaltInvoker();
		for (int i = 0; i < runners.length; i++) {
			// every command of a pipe but the last runs unwaited, so each reads while the one
			// before it writes
			boolean async = !sync || i < runners.length - 1;
			runners[i].setErr(err);
			runners[i].setAsync(async);
			runners[i].setInvoker(invoker);
			invoker.exec(runners[i], async);
		}
	}
}
