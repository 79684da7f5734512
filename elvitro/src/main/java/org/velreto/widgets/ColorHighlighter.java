package org.velreto.widgets;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

public class ColorHighlighter {

	/**
	 * Paints a highlighted range in one colour.
	 */
	public static class ColorHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

		public ColorHighlightPainter(Color color) {
			super(color);
		}
	}
}
