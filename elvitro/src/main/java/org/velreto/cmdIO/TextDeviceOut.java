package org.velreto.cmdIO;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.velreto.widgets.ScrollText;

/**
 * The text device of a command run for a console over RMI: it has no window, and getText hands
 * over what was appended since the last call.
 */
public class TextDeviceOut extends ScrollText {
	static final long serialVersionUID = -2751785311458005458L;

	public TextDeviceOut() {
		super("", 24, 80);
	}

	/**
	 * Waits for the text appended so far to go in, then takes it out; not on the event thread.
	 */
	public String getText() {
		final StringBuilder taken = new StringBuilder();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					taken.append(TextDeviceOut.super.getText());
					setText("");
				}
			});
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		} catch (InvocationTargetException ite) {
			ite.getTargetException().printStackTrace();
		}
		return taken.toString();
	}
}
