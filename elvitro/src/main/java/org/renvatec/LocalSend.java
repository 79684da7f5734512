package org.renvatec;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.velreto.CommandLine;
import org.velreto.CommandProcess;
import org.velreto.CommandProcessIS;
import org.velreto.CommandServer;
import org.velreto.widgets.ConsoleInterface;

/**
 * The command server inside this program: each request is fired at the LocalServer, which runs
 * it on its own thread with output straight to System.out, so the process handed back carries
 * only the pid as its result.
 */
public class LocalSend implements CommandServer {
	public static final String SERVER_NAME = "local";
	private static LocalSend instance = null;
	private ConsoleInterface console = null;

	/**
	 * Starts the local server, which loads command.properties before a command is parsed.
	 */
	private LocalSend() {
		LocalServer.getInstance();
	}

	public static synchronized CommandServer getInstance() {
		if (instance == null)
			instance = new LocalSend();
		return instance;
	}

	/**
	 * Opens the console on the first call, then shows it.
	 */
	public ConsoleInterface activate() {
		if (console == null)
			console = CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole", SERVER_NAME);
		console.activate();
		return console;
	}

	public void deactivate() {
		console.deactivate();
	}

	public ConsoleInterface getConsole() {
		return console;
	}

	public String getServerName() {
		return SERVER_NAME;
	}

	public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out) {
		return getProcess((Object) invoke, waitonit, out, null);
	}

	public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out, PrintStream err) {
		return getProcess((Object) invoke, waitonit, out, err);
	}

	public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out) {
		return getProcess((Object) invoke, waitonit, out, null);
	}

	public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out,
			PrintStream err) {
		return getProcess((Object) invoke, waitonit, out, err);
	}

	private CommandProcess getProcess(Object parm, boolean waitonit, PrintStream out, PrintStream err) {
		Integer pid = (Integer) LocalServer.getInstance().fire(new LocalEvent(parm, waitonit, out, err));
		LocalProcess process = LocalProcess.get(pid);
		// A request the server has handled already is no longer listed: it comes back complete.
		if (process == null) {
			process = new LocalProcess(pid);
			process.complete(0);
		}
		return process;
	}

	public static int waitFor(LocalProcess process) {
		return -1;
	}

	public static int exitValue(LocalProcess process) {
		return -1;
	}

	public static OutputStream getOutputStream(LocalProcess process) {
		return null;
	}

	public static InputStream getErrorStream(LocalProcess process) {
		return null;
	}

	public static InputStream getInputStream(LocalProcess process) {
		return new CommandProcessIS(process);
	}

	public static void destroy(LocalProcess process) {
	}
}
