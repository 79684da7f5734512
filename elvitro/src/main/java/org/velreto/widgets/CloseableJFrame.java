package org.velreto.widgets;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

/**
 * A frame that is disposed of when its window is closed, with its menu bar reached through the
 * menu interfaces.
 */
public class CloseableJFrame extends JFrame {
	static final long serialVersionUID = 2293040539473853521L;

	public CloseableJFrame() {
		super();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	public MenuBarInterface getMenuBarInterface() {
		return (MenuBarInterface) getJMenuBar();
	}

	public void setMenuBarInterface(MenuBarInterface menubar) {
		setJMenuBar((JMenuBar) menubar);
	}

	public MenuItemInterface newMenuItem(String label) {
		return new SwingMenuItem(label);
	}

	public MenuItemInterface newMenuItem(String label, int mnemonic) {
		return new SwingMenuItem(label, mnemonic);
	}
}
