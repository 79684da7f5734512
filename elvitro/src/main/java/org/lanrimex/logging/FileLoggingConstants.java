package org.lanrimex.logging;

import java.util.logging.Level;

/**
 * Levels of the file classes' java.util.logging output.
 */
public interface FileLoggingConstants {

	/** the file classes' debugging detail */
	public static final Level DEBUG = Level.FINE;
}
