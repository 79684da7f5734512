package elvitro.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class LoggingTest {

	@Test
	public void configureSetsCategoryLevels() throws Exception {
		File props = File.createTempFile("log", ".properties");
		props.deleteOnExit();
		FileWriter out = new FileWriter(props);
		out.write("log4j.category.test.debugged=DEBUG,A\nlog4j.category.test.informed=INFO,A\n");
		out.close();
		LoggerInterface debugged = Logger.getInstance("test.debugged");
		LoggerInterface informed = Logger.getInstance("test.informed");
		assertFalse(debugged.isDebugEnabled());
		Logger.getInstance().configure(props.getPath());
		assertTrue(debugged.isDebugEnabled());
		assertTrue(informed.isInfoEnabled());
		assertFalse(informed.isDebugEnabled());
	}

	@Test
	public void aLevelWithoutAppendersAndAWarningTextAreTaken() throws Exception {
		File props = File.createTempFile("log", ".properties");
		props.deleteOnExit();
		FileWriter out = new FileWriter(props);
		out.write("log4j.category.test.plain=INFO\n");
		out.close();
		LoggerInterface plain = Logger.getInstance("test.plain");
		Logger.getInstance().configure(props.getPath());
		assertTrue(plain.isInfoEnabled());
		plain.warn((Object) "a warning as text");
	}
}
