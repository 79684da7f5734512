package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.velreto.psuedoGestalt.Runner;

/**
 * exec program [args]: runs an operating-system program and prints what it writes, its errors
 * among it, as it comes.
 */
public class exec {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("exec: missing program");
			return;
		}
		run(args);
	}

	/**
	 * @return the program's exit value, or -1 when it could not be started
	 */
	public static int run(String[] command) {
		try {
			Process proc = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader rdr = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			// A Runner with output of its own, as CommandShell gives one, gets the lines itself.
			Thread t = Thread.currentThread();
			PrintStream out = t instanceof Runner && ((Runner) t).isRunnerOut() ? ((Runner) t).getOut() : System.out;
			String line;
			while ((line = rdr.readLine()) != null)
				out.println(line);
			return proc.waitFor();
		} catch (IOException ioex) {
			System.out.println(new StringBuilder("exec: ").append(ioex.getMessage()).toString());
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		}
		return -1;
	}
}
