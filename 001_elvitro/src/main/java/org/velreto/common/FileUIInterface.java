package org.velreto.common;

/**
 * A file dialog: shown with setVisible, it leaves the chosen file and folder, or a null file
 * when cancelled.
 */
public interface FileUIInterface {

	public void setVisible(boolean visible);

	public String getFile();

	public String getDirectory();
}
