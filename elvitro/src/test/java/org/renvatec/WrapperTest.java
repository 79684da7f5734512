/*
 * Starts the console through ConsoleTest.start and drives its javacJWrap wrapper windows:
 * CommandLine.callback runs javac in the current wrapper, and each test waits for that wrapper's
 * results text. Saving, opening and projects go through the real dialogs, found by walking the
 * component trees of showing windows, with resources.dir pointing into a temporary folder. The
 * console, its wrappers and dir are static and shared by every test in the class.
 */
package org.renvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velreto.CommandLine;
import org.velreto.cmdIO.CmdJConsole;
import org.velreto.cmdIO.ConsoleTest;
import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.gui.NameChooserDlog;
import org.renvatec.serial.Save;

/**
 * The compiler wrappers of the program's console: compiling, saving, opening, projects.
 */
public class WrapperTest {
	/**
	 * The console's implementation, which tracks the current wrapper and the list of wrapper
	 * titles.
	 */
	static ConsoleImpl imp;
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		ConsoleTest.start();
		imp = ((CmdJConsole) CommandLine.getConsole()).getImpl();
		dir = Files.createTempDirectory("wrappers").toFile();
		// Saved wrappers and projects land under dir/Resources, where the tests look for them.
		System.setProperty("resources.dir", new File(dir, "Resources").getPath());
		System.setProperty("wrap.save", "resource");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Tries 400 times at 50 ms, about twenty seconds, then asserts once more.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns the first match found in a window that is showing, so components of hidden windows
	 * are skipped.
	 */
	static <T> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			T found = find(type, w);
			if (found != null && w.isShowing())
				return found;
		}
		return null;
	}

	/**
	 * Searches depth-first: the component itself, then each child in order.
	 */
	static <T> T find(Class<T> type, Component c) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(type, child);
				if (found != null)
					return found;
			}
		return null;
	}

	File source(String name, String text) throws Exception {
		File f = new File(dir, name + ".java");
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/**
	 * Clears the previous results on the event thread first, so the text waited for comes from
	 * this compile. It then fires the callback, waits for a current wrapper, and waits for that
	 * wrapper's results to contain said.
	 */
	javacJWrap compiled(String[] args, String said) throws Exception {
		// what an earlier compile said is cleared first
		if (imp.getCurrent() != null)
			SwingUtilities.invokeAndWait(() -> ((javacJWrap) imp.getCurrent()).results.setText(""));
		CommandLine.callback(args);
		waitFor(() -> imp.getCurrent() != null);
		javacJWrap wrap = (javacJWrap) imp.getCurrent();
		waitFor(() -> wrap.results.getText().contains(said));
		return wrap;
	}

	@Test
	public void callbackCompilesInTheCurrentWrapper() throws Exception {
		File out = new File(dir, "classes");
		out.mkdirs();
		String good = source("Good", "public class Good { public static void main(String[] a) {} }").getPath();
		javacJWrap wrap = compiled(new String[] { "-d", out.getPath(), good }, "javac: compiled (0)");
		assertTrue(new File(out, "Good.class").exists());
		assertEquals("Console", ((JMenu) wrap.getJMenuBar().getMenu(3)).getItem(0).getText());
		String bad = source("Bad", "public class Bad { int x = ; }").getPath();
		compiled(new String[] { "-d", out.getPath(), bad }, "javac: failed (1)");
		// The compiler's error line is shown in the wrapper's results.
		assertTrue(wrap.results.getText().contains("Bad.java:1: error:"));
	}

	@Test
	public void aSavedWrapperOpensBackAndAProjectReopensItsWrappers() throws Exception {
		javacJWrap wrap = compiled(new String[] { "-version" }, "javac: compiled (0)");
		// as the wrapper's Save item does, on the event thread
		SwingUtilities.invokeLater(() -> imp.save(wrap));
		// save opens a NameChooserDlog; typing a name and firing the field's action completes the
		// save to Resources/saved.ser.
		waitFor(() -> find(NameChooserDlog.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JTextField name = find(JTextField.class, find(NameChooserDlog.class));
			name.setText("saved");
			name.postActionEvent();
		});
		File saved = new File(dir, "Resources/saved.ser");
		waitFor(() -> saved.length() > 0);

		int before = imp.getWrappers().length;
		// openWrapper shows a file chooser, and approving the saved file adds one wrapper.
		imp.openWrapper(".");
		waitFor(() -> find(JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(JFileChooser.class);
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		waitFor(() -> imp.getWrappers().length == before + 1);

		String[] titles = imp.getWrappers();
		// Pressing OK on a ProjectDialog named "both" with every title writes one file per wrapper
		// under Resources/project/both.
		SwingUtilities.invokeAndWait(() -> new ProjectDialog("both", wrap, imp, new Vector<Object>(Arrays.asList(titles)),
				new Vector<Object>()).actionPerformed(new ActionEvent(wrap, ActionEvent.ACTION_PERFORMED, "OK")));
		for (String title : titles)
			assertTrue(new File(dir, "Resources/project/both/" + title).exists());
		// File > Open... on the project: its wrappers join the console and every Windows menu
		Save.WrapOpenThread opener = new Save(imp).new WrapOpenThread(".");
		// openIt returns null here, and the project's wrappers are added alongside the open ones,
		// doubling the count.
		assertNull(opener.openIt(new File(dir, "Resources/project/both/both.prj").getPath()));
		assertEquals(2 * titles.length, imp.getWrappers().length);
		String terminal = CommandLine.getConsole().getDeviceOut().getText();
		assertFalse(terminal, terminal.contains("Error loading"));
		for (String title : imp.getWrappers()) {
			int others = 0;
			for (String other : imp.getWrappers())
				others += other.equals(title) ? 0 : 1;
			// Each wrapper's menu 3 lists every other wrapper plus two further items.
			assertEquals(others, ((javacJWrap) imp.getWrapper(title)).getJMenuBar().getMenu(3).getItemCount() - 2);
		}
	}

	@Test
	public void callbackAfterClosingTheCurrentWrapperReachesAnOpenOne() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			imp.newWrapper();
			imp.newWrapper();
		});
		// Two new wrappers are made, and the current one is closed before the callback runs.
		Window closed = (Window) imp.getCurrent();
		SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		javacJWrap wrap = compiled(new String[] { "-version" }, "javac: compiled (0)");
		// The callback went to a wrapper that is still showing, not to the closed one.
		assertTrue(wrap != closed && wrap.isShowing());
	}

	@Test
	public void closingTheLastWrapperOpensANewOne() throws Exception {
		CommandLine.callback(new String[] { "-version" });
		waitFor(() -> imp.getCurrent() != null);
		// Every wrapper is sent a window-closing event; afterward one wrapper remains, current and
		// showing.
		for (String title : imp.getWrappers()) {
			Wrapper wrap = imp.getWrapper(title);
			SwingUtilities.invokeAndWait(() -> ((Window) wrap).dispatchEvent(
					new WindowEvent((Window) wrap, WindowEvent.WINDOW_CLOSING)));
		}
		waitFor(() -> imp.getWrappers().length == 1);
		assertTrue(((Window) imp.getCurrent()).isShowing());
	}
}
