/*
 * Builds LocalServer instances through their private constructor and fires LocalEvent requests at
 * them. The requests are text commands such as ping, lset and stop, or invoke vectors that name a
 * class, a target and a method with its arguments. Effects are checked through system properties
 * that the called code sets, and waitFor polls because some requests finish after fire returns.
 * The class also checks that LocalSend lists a running command's pid, and that LocalProcess and
 * RMIProcess waitFor block until complete is called.
 */
package org.renvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.velreto.CommandProcess;
import org.velreto.RMIProcess;
import org.velreto.cmdIO.CmdIn;

/**
 * A LocalServer of its own, fired at as a caller of the program would.
 */
public class LocalServerTest {

	/** called by the server with an array after another argument, and before one */
	public static void pre(String key, String[] values) {
		// Receives its key before the array, as the server passes them, and stores the values
		// comma-joined under that key.
		System.setProperty(key, String.join(",", values));
	}

	/**
	 * Same as pre but with the array first and the key last, covering an array followed by another
	 * argument.
	 */
	public static void join(String[] values, String key) {
		System.setProperty(key, String.join(",", values));
	}

	/**
	 * Static so that main, which the server calls by class name, can reach the server the test
	 * built.
	 */
	static LocalServer target;

	/** run as a command, firing at the target server */
	public static void main(String[] args) {
		target.fire(new LocalEvent("lset server.fired=" + args[0], true, System.out, null));
		// String.valueOf turns an unset property into "null", so this property always appears once
		// fire returns; the test then expects "yes".
		System.setProperty("server.fire.returned", String.valueOf(System.getProperty("server.fired")));
	}

	static LocalServer newServer() throws Exception {
		// The no-argument constructor is private, so the test needs reflection with setAccessible
		// to build a server.
		Constructor<LocalServer> cnst = LocalServer.class.getDeclaredConstructor();
		cnst.setAccessible(true);
		return cnst.newInstance();
	}

	/**
	 * Packs the request words into a Vector, the form LocalEvent is given for invoke requests.
	 */
	static Vector<Object> invoke(Object... parms) {
		return new Vector<Object>(Arrays.asList(parms));
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Tries 200 times at 50 ms, about ten seconds, then asserts once more so that a timeout
		// fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void firedRequestsRunOnTheServerThread() throws Exception {
		// as in the console, whose input is System.in
		InputStream stdin = System.in;
		System.setIn(new CmdIn());
		try {
			fire();
		} finally {
			System.setIn(stdin);
		}
	}

	@Test
	public void aCommandSentThroughLocalSendIsListedWhileItRuns() throws Exception {
		InputStream stdin = System.in;
		System.setIn(new CmdIn());
		try {
			CommandProcess process = LocalSend.getInstance().getProcess("exec sleep 1", true, System.out);
			// The pid is listed while "exec sleep 1" runs and is removed once the process
			// completes.
			assertTrue(Collections.list(LocalProcess.getPids()).contains(process.getPid()));
			waitFor(process::isComplete);
			assertFalse(Collections.list(LocalProcess.getPids()).contains(process.getPid()));
		} finally {
			System.setIn(stdin);
		}
	}

	@Test(timeout = 20000)
	public void aProcessWaitedForEndsAtItsCompletion() throws Exception {
		LocalProcess done = new LocalProcess(-1);
		done.complete(3);
		assertEquals(3, done.waitFor());
		RMIProcess remote = new RMIProcess(-1);
		remote.complete(2);
		assertEquals(2, remote.waitFor());

		LocalProcess running = new LocalProcess(-2);
		Thread waiting = new Thread(() -> {
			try {
				running.waitFor();
			} catch (InterruptedException iex) {
			}
		});
		waiting.start();
		Thread.sleep(200);
		// Appending output does not end the wait; only complete does, as the thread still alive
		// after join(500) shows.
		running.appendText("output while it runs\n");
		waiting.join(500);
		assertTrue(waiting.isAlive());
		running.complete(0);
		waiting.join();
	}

	@Test(timeout = 30000)
	public void aCommandFiringAtAServerGoesOnOnceItsEventIsHandled() throws Exception {
		InputStream stdin = System.in;
		File input = Files.createTempFile("input", ".txt").toFile();
		Files.write(input.toPath(), "kept\n".getBytes());
		InputStream in = new FileInputStream(input);
		System.setIn(in);
		try {
			// target must be set before the invoke runs, since the invoked main fires at it.
			target = newServer();
			LocalServer server = newServer();
			// not waited for: the servers of a program share one invoker
			server.fire(new LocalEvent(invoke("invoke", getClass().getName(), 1, "NULL", "main", "[java.lang.String", 1,
					"yes"), false, System.out, null));
			waitFor(() -> System.getProperty("server.fire.returned") != null);
			assertEquals("yes", System.getProperty("server.fire.returned"));
			// the command has ended, and the program's input is still open
			assertEquals('k', in.read());
		} finally {
			System.setIn(stdin);
		}
	}

	void fire() throws Exception {
		LocalServer server = newServer();
		File dir = new File(Files.createTempDirectory("server").toFile(), "made");

		Object ping = server.fire(new LocalEvent("ping", true, System.out, null));
		Object command = server.fire(new LocalEvent("lset server.command=ran", true, System.out, null));
		// Each fire returns an Integer, and a later request gets a larger one.
		assertTrue(((Integer) command).intValue() > ((Integer) ping).intValue());
		server.fire(new LocalEvent(invoke("invoke", "java.lang.System", 1, "NULL", "setProperty",
				"server.static", "ran"), true, System.out, null));
		server.fire(new LocalEvent(invoke("invoke", "java.io.File", 1, dir.getPath(), "mkdir"), true,
				System.out, null));
		server.fire(new LocalEvent(invoke("invoke(best)", "lset", 1, "NULL", "main", "[java.lang.String", 1,
				"server.main=ran"), true, System.out, null));
		server.fire(new LocalEvent(invoke("invoke", getClass().getName(), 1, "NULL", "pre", "server.pre",
				"[java.lang.String", 2, "a", "b"), true, System.out, null));
		server.fire(new LocalEvent(invoke("invoke", getClass().getName(), 1, "NULL", "join", "[java.lang.String", 2,
				"p", "q", "server.join"), true, System.out, null));
		// main and join may finish after fire returns, so the test waits for them; the other
		// properties are asserted at once.
		waitFor(() -> "ran".equals(System.getProperty("server.main")));
		waitFor(() -> "p,q".equals(System.getProperty("server.join")));
		assertEquals("a,b", System.getProperty("server.pre"));
		assertEquals("ran", System.getProperty("server.command"));
		assertEquals("ran", System.getProperty("server.static"));
		assertTrue(dir.isDirectory());

		server.fire(new LocalEvent("stop", true, System.out, null));
		// stop ends the server's thread, which shows as isAlive turning false.
		waitFor(() -> !server.isAlive());
		assertFalse(server.isAlive());
	}
}
