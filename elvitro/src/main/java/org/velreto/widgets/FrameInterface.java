/*
 * The window calls the console code makes on a frame: reading and setting the title, showing,
 * packing and raising it.
 */
package org.velreto.widgets;

public interface FrameInterface {

	public String getTitle();

	public void setTitle(String title);

	public void setVisible(boolean visible);

	public void pack();

	public void toFront();
}
