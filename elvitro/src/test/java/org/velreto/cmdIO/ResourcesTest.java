/*
 * Builds a CmdJHTML in a visible frame and drives it as a user would: following links through its
 * hyperlink listener, clicking cells with a mouse release at their position on screen, and
 * pressing Tab through the focus manager. Cells are found by id in the page's HTML document. The
 * editor's active id tracks which value cell is open, with -1 for none, and Return in its field
 * stores the value as a system property. A second test checks that a script engine is registered
 * as mozrhino.
 */
package org.velreto.cmdIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.script.ScriptEngineManager;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/**
 * The Resources tab's pages: the contents, the JRuby page it links to, and its editable cells.
 */
public class ResourcesTest {
	CmdJHTML pane;

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, then makes a final check that fails the
	 * test.
	 */
	static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 200 && !condition.holds(); i++)
			Thread.sleep(50);
		assertTrue(condition.holds());
	}

	/**
	 * Only file names are compared, so a page counts as showing whatever directory its URL names.
	 */
	boolean showing(String page) {
		return pane.getPage() != null && pane.getPage().getFile().endsWith(new File(page).getName());
	}

	void follow(String page) throws Exception {
		URL url = new File(page).toURI().toURL();
		// Calls the pane's link listener directly with an ACTIVATED event, as a click on that link
		// would.
		SwingUtilities.invokeAndWait(() -> pane.linker.hyperlinkUpdate(
				new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url)));
	}

	Element cell(int id) {
		return ((HTMLDocument) pane.getDocument()).getElement(Integer.toString(id));
	}

	String text(int id) throws Exception {
		Element e = cell(id);
		return pane.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim();
	}

	void click(int id) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Clicks two pixels in from the left edge of the cell's first character and at
				// half its height, so the point falls inside the cell.
				Rectangle r = pane.modelToView2D(cell(id).getStartOffset()).getBounds();
				pane.mouseReleased(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2,
						r.y + r.height / 2, 1, false));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
	}

	/** through the focus manager, which takes Tab for itself when it moves the focus */
	void tab() throws Exception {
		SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t')));
	}

	@Test
	public void linksLeadToThePageWhoseCellsSetProperties() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			pane = new CmdJHTML();
			JFrame frame = new JFrame("Resources");
			frame.getContentPane().add(new JScrollPane(pane));
			frame.setSize(800, 600);
			frame.setVisible(true);
		});
		String contents = pane.getTOC();
		waitFor(() -> showing(contents) && pane.getText().contains("file://"));
		String menu = pane.getText();
		int link = menu.indexOf("file://") + "file://".length();
		String benchmarks = menu.substring(link, menu.indexOf("\"", link));
		follow(benchmarks);
		// Once cell 7 exists the table has loaded; cell 2 holds a key, and the value cells take
		// odd ids from 3 upward.
		waitFor(() -> cell(7) != null);
		assertEquals("jruby.jit.threshold", text(2));

		// a click on a value cell opens it for editing, Tab moves on to the next value
		click(3);
		String page = pane.getPage().getFile();
		// The editor is looked up by the page's file name, with its leading slash.
		PropertyEditor editor = pane.linker.getEditor(page.substring(page.lastIndexOf("/")));
		assertEquals(3, editor.getActiveID());
		SwingUtilities.invokeAndWait(() -> pane.requestFocus());
		waitFor(() -> pane.isFocusOwner());
		tab();
		// Tab moves the editing from value 3 to the next value, 5, and cell 3 goes back to showing
		// its stored text, 50.
		assertEquals(5, editor.getActiveID());
		assertEquals("50", text(3));

		// Return in the field stores the value as the key's system property
		SwingUtilities.invokeAndWait(() -> {
			// Each child of the pane is taken as a container whose first component is the open
			// cell's text field; cell 5 is open after the Tab, so its key, jruby.jit.max, receives
			// 2048.
			for (Component c : pane.getComponents()) {
				JTextField field = (JTextField) ((java.awt.Container) c).getComponent(0);
				field.setText("2048");
				field.postActionEvent();
			}
		});
		assertEquals("2048", System.getProperty("jruby.jit.max"));
		assertEquals(-1, editor.getActiveID());
		waitFor(() -> "2048".equals(text(5)));

		// Tab on the last value ends the editing
		int last = 3;
		while (cell(last + 2) != null)
			last += 2;
		click(last);
		assertEquals(last, editor.getActiveID());
		tab();
		assertEquals(-1, editor.getActiveID());

		// Following the contents link brings the pane back to its first page.
		follow(contents);
		waitFor(() -> showing(contents));
	}

	@Test
	public void mozrhinoEvaluatesJavaScript() throws Exception {
		// The engine is looked up by name, and its result is read as a Number, so any numeric type
		// passes.
		Object sum = new ScriptEngineManager().getEngineByName("mozrhino").eval("1+2");
		assertEquals(3, ((Number) sum).intValue());
	}
}
