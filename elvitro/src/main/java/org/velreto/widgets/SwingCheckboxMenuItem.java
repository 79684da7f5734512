/*
 * A Swing check box menu item. JCheckBoxMenuItem's own setState, getLabel, setActionCommand and
 * addActionListener fulfil the interfaces.
 */
package org.velreto.widgets;

import javax.swing.JCheckBoxMenuItem;

public class SwingCheckboxMenuItem extends JCheckBoxMenuItem implements CheckboxMenuItemInterface {
	static final long serialVersionUID = -3021815562381137652L;

	public SwingCheckboxMenuItem(String label) {
		super(label);
	}
}
