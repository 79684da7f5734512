/*
 * A menu bar whose menus are read by index, from 0 up to getMenuCount() minus one.
 */
package org.velreto.widgets;

public interface MenuBarInterface {

	public MenuInterface getMenuInterface(int index);

	public int getMenuCount();
}
