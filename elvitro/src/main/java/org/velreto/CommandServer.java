package org.velreto;

import java.io.PrintStream;
import java.util.Vector;

import org.velreto.widgets.ConsoleInterface;

/**
 * A place commands run: the local server in this program, or a server reached over RMI. Each
 * has its own console.
 */
public interface CommandServer {

	public ConsoleInterface activate();

	public void deactivate();

	public ConsoleInterface getConsole();

	public String getServerName();

	public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out) throws Exception;

	public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out, PrintStream err)
			throws Exception;

	public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out)
			throws Exception;

	public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out,
			PrintStream err) throws Exception;
}
