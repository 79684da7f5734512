package org.velreto.widgets;

/**
 * A menu of MenuItemInterface items; a separator answers null from getItemInterface.
 */
public interface MenuInterface {

	public void add(MenuItemInterface item);

	public void addSeparator();

	public void insertSeparator(int index);

	public void insertItemInterface(MenuItemInterface item, int index);

	public MenuItemInterface getItemInterface(int index);

	public int getItemCount();

	public void remove(int index);

	public void removeItemInterface(MenuItemInterface item);

	public void removeAll();
}
