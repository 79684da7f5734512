/*
 * A Swing menu behind MenuInterface. Its methods cast items to JMenuItem and pass them to JMenu,
 * so each item given must be a JMenuItem or the cast fails.
 */
package org.velreto.widgets;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SwingMenu extends JMenu implements MenuInterface {
	static final long serialVersionUID = 6649023371620484219L;

	public SwingMenu(String label) {
		super(label);
	}

	public void add(MenuItemInterface item) {
		add((JMenuItem) item);
	}

	public void insertItemInterface(MenuItemInterface item, int index) {
		insert((JMenuItem) item, index);
	}

	/**
	 * JMenu.getItem answers null for a separator, which matches the interface's rule. Any other
	 * item must also implement MenuItemInterface for this cast to succeed.
	 */
	public MenuItemInterface getItemInterface(int index) {
		return (MenuItemInterface) getItem(index);
	}

	public void removeItemInterface(MenuItemInterface item) {
		remove((JMenuItem) item);
	}
}
