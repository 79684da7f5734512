package org.velreto.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.event.DocumentListener;

import org.velreto.widgets.impl.StyledInterface;

/**
 * A console text view: the Terminal, the History copy or the entry line.
 */
public interface TextInterface {

	public String getText();

	public void setText(String text);

	/**
	 * Adds text at the end; a view with styles lets styler colour it.
	 */
	public void append(String text, StyledInterface styler);

	public void setEditable(boolean editable);

	public void selectAll();

	/**
	 * Moves the caret to offset and scrolls it into view.
	 */
	public void setScroll(int offset);

	/**
	 * With state true the view stops taking input and repaints; false brings it back.
	 */
	public void quiesce(boolean state);

	public void addDocumentListener(DocumentListener dl);

	public Font getFont();

	public void setFont(Font font);

	public void setBackground(Color color);

	public Cursor getCursor();

	public void setCursor(Cursor cursor);

	public void requestFocus();

	public Dimension getSize();

	public void setSize(int width, int height);
}
