package org.velreto;

import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.io.File;

import org.junit.Test;
import org.velreto.cmdIO.CmdJConsole;
import org.velreto.widgets.ConsoleInterface;

/**
 * A console on RMI://localhost with no command server there, in a program of its own.
 */
public class RMINoServerTest {

	/** the text of every console, where the log goes as commands switch System.out */
	static String consoles() {
		StringBuilder text = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w instanceof CmdJConsole)
				text.append(RMITest.text((CmdJConsole) w));
		return text.toString();
	}

	@Test
	public void commandsAreAnsweredAsInvalidUntilTheServerIsThere() throws Exception {
		String port = RMITest.port();
		CmdJConsole rmi = RMITest.newRemote();
		RMITest.type(rmi, "exec echo first");
		RMITest.type(rmi, "exec echo second");
		RMITest.waitFor(() -> RMITest.text(rmi).contains("Invalid command - exec echo second"));
		// a login refused for want of a server: the log keeps its password out
		ConsoleInterface login = CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole",
				"RMI://localhost", true);
		RMITest.waitFor(() -> RMITest.text(login).contains("user: "));
		RMITest.type(login, "someone");
		RMITest.type(login, "kept-secret");
		RMITest.waitFor(() -> consoles().contains("Invalid command - rmilogin"));
		assertFalse(consoles().contains("kept-secret"));

		// the server started, File > New reaches it
		Process server = RMITest.server(port, new File("target/RMINoServerTest-server.log"));
		try {
			CmdJConsole later = RMITest.newRemote();
			RMITest.type(later, "exec echo reached");
			RMITest.waitFor(() -> RMITest.text(later).contains("\nreached\n"));
		} finally {
			server.destroy();
		}
	}
}
