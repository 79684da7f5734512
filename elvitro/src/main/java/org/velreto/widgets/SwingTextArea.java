package org.velreto.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.velreto.widgets.impl.StyledInterface;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * A text view in a scroll pane over a styled text pane. Text appended from any thread goes to
 * the end of its document and the caret follows it.
 */
public class SwingTextArea extends JScrollPane implements TextInterface {
	static final long serialVersionUID = -8153393516325770447L;
	static final LoggerInterface logger = Logger.getInstance("root.org.cmd");

	protected JTextComponent text;

	public SwingTextArea(int rows, int cols) {
		this("text", "", rows, cols);
	}

	public SwingTextArea(String name, String initial, int rows, int cols) {
		this(new JTextPane(), rows, cols);
		text.setName(name);
		text.setText(initial);
	}

	protected SwingTextArea(JTextComponent text, int rows, int cols) {
		super();
		this.text = text;
		((DefaultCaret) text.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		setViewportView(text);
		FontMetrics fm = text.getFontMetrics(text.getFont());
		setPreferredSize(new Dimension(cols * fm.charWidth('m'), rows * fm.getHeight()));
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String s) {
		text.setText(s);
	}

	/**
	 * The text goes in on the event thread, in the order appended, since the views of a document
	 * changed on another thread can fail their layout.
	 */
	public void append(final String s, final StyledInterface styler) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				insert(s, styler);
			}
		});
	}

	protected void insert(String s, StyledInterface styler) {
		Document doc = text.getDocument();
		int offset = doc.getLength();
		try {
			doc.insertString(offset, s, null);
		} catch (BadLocationException ble) {
			ble.printStackTrace();
			return;
		}
		if (styler != null && doc instanceof DefaultStyledDocument)
			styler.style(s, (DefaultStyledDocument) doc, offset);
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	public void selectAll() {
		text.selectAll();
	}

	public void setScroll(int offset) {
		text.setCaretPosition(offset);
		try {
			Rectangle r = text.modelToView2D(offset).getBounds();
			text.scrollRectToVisible(r);
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}

	public void quiesce(boolean state) {
		text.setEnabled(!state);
	}

	public void addDocumentListener(DocumentListener dl) {
		text.getDocument().addDocumentListener(dl);
	}

	/**
	 * Highlights the ranges given as pairs of Integer offsets: start, end, start, end...
	 */
	public void highlight(Vector highlights) {
		ColorHighlighter.ColorHighlightPainter painter =
			new ColorHighlighter.ColorHighlightPainter(Color.yellow);
		for (int i = 0; i + 1 < highlights.size(); i += 2) {
			try {
				text.getHighlighter().addHighlight(((Integer) highlights.elementAt(i)).intValue(),
						((Integer) highlights.elementAt(i + 1)).intValue(), painter);
			} catch (BadLocationException ble) {
				logger.error("SwingTextArea: highlight", ble);
			}
		}
	}

	// The pane's own settings reach the text inside; the first ones come from the scroll pane's
	// constructor, before there is any text.
	public Font getFont() {
		return text == null ? super.getFont() : text.getFont();
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (text != null)
			text.setFont(font);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (text != null)
			text.setBackground(color);
	}

	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		if (text != null)
			text.setCursor(cursor);
	}

	public void requestFocus() {
		text.requestFocus();
	}

	public void addKeyListener(KeyListener l) {
		text.addKeyListener(l);
	}

	public void removeKeyListener(KeyListener l) {
		text.removeKeyListener(l);
	}
}
