package org.velreto.widgets;

import java.awt.Color;

public class Colors {
	/** background of the plain text view */
	public static final Color ITEM_GRAY = new Color(224, 224, 224);
	/** background of the entry line */
	public static final Color LBLUE = new Color(220, 232, 255);
}
