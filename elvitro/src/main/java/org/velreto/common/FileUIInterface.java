package org.velreto.common;

/**
 * A file dialog: shown with setVisible, it leaves the chosen file and folder, or a null file
 * when cancelled.
 */
public interface FileUIInterface {

	public void setVisible(boolean visible);

	/**
	 * Shows the dialog; a modal one returns when the user has chosen.
	 */
	public void show();

	public void setStartDir(String dir);

	public String getFile();

	public String getDirectory();
}
