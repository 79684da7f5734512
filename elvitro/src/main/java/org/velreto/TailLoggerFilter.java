package org.velreto;

/**
 * Reads the lines a TailLogger follows.
 */
public interface TailLoggerFilter {

	/**
	 * Starts the filter's own work.
	 */
	public void init();

	/**
	 * @return 1 when the line was this filter's, 0 to leave it to the next filter
	 */
	public int handled(String line);

	public void exit();
}
