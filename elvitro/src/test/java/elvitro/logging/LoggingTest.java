/*
 * Writes log4j-style properties to a temporary file, hands its path to
 * Logger.getInstance().configure, and checks that loggers fetched by category name beforehand take
 * the configured levels.
 */
package elvitro.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class LoggingTest {

	static void configure(String lines) throws Exception {
		File props = File.createTempFile("log", ".properties");
		props.deleteOnExit();
		FileWriter out = new FileWriter(props);
		out.write(lines);
		out.close();
		Logger.getInstance().configure(props.getPath());
	}

	@Test
	public void configureSetsCategoryLevels() throws Exception {
		LoggerInterface debugged = Logger.getInstance("test.debugged");
		LoggerInterface informed = Logger.getInstance("test.informed");
		assertFalse(debugged.isDebugEnabled());
		// Each category line gives a level, then appender names; INFO turns on info but leaves
		// debug off.
		configure("log4j.category.test.debugged=DEBUG,A\nlog4j.category.test.informed=INFO,A\n");
		assertTrue(debugged.isDebugEnabled());
		assertTrue(informed.isInfoEnabled());
		assertFalse(informed.isDebugEnabled());
	}

	@Test
	public void aLevelWithoutAppendersAndAWarningTextAreTaken() throws Exception {
		LoggerInterface plain = Logger.getInstance("test.plain");
		// Only a level here, with no appender list after it, and configure still applies it.
		configure("log4j.category.test.plain=INFO\n");
		assertTrue(plain.isInfoEnabled());
		plain.warn((Object) "a warning as text");
	}
}
