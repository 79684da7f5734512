/*
 * A menu item that also keeps a checked state, which is set through setState.
 */
package org.velreto.widgets;

public interface CheckboxMenuItemInterface extends MenuItemInterface {

	public void setState(boolean state);
}
