/*
 * A plain Swing menu item for MenuItemInterface. Its constructors pass a label, a label with a
 * mnemonic key, or an Action straight to JMenuItem.
 */
package org.velreto.widgets;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class SwingMenuItem extends JMenuItem implements MenuItemInterface {
	static final long serialVersionUID = 4127780934436416711L;

	public SwingMenuItem(String label) {
		super(label);
	}

	public SwingMenuItem(String label, int mnemonic) {
		super(label, mnemonic);
	}

	public SwingMenuItem(Action action) {
		super(action);
	}
}
