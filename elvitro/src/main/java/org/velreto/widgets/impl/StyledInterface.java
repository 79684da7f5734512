package org.velreto.widgets.impl;

import javax.swing.text.DefaultStyledDocument;

/**
 * Implemented by a command class that colours its own output: once text is added to the
 * console's document at offset, style may set its attributes there.
 */
public interface StyledInterface {

	public String getStyleName();

	public boolean style(String text, DefaultStyledDocument doc, int offset);
}
