package org.velreto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A command started on a server: its pid, or the object it returned, and the text it sends back,
 * read a character at a time while it comes.
 */
public interface CommandProcess {

	public Integer getPid();

	public Object getObject();

	public boolean isComplete();

	public int available();

	public int read() throws IOException;

	/**
	 * Where the text read back is printed; null for the console output.
	 */
	public OutputStream getOutputStream();
}
