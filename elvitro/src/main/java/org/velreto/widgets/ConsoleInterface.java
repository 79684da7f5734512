package org.velreto.widgets;

import java.awt.Cursor;
import java.io.InputStream;

/**
 * A console window on one command server.
 */
public interface ConsoleInterface {

	public String getTitle();

	public String getServer();

	public void activate();

	public void deactivate();

	public void setVisible(boolean visible);

	public void setCursor(Cursor cursor);

	public MenuBarInterface getMenuBarInterface();

	public MenuItemInterface newMenuItem(String label);

	public TextInterface getDeviceOut();

	public InputStream getIn();

	public void setEcho(boolean echo);

	public void setInteract(boolean editable);

	public boolean isLoginRequired();

	/**
	 * Hands compiler arguments to the console's current wrapper.
	 */
	public void callback(String[] args);
}
