package org.velreto;

import org.junit.Test;
import org.velreto.cmdIO.CmdJConsole;

/**
 * A console on RMI://localhost with no command server there, in a program of its own.
 */
public class RMINoServerTest {

	@Test
	public void commandsAreAnsweredAsInvalidAndTheConsoleGoesOn() throws Exception {
		RMITest.port();
		CmdJConsole rmi = RMITest.newRemote();
		RMITest.type(rmi, "exec echo first");
		RMITest.type(rmi, "exec echo second");
		RMITest.waitFor(() -> RMITest.text(rmi).contains("Invalid command - exec echo second"));
	}
}
