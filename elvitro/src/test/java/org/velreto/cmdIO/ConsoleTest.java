/*
 * Drives the program's console end to end: start launches it once through CommandLine.main with a
 * profile to run and a fresh GC log to tail, and every test then shares that one static console.
 * Tests put a line on the entry and call doLine, or post menu actions and key events on the Swing
 * event thread. They then poll the terminal's text or system properties with waitFor, because the
 * effects show up after the call returns. settle lets queued Swing work finish before a styled
 * document or a copied text is read.
 */
package org.velreto.cmdIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.velreto.CommandLine;
import org.velreto.VerboseGCTailLogFilter;
import org.velreto.widgets.AWTTextArea;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.ScrollText;
import org.velreto.widgets.SwingTextArea;

/**
 * The console as the program opens it, with commands typed on its entry line. The view swap runs
 * last, as its name sorts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleTest {
	/**
	 * Shared by every test and by the static helpers, and set once by start; while it is null,
	 * waitFor reports "console not open" instead of reading the terminal.
	 */
	static CmdJConsole console;
	/**
	 * Given to the program as cmdlog.system; start empties it, so the only GC lines the program
	 * can see are the ones gcLogLinesAreCountedAsTheyCome appends.
	 */
	static File gclog = new File("target/ConsoleTest-gc.log");

	/**
	 * Opens the program's console once for every test class that needs it.
	 */
	@BeforeClass
	public static synchronized void start() throws Exception {
		// The null check keeps a second call from launching the program again, and synchronized
		// makes that check hold if callers race.
		if (console != null)
			return;
		// The profile sits under <app>/Contents/Resources/Java, and the app property points the
		// program at that folder; its two lset lines, with a blank line between them, must both
		// run, as profileRanAtStart checks.
		File app = new File("target/ConsoleTest.app");
		File profile = new File(app, "Contents/Resources/Java/profile");
		profile.getParentFile().mkdirs();
		FileWriter out = new FileWriter(profile);
		out.write("lset profile.first=one\n\nlset profile.second=two\n");
		out.close();
		System.setProperty("app", app.getPath());
		// Deleting and then creating the file leaves it empty, so lines from an earlier run are
		// not counted.
		gclog.delete();
		gclog.createNewFile();
		System.setProperty("cmdlog.system", gclog.getPath());
		CommandLine.main(new String[0]);
		// The cast lets the tests reach package-visible members of the console such as entry,
		// tabs, htmlhist and find_text.
		console = (CmdJConsole) CommandLine.getConsole();
		// Waiting for the property set on the profile's last line makes every test start after the
		// whole profile has run.
		waitFor(() -> "two".equals(System.getProperty("profile.second")));
	}

	/**
	 * A no-argument check for waitFor to poll; the tests supply it as a lambda.
	 */
	interface Condition {
		boolean holds();
	}

	/**
	 * Polls up to 600 times at 50 ms, about 30 seconds, and stops as soon as the condition holds;
	 * a final check then fails the test with the whole terminal text as its message.
	 */
	static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.holds(); i++)
			Thread.sleep(50);
		assertTrue(console == null ? "console not open" : terminal(), condition.holds());
	}

	/**
	 * Reads whichever device currently takes output, so after the view swap it reads the new view.
	 */
	static String terminal() {
		return console.getDeviceOut().getText();
	}

	/**
	 * As typed: Return puts its newline on the entry before the line is taken.
	 */
	static void type(String line) {
		// Tests call this from the test thread and then wait for the effect they expect, instead
		// of assuming the command has finished when doLine returns.
		console.entry.setText(line + "\n");
		console.doLine();
	}

	@Test
	public void opensWithItsTabsMenusAndReady() {
		// The title, the menus in bar order and the tab titles by index are all checked exactly,
		// so reordering any of them fails here.
		assertEquals("CommandConsole - Untitled 0 [local]", console.getTitle());
		MenuBarInterface bar = console.getMenuBarInterface();
		String[] menus = { "File", "Edit", "Options", "Font", "Classpath", "Windows" };
		assertEquals(menus.length, bar.getMenuCount());
		for (int i = 0; i < menus.length; i++)
			assertEquals(menus[i], ((JMenu) bar.getMenuInterface(i)).getText());
		// The tabbed pane is picked out by type among the content pane's children, not by its
		// position.
		JTabbedPane tabs = null;
		for (Component c : console.getContentPane().getComponents())
			if (c instanceof JTabbedPane)
				tabs = (JTabbedPane) c;
		assertEquals("Terminal", tabs.getTitleAt(0));
		assertEquals("Resources", tabs.getTitleAt(1));
		assertEquals("History", tabs.getTitleAt(2));
		// The check is startsWith and not equals, because tests that sort before this one have
		// already added output after ready.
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
		waitFor(() -> terminal().contains("whereis: NoSuchClassAnywhere not found\n"));
		// settle waits until the event thread has run every task queued before it, so the style
		// attributes are in the document before they are read.
		settle();
		int found = terminal().indexOf("whereis: NoSuchClassAnywhere not found");
		StyledDocument doc = ((JTextPane) ((SwingTextArea) console.getDeviceOut()).getViewport().getView())
				.getStyledDocument();
		// The first index of the line is f, and "whereis: NoSuchClassAnywhere " is 29 characters
		// long, so f + 29 is the first character of "not", which must be red.
		int notFound = found + "whereis: NoSuchClassAnywhere ".length();
		assertEquals(java.awt.Color.red,
				StyleConstants.getForeground(doc.getCharacterElement(notFound).getAttributes()));
	}

	@Test
	public void unknownCommandIsReportedAndTheConsoleGoesOn() throws Exception {
		// The line's first word is not a command; it must be reported, and the lset that follows
		// must still take effect, which shows the console kept reading.
		type("NoSuchCommand at all");
		waitFor(() -> terminal().contains("CommandParser: NoSuchCommand: command not found"));
		type("lset console.after=yes");
		waitFor(() -> "yes".equals(System.getProperty("console.after")));
	}

	@Test
	public void redirectedOutputGoesToItsFileNotTheTerminal() throws Exception {
		File file = new File("target/ConsoleTest.out");
		file.delete();
		// The > sends exec's output to the file; the first wait sees the file appear, and the
		// second waits for its exact contents, since readAll gives an empty array while the file
		// cannot be read.
		type("exec echo redirected-line > " + file.getPath());
		waitFor(() -> file.exists() && file.length() > 0);
		waitFor(() -> new String(readAll(file)).equals("redirected-line\n"));
		// This later command must complete before the final check is made, so the terminal check
		// runs only after exec's output would have arrived.
		type("lset redirect.done=yes");
		waitFor(() -> "yes".equals(System.getProperty("redirect.done")));
		// The check includes the newline, so the echoed command line, where redirected-line is
		// followed by a space, does not match.
		assertFalse(terminal().contains("redirected-line\n"));
	}

	/**
	 * An empty task run with invokeAndWait returns only after every task queued on the event
	 * thread before it has run.
	 */
	static void settle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * Passes the menu item's action command straight to the console's listener on the event thread
	 * and waits for it, as a click on that item would.
	 */
	static void menu(String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> console.actionPerformed(
				new ActionEvent(console, ActionEvent.ACTION_PERFORMED, command)));
	}

	@Test
	public void gcLogLinesAreCountedAsTheyCome() throws Exception {
		// Appends to the log that the program tails; the middle line is not GC output and must be
		// skipped, so the count comes to exactly two.
		FileWriter out = new FileWriter(gclog, true);
		out.write("[GC 3527K->3257K(7936K), 0.0191074 secs]\nnot a gc line\n[GC 571422K->570232K(584296K), 0.0019209 secs]\n");
		out.close();
		waitFor(() -> VerboseGCTailLogFilter.num_of_gcs == 2);
		// The two lines go from 3527K to 3257K and from 571422K to 570232K, freeing 270K and
		// 1190K, 1460K together; the filter's running total holds this as -1460.
		assertEquals(-1460, VerboseGCTailLogFilter.tot_freed);
		// The minimum and maximum are the two pause times, compared with zero tolerance.
		assertEquals(0.0019209f, VerboseGCTailLogFilter.gc_min, 0f);
		assertEquals(0.0191074f, VerboseGCTailLogFilter.gc_max, 0f);
	}

	@Test
	public void editClasspathSetsTheClassPathThatSearchesRead() throws Exception {
		// The class path is restored in finally so that later tests search the original one.
		String saved = System.getProperty("java.class.path");
		String edited = saved + File.pathSeparator + "/edited/classes";
		try {
			// invokeLater returns at once, so the test thread can go on to find the dialog the
			// edit action opens even if the action keeps the event thread busy until the dialog
			// closes.
			SwingUtilities.invokeLater(() -> console.actionPerformed(
					new ActionEvent(console, ActionEvent.ACTION_PERFORMED, "edit")));
			// A one-slot array lets the lambda hand the dialog it finds back out.
			JDialog[] dialog = new JDialog[1];
			waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dialog[0] = (JDialog) w;
				return dialog[0] != null;
			});
			SwingUtilities.invokeAndWait(() -> {
				JTextField field = (JTextField) find(dialog[0], JTextField.class, null);
				// The field must open showing the current class path; OK then stores the edited
				// text as java.class.path.
				assertEquals(saved, field.getText());
				field.setText(edited);
				((JButton) find(dialog[0], JButton.class, "OK")).doClick();
			});
			waitFor(() -> edited.equals(System.getProperty("java.class.path")));
		} finally {
			System.setProperty("java.class.path", saved);
		}
	}

	/**
	 * Searches depth first for the first component of the given type, also matching its text when
	 * text is given; that text is read through JButton.getText, so a non-null text goes only with
	 * JButton.class. A hit inside a container is found by searching that container a second time.
	 */
	static Component find(Container in, Class<?> type, String text) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
				return c;
			if (c instanceof Container && find((Container) c, type, text) != null)
				return find((Container) c, type, text);
		}
		return null;
	}

	@Test
	public void aConsoleWhoseInputFailsEnds() throws Exception {
		// Opens a second console; the test waits until its imp thread is parked in a wait,
		// interrupts it there, and expects the thread to end within ten seconds.
		CmdJConsole other = (CmdJConsole) CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole", "local");
		waitFor(() -> other.imp.getState() == Thread.State.WAITING || other.imp.getState() == Thread.State.TIMED_WAITING);
		other.imp.interrupt();
		other.imp.join(10000);
		assertFalse(other.imp.isAlive());
		// dispose runs on the event thread and closes only the extra console, leaving the shared
		// one open.
		SwingUtilities.invokeAndWait(other::dispose);
	}

	@Test
	public void historyBringsBackCommandsAndCopiesTheTerminal() throws Exception {
		// Two commands, so that Up can walk back over both of them.
		type("lset history.first=1");
		type("lset history.second=2");
		waitFor(() -> "2".equals(System.getProperty("history.second")));
		// Up steps from the newest command to older ones and Down steps back toward the newest;
		// one Down past the newest gives an empty string.
		assertEquals("lset history.second=2", console.htmlhist.getCommand(KeyEvent.VK_UP));
		assertEquals("lset history.first=1", console.htmlhist.getCommand(KeyEvent.VK_UP));
		assertEquals("lset history.second=2", console.htmlhist.getCommand(KeyEvent.VK_DOWN));
		assertEquals("", console.htmlhist.getCommand(KeyEvent.VK_DOWN));
		settle();
		// After settle, the History tab's text must be exactly the terminal's text.
		assertEquals(terminal(), console.historyText.getText());
	}

	@Test
	public void findNextHighlightsTheTextOrReportsItMissing() throws Exception {
		// The same command is run twice, so the text appears twice: split gives three pieces when
		// there are two occurrences.
		type("whereis FindMeTwice");
		type("whereis FindMeTwice");
		waitFor(() -> terminal().split("FindMeTwice not found").length == 3);
		JTextComponent text = (JTextComponent) ((SwingTextArea) console.getDeviceOut()).getViewport().getView();
		// The caret is put at 0 so that each forward search starts from the top.
		SwingUtilities.invokeAndWait(() -> text.setCaretPosition(0));
		int[] found = new int[2];
		for (int i = 0; i < 2; i++) {
			// The lower-case text is expected to match "FindMeTwice not", so the search ignores
			// case; find_text and the direction are set again on each pass.
			console.find_text = "findmetwice not";
			console.dir_forward = true;
			// After this key typed with Ctrl held, the caret must sit at the match, with exactly
			// one highlight starting at that same offset.
			SwingUtilities.invokeAndWait(() -> console.keyTyped(new KeyEvent(text, KeyEvent.KEY_TYPED,
					System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, (char) 7)));
			found[i] = text.getCaretPosition();
			assertEquals(1, text.getHighlighter().getHighlights().length);
			assertEquals(found[i], text.getHighlighter().getHighlights()[0].getStartOffset());
			assertEquals("FindMeTwice not", terminal().substring(found[i], found[i] + 15));
		}
		// The second search starts past the first match and finds the later one.
		assertTrue(found[1] > found[0]);
		// For text that is not in the terminal, the key clears find_text, leaves the caret on the
		// last match, and prints a "not found" line.
		console.find_text = "absent from the terminal";
		SwingUtilities.invokeAndWait(() -> console.keyTyped(new KeyEvent(text, KeyEvent.KEY_TYPED,
				System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, (char) 7)));
		assertEquals(null, console.find_text);
		assertEquals(found[1], text.getCaretPosition());
		waitFor(() -> terminal().contains("absent from the terminal not found"));
	}

	@Test
	public void fontMenuSetsSizeAndFamily() throws Exception {
		// Size items are named by their number; choosing 14 sets the font of both the output
		// device and the entry.
		menu("14");
		assertEquals(14, console.getDeviceOut().getFont().getSize());
		assertEquals(14, console.entry.getFont().getSize());
		// Index 3 is the Font menu, in the bar order that opensWithItsTabsMenusAndReady checks.
		JMenu font = (JMenu) console.getMenuBarInterface().getMenuInterface(3);
		// the clicked item checks itself; the others are cleared
		for (int i = 0; i < 6; i++)
			if (!font.getItem(i).getText().equals("14"))
				assertFalse(font.getItem(i).getText(), ((JCheckBoxMenuItem) font.getItem(i)).getState());
		// A family item changes the family but keeps the size chosen before.
		menu("Serif");
		assertEquals("Serif", console.getDeviceOut().getFont().getName());
		assertEquals(14, console.getDeviceOut().getFont().getSize());
	}

	@Test
	public void jirbRunsIrbOnTheEntryLine() throws Exception {
		// The class name is typed as a command; irb then takes the following entry lines until
		// exit.
		type("us.ixtaro.scripting.Jirb");
		waitFor(() -> terminal().contains("irb(main):001:0>"));
		type("6*7");
		waitFor(() -> terminal().contains("\n42\n"));
		// An exception raised in irb is printed, and irb keeps reading.
		type("raise 'irb goes on'");
		waitFor(() -> terminal().contains("RuntimeError: irb goes on"));
		// HP.new.hp runs a console command from Ruby, and its output is shown as an array; poll on
		// the object hpQ returns must give the line checked below, shown quoted as irb prints
		// strings.
		type("HP.new.hp('whereis', 'StringTemplateGroup').to_a");
		waitFor(() -> terminal().contains("\"whereis: org/antlr/stringtemplate/StringTemplateGroup.class found at "));
		type("HP.new.hpQ('whereis', 'StringTemplateGroup').poll");
		waitFor(() -> terminal().contains("\"whereis: looking for StringTemplateGroup in context extended\"\n"));
		settle();
		StyledDocument doc = ((JTextPane) ((SwingTextArea) console.getDeviceOut()).getViewport().getView())
				.getStyledDocument();
		// The irb prompt is drawn in the colour RGB 164, 0, 0.
		assertEquals(new java.awt.Color(164, 0, 0), StyleConstants.getForeground(
				doc.getCharacterElement(terminal().indexOf("irb(main):001:0>")).getAttributes()));
		// The lset takes effect only if exit handed the entry back to the console; had irb kept
		// reading, the property would never be set.
		type("exit");
		type("lset after.jirb=yes");
		waitFor(() -> "yes".equals(System.getProperty("after.jirb")));
	}

	/**
	 * True when any live thread's name ends with the given text; the Jirb tests use it to see that
	 * command start and stop.
	 */
	static boolean running(String target) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().endsWith(target) && t.isAlive())
				return true;
		return false;
	}

	@Test
	public void jirbStopsAtTheEndOfItsInput() throws Exception {
		File empty = new File("target/ConsoleTest-empty.rb");
		empty.delete();
		empty.createNewFile();
		// Waits for any Jirb left over from the earlier test to end, so the waits below can only
		// see this run's thread.
		waitFor(() -> !running("us.ixtaro.scripting.Jirb"));
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// System.err is captured so any stack trace Jirb prints can be checked afterwards; the old
		// stream is put back in finally.
		System.setErr(new PrintStream(errors, true));
		try {
			// The < gives the empty file as input, so Jirb must start, reach end of input at once,
			// and stop.
			type("us.ixtaro.scripting.Jirb < " + empty.getPath());
			waitFor(() -> running("us.ixtaro.scripting.Jirb"));
			waitFor(() -> !running("us.ixtaro.scripting.Jirb"));
		} finally {
			System.setErr(err);
		}
		// No stack frame from Jirb may appear, so reaching end of input must end it without an
		// exception trace.
		assertFalse(errors.toString(), errors.toString().contains("at us.ixtaro.scripting.Jirb"));
	}

	@Test
	public void aPipeCarriesMoreThanItsBufferAndTheConsoleGoesOn() throws Exception {
		// seq prints print(1) through print(3000), which Rhino's shell runs to print each number;
		// the whereis after it checks that the console still answers once the pipe is done.
		type("exec seq -f print(%g) 1 3000 | org.mozilla.javascript.tools.shell.Main");
		waitFor(() -> terminal().contains("\n2999\n3000\n"));
		type("whereis AfterThePipe");
		waitFor(() -> terminal().contains("whereis: AfterThePipe not found"));
	}

	/**
	 * Delivers a key release to the console's listener on the event thread, with the entry as the
	 * event's source.
	 */
	static void release(int code, char c, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> console.keyReleased(new KeyEvent((Component) console.entry,
				KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, c)));
	}

	@Test
	public void processToolsDumpListAndRun() throws Exception {
		// Counts the dumps already in the terminal: split gives one more piece than there are
		// occurrences, so each new dump raises the count by exactly one.
		int before = terminal().split("Full thread dump").length;
		// Backslash with Ctrl, and then with Ctrl and Shift, must each add one thread dump.
		release(KeyEvent.VK_BACK_SLASH, (char) 28, KeyEvent.CTRL_DOWN_MASK);
		waitFor(() -> terminal().split("Full thread dump").length == before + 1);
		release(KeyEvent.VK_BACK_SLASH, (char) 28, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		waitFor(() -> terminal().split("Full thread dump").length == before + 2);
		// Backspace with Ctrl must print the ps: runners list, with the ps command itself among
		// the entries.
		release(KeyEvent.VK_BACK_SPACE, '\b', KeyEvent.CTRL_DOWN_MASK);
		waitFor(() -> terminal().contains("ps: runners\n") && terminal().contains(" org.velreto.cmds.ps\n"));

		// A separate JVM runs the program's exec command with sleep 30; Jstack on its pid must add
		// a dump that shows exec's main frame.
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"org.velreto.cmds.exec", "sleep", "30").start();
		try {
			type("org.velreto.exec.Jstack " + other.pid());
			waitFor(() -> terminal().split("Full thread dump").length == before + 3
					&& terminal().contains("org.velreto.cmds.exec.main"));
		} finally {
			// destroy runs in finally, so the sleeping JVM does not outlive a failed wait.
			other.destroy();
		}
		// The terminal shows the command line followed by its output, and a program that cannot be
		// started is reported with the "Cannot run program" message of the exception.
		type("exec ls -d target");
		waitFor(() -> terminal().contains("exec ls -d target\ntarget\n"));
		type("exec no-such-program-anywhere");
		waitFor(() -> terminal().contains("exec: Cannot run program \"no-such-program-anywhere\""));
	}

	@Test
	public void viewsSwapInTheTerminalTabAndOutputFollows() throws Exception {
		// The size is saved so the test can check at the end that swapping views does not resize
		// the window.
		java.awt.Dimension size = console.getSize();
		// Display puts a ScrollText into the Terminal tab and Text puts an AWTTextArea there;
		// after each swap, output must go to the view that is current.
		menu("Display");
		assertTrue(console.getDeviceOut() instanceof ScrollText);
		assertEquals(console.getDeviceOut(), console.tabs.getComponentAt(0));
		type("whereis InTheDisplayView");
		waitFor(() -> terminal().contains("whereis: InTheDisplayView not found"));
		menu("Text");
		assertTrue(console.getDeviceOut() instanceof AWTTextArea);
		assertEquals(console.getDeviceOut(), console.tabs.getComponentAt(0));
		type("whereis InTheTextView");
		waitFor(() -> terminal().contains("whereis: InTheTextView not found"));
		// the tabs and the entry, where they were
		assertEquals(2, console.getContentPane().getComponentCount());
		// After both swaps, the entry is still the content pane's second child.
		assertEquals(console.entry, console.getContentPane().getComponent(1));
		assertEquals(size, console.getSize());
	}

	/**
	 * Any read failure, such as a file that does not exist yet, gives an empty array, so a waitFor
	 * condition simply fails and is tried again.
	 */
	static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception ex) {
			return new byte[0];
		}
	}
}
