/*
 * A menu item seen only through its label, its action command and its action listeners.
 */
package org.velreto.widgets;

import java.awt.event.ActionListener;

public interface MenuItemInterface {

	public void addActionListener(ActionListener l);

	public String getLabel();

	public void setActionCommand(String command);
}
