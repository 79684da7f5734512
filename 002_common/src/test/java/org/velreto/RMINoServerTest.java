package org.velreto;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.velreto.cmdIO.CmdJConsole;

/**
 * A console on RMI://localhost with no command server there, in a program of its own.
 */
public class RMINoServerTest {

	@Test
	public void commandsAreAnsweredAsInvalidAndTheConsoleGoesOn() throws Exception {
		ServerSocket free = new ServerSocket(0);
		String port = Integer.toString(free.getLocalPort());
		free.close();
		System.setProperty("rmisport", port);
		System.setProperty("rmicport", port);
		CommandLine.main(new String[0]);
		CmdJConsole local = (CmdJConsole) CommandLine.getConsole();
		SwingUtilities.invokeAndWait(() -> local.actionPerformed(
				new ActionEvent(local, ActionEvent.ACTION_PERFORMED, "New")));
		CmdJConsole remote = null;
		for (Window w : Window.getWindows())
			if (w instanceof CmdJConsole && ((CmdJConsole) w).getTitle().endsWith("[RMI://localhost]"))
				remote = (CmdJConsole) w;
		CmdJConsole rmi = remote;

		RMITest.type(rmi, "exec echo first");
		RMITest.type(rmi, "exec echo second");
		RMITest.waitFor(() -> RMITest.text(rmi).contains("Invalid command - exec echo second"));
	}
}
