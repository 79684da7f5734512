package org.velreto.cmdIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velreto.CommandLine;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.SwingTextArea;

/**
 * The console as the program opens it, with commands typed on its entry line.
 */
public class ConsoleTest {
	static CmdJConsole console;

	@BeforeClass
	public static void start() throws Exception {
		File app = new File("target/ConsoleTest.app");
		File profile = new File(app, "Contents/Resources/Java/profile");
		profile.getParentFile().mkdirs();
		FileWriter out = new FileWriter(profile);
		out.write("lset profile.first=one\n\nlset profile.second=two\n");
		out.close();
		System.setProperty("app", app.getPath());
		CommandLine.main(new String[0]);
		console = (CmdJConsole) CommandLine.getConsole();
		waitFor(() -> "two".equals(System.getProperty("profile.second")));
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++)
			Thread.sleep(50);
		assertTrue(console == null ? "console not open" : terminal(), condition.holds());
	}

	static String terminal() {
		return console.getDeviceOut().getText();
	}

	static void type(String line) {
		console.entry.setText(line);
		console.doLine();
	}

	@Test
	public void opensWithItsTabsMenusAndReady() {
		assertEquals("CommandConsole - Untitled 0 [local]", console.getTitle());
		MenuBarInterface bar = console.getMenuBarInterface();
		String[] menus = { "File", "Edit", "Options", "Font", "Classpath", "Windows" };
		assertEquals(menus.length, bar.getMenuCount());
		for (int i = 0; i < menus.length; i++)
			assertEquals(menus[i], ((JMenu) bar.getMenuInterface(i)).getText());
		JTabbedPane tabs = null;
		for (Component c : console.getContentPane().getComponents())
			if (c instanceof JTabbedPane)
				tabs = (JTabbedPane) c;
		assertEquals("Terminal", tabs.getTitleAt(0));
		assertEquals("Resources", tabs.getTitleAt(1));
		assertEquals("History", tabs.getTitleAt(2));
		assertTrue(terminal().startsWith("ready\n"));
	}

	@Test
	public void profileRanAtStart() {
		assertEquals("one", System.getProperty("profile.first"));
		assertEquals("two", System.getProperty("profile.second"));
	}

	@Test
	public void commandsPrintStyledIntoTheTerminal() throws Exception {
		type("whereis StringTemplateGroup");
		waitFor(() -> terminal().contains("whereis: org/antlr/stringtemplate/StringTemplateGroup.class found at"));
		type("whereis NoSuchClassAnywhere");
		waitFor(() -> terminal().contains("whereis: NoSuchClassAnywhere not found"));
		int found = terminal().indexOf("whereis: NoSuchClassAnywhere not found");
		StyledDocument doc = ((JTextPane) ((SwingTextArea) console.getDeviceOut()).getViewport().getView())
				.getStyledDocument();
		int notFound = found + "whereis: NoSuchClassAnywhere ".length();
		assertEquals(java.awt.Color.red,
				StyleConstants.getForeground(doc.getCharacterElement(notFound).getAttributes()));
	}

	@Test
	public void unknownCommandIsReportedAndTheConsoleGoesOn() throws Exception {
		type("NoSuchCommand at all");
		waitFor(() -> terminal().contains("CommandParser: NoSuchCommand: command not found"));
		type("lset console.after=yes");
		waitFor(() -> "yes".equals(System.getProperty("console.after")));
	}

	@Test
	public void redirectedOutputGoesToItsFileNotTheTerminal() throws Exception {
		File file = new File("target/ConsoleTest.out");
		file.delete();
		type("exec echo redirected-line > " + file.getPath());
		waitFor(() -> file.exists() && file.length() > 0);
		waitFor(() -> new String(readAll(file)).equals("redirected-line\n"));
		type("lset redirect.done=yes");
		waitFor(() -> "yes".equals(System.getProperty("redirect.done")));
		assertFalse(terminal().contains("redirected-line\n"));
	}

	static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception ex) {
			return new byte[0];
		}
	}
}
