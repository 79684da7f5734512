package org.velreto;

import java.io.File;

import org.junit.Test;
import org.velreto.cmdIO.CmdJConsole;

/**
 * A console on RMI://localhost with no command server there, in a program of its own.
 */
public class RMINoServerTest {

	@Test
	public void commandsAreAnsweredAsInvalidUntilTheServerIsThere() throws Exception {
		String port = RMITest.port();
		CmdJConsole rmi = RMITest.newRemote();
		RMITest.type(rmi, "exec echo first");
		RMITest.type(rmi, "exec echo second");
		RMITest.waitFor(() -> RMITest.text(rmi).contains("Invalid command - exec echo second"));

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
