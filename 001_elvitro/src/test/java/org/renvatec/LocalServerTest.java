package org.renvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.velreto.CommandProcess;
import org.velreto.cmdIO.CmdIn;

/**
 * A LocalServer of its own, fired at as a caller of the program would.
 */
public class LocalServerTest {

	/** called by the server with an array after another argument, and before one */
	public static void pre(String key, String[] values) {
		System.setProperty(key, String.join(",", values));
	}

	public static void join(String[] values, String key) {
		System.setProperty(key, String.join(",", values));
	}

	static Vector<Object> invoke(Object... parms) {
		return new Vector<Object>(Arrays.asList(parms));
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void firedRequestsRunOnTheServerThread() throws Exception {
		// as in the console, whose input is System.in; each command closes System.in when it ends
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
			assertTrue(Collections.list(LocalProcess.getPids()).contains(process.getPid()));
			waitFor(process::isComplete);
			assertFalse(Collections.list(LocalProcess.getPids()).contains(process.getPid()));
		} finally {
			System.setIn(stdin);
		}
	}

	void fire() throws Exception {
		Constructor<LocalServer> cnst = LocalServer.class.getDeclaredConstructor();
		cnst.setAccessible(true);
		LocalServer server = cnst.newInstance();
		File dir = new File(Files.createTempDirectory("server").toFile(), "made");

		Object ping = server.fire(new LocalEvent("ping", true, System.out, null));
		Object command = server.fire(new LocalEvent("lset server.command=ran", true, System.out, null));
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
		waitFor(() -> "ran".equals(System.getProperty("server.main")));
		waitFor(() -> "p,q".equals(System.getProperty("server.join")));
		assertEquals("a,b", System.getProperty("server.pre"));
		assertEquals("ran", System.getProperty("server.command"));
		assertEquals("ran", System.getProperty("server.static"));
		assertTrue(dir.isDirectory());

		server.fire(new LocalEvent("stop", true, System.out, null));
		waitFor(() -> !server.isAlive());
		assertFalse(server.isAlive());
	}
}
