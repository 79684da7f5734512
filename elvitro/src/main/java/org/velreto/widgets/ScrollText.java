/*
 * An unstyled text view. It hands SwingTextArea a plain JTextArea and overrides insert, so
 * appended text is added without any styling step.
 */
package org.velreto.widgets;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.velreto.widgets.impl.StyledInterface;

/**
 * The plain Display view: a scrolled text area without styles.
 */
public class ScrollText extends SwingTextArea {
	static final long serialVersionUID = 3660624932711040917L;

	public ScrollText(String initial, int rows, int cols) {
		super(new JTextArea(initial, rows, cols), rows, cols);
	}

	/**
	 * The styler is never called here. Each string goes in at the current end of the document with
	 * no attributes.
	 */
	protected void insert(String s, StyledInterface styler) {
		Document doc = text.getDocument();
		try {
			doc.insertString(doc.getLength(), s, null);
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}
}
