package org.velreto.widgets;

import java.awt.TextArea;

import javax.swing.event.DocumentListener;

import org.velreto.widgets.impl.StyledInterface;

/**
 * The AWT Text view: a heavyweight text area without styles.
 */
public class AWTTextArea extends TextArea implements TextInterface {
	static final long serialVersionUID = -2672604941532437235L;

	public AWTTextArea(String initial, int rows, int cols) {
		super(initial, rows, cols, TextArea.SCROLLBARS_VERTICAL_ONLY);
	}

	public void append(String s, StyledInterface styler) {
		append(s);
	}

	public void setScroll(int offset) {
		setCaretPosition(offset);
	}

	public void quiesce(boolean state) {
		setEnabled(!state);
	}

	/**
	 * An AWT text area has no Swing document, so there is nothing to listen to.
	 */
	public void addDocumentListener(DocumentListener dl) {
	}
}
