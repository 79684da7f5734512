package org.velreto.cmdIO;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvatec.LocalSend;

/**
 * The Resources tab as it is on Mac OS X, on the host's stand-ins: the Active Tasks page lists
 * this machine's processes, and a Java one links to its data sheet.
 */
public class MacTest {
	CmdJHTML pane;

	static String sheet(String list, long pid) throws Exception {
		int row = list.indexOf("<td>" + pid + "</td>");
		assertTrue(list, row > 0);
		String page = list.substring(list.indexOf("<a href=\"", row) + "<a href=\"".length());
		page = page.substring(0, page.indexOf("\""));
		return new String(Files.readAllBytes(new File(new URL(page).getFile()).toPath()));
	}

	@Test
	public void activeTasksListProcessesAndTheDataSheetOfAJavaOne() throws Exception {
		// the local server loads the command aliases, as at the program's start
		LocalSend.getInstance();
		// the Java runtime's own fonts and sockets are set up for this machine first
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		new ServerSocket(0, 1, InetAddress.getLoopbackAddress()).close();
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"org.velreto.cmds.exec", "sleep", "60").start();
		String osName = System.getProperty("os.name");
		// as in the console, whose input is System.in when its Resources tab is made; each command
		// closes System.in when it ends
		InputStream stdin = System.in;
		System.setIn(new CmdIn());
		try {
			Thread.sleep(1500);
			System.setProperty("os.name", "Mac OS X");
			SwingUtilities.invokeAndWait(() -> pane = new CmdJHTML());
			String contents = new String(Files.readAllBytes(new File(pane.getTOC()).toPath()));
			int link = contents.indexOf("\">Active Tasks");
			assertTrue(contents, link > 0);
			String tasks = contents.substring(contents.lastIndexOf("file://", link) + "file://".length(), link);
			String list = new String(Files.readAllBytes(new File(tasks).toPath()));
			String sheet = sheet(list, other.pid());
			assertTrue(sheet, sheet.contains(other.pid() + " org.velreto.cmds.exec</h2>"));
			assertTrue(sheet, sheet.contains("<td>main</td>"));
			assertTrue(sheet, sheet.contains("<h3>JIT</h3>"));
			// this JVM cannot attach to itself: its sheet shows no memory pools of the JVM attached before
			sheet = sheet(list, ProcessHandle.current().pid());
			assertFalse(sheet, sheet.contains("Metaspace"));
		} finally {
			System.setProperty("os.name", osName);
			System.setIn(stdin);
			other.destroy();
		}
	}
}
