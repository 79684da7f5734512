/*
 * A Swing menu bar whose menus are read back as MenuInterface. Each menu added must implement that
 * interface, or the cast fails.
 */
package org.velreto.widgets;

import javax.swing.JMenuBar;

public class SwingMenuBar extends JMenuBar implements MenuBarInterface {
	static final long serialVersionUID = -1486360377640364312L;

	public MenuInterface getMenuInterface(int index) {
		return (MenuInterface) getMenu(index);
	}
}
