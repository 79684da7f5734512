package org.velreto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.velreto.cmdIO.CmdIn;
import org.velreto.cmdIO.CmdJConsole;
import org.velreto.widgets.ConsoleInterface;

/**
 * A console on the RMI command server, the server in a program of its own on this machine.
 */
public class RMITest {

	/**
	 * Polls up to 600 times at 50 ms, about 30 seconds, then asserts once more, so a condition
	 * that turns true during the last sleep still passes.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * An absent or unreadable file reads as empty, so waitFor keeps polling a log the child has
	 * not created yet.
	 */
	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception ex) {
			return "";
		}
	}

	static String text(ConsoleInterface console) {
		return console.getDeviceOut().getText();
	}

	/**
	 * The cast assumes the console's input is a CmdIn.
	 */
	static void type(ConsoleInterface console, String line) {
		((CmdIn) console.getIn()).putInput(line);
	}

	/** a free port for the server's registry and the console's */
	static String port() throws Exception {
		// Port 0 asks the system for any free port; the socket is closed at once so the server can
		// bind that number.
		ServerSocket free = new ServerSocket(0);
		String port = Integer.toString(free.getLocalPort());
		free.close();
		System.setProperty("rmisport", port);
		System.setProperty("rmicport", port);
		return port;
	}

	/** File > New in the program's console: the console it opens on RMI://localhost */
	static CmdJConsole newRemote() throws Exception {
		CommandLine.main(new String[0]);
		CmdJConsole local = (CmdJConsole) CommandLine.getConsole();
		// invokeAndWait runs the "New" action on the event thread and returns only after it, so
		// the new window is there for the scan below.
		SwingUtilities.invokeAndWait(() -> local.actionPerformed(
				new ActionEvent(local, ActionEvent.ACTION_PERFORMED, "New")));
		CmdJConsole remote = null;
		for (Window w : Window.getWindows())
			if (w instanceof CmdJConsole && ((CmdJConsole) w).getTitle().endsWith("[RMI://localhost]"))
				remote = (CmdJConsole) w;
		return remote;
	}

	/** the command server, in a program of its own, once it is bound */
	static Process server(String port, File log) throws Exception {
		// The child uses this JVM's java and class path, and its stderr is merged into the log
		// that waitFor reads.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Drmisport=" + port, "-Drmicport=" + port, "-Djava.rmi.server.hostname=127.0.0.1", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), "org.velreto.RMIServer")
				.redirectErrorStream(true).redirectOutput(log).start();
		waitFor(() -> read(log).contains("RMIServer: bound"));
		return server;
	}

	@Test
	public void commandsRunOnTheServerAndTheirOutputComesBack() throws Exception {
		Process server = server(port(), new File("target/RMITest-server.log"));
		try {
			CmdJConsole remote = newRemote();
			assertTrue(remote.isShowing());
			ConsoleInterface rmi = remote;

			type(rmi, "whereis StringTemplateGroup");
			waitFor(() -> text(rmi).contains("whereis: org/antlr/stringtemplate/StringTemplateGroup.class found at"));
			type(rmi, "exec echo second-command");
			waitFor(() -> text(rmi).contains("\nsecond-command\n"));
			// the next client takes a number of its own
			String next = RMISend.getClientName();
			for (String bound : Naming.list("rmi://localhost:" + System.getProperty("rmisport") + "/"))
				assertFalse(bound, bound.endsWith(next));

			// With true the console prompts "user: "; the two typed lines are the user name and
			// the password.
			ConsoleInterface login = CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole",
					"RMI://localhost", true);
			waitFor(() -> text(login).contains("user: "));
			type(login, "someone");
			type(login, "secret");
			waitFor(() -> text(login).contains("rmilogin: someone logged in"));

			server.destroy();
			// Waiting for the exit makes sure the next command meets a stopped server.
			server.waitFor();
			type(rmi, "exec echo after-stop");
			waitFor(() -> text(rmi).contains("Invalid command - exec echo after-stop"));
			// lset still works, shown by the property appearing in this JVM.
			type(rmi, "lset console.goes.on=yes");
			waitFor(() -> "yes".equals(System.getProperty("console.goes.on")));
		} finally {
			server.destroy();
		}
	}
}
