/*
 * Compiles a one-class program with the system Java compiler, jars it into a lib directory, and
 * runs it through LoaderLaunchStub with app.lib and main.class pointing at it. The launched class
 * writes its loader's class name and its arguments into system properties, which the test reads
 * back. The second test gives app.lib a path that does not exist and expects a loader with no
 * URLs.
 */
package us.ixtaro.hp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class LoaderLaunchStubTest {

	@Test
	public void runsTheMainClassFromTheJarsOfAppLib() throws Exception {
		File dir = Files.createTempDirectory("appLib").toFile();
		File source = new File(dir, "Launched.java");
		Files.write(source.toPath(), ("public class Launched { public static void main(String[] args) {"
				+ " System.setProperty(\"launched.by\", Launched.class.getClassLoader().getClass().getName());"
				+ " System.setProperty(\"launched.args\", String.join(\",\", args)); } }").getBytes());
		// A result of 0 means success; with no -d option, Launched.class lands next to its source
		// in dir.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File lib = new File(dir, "lib");
		lib.mkdir();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "launched.jar")));
		// The entry sits at the jar's root because Launched has no package.
		jar.putNextEntry(new JarEntry("Launched.class"));
		jar.write(Files.readAllBytes(new File(dir, "Launched.class").toPath()));
		jar.close();

		System.setProperty("app.lib", lib.getPath());
		System.setProperty("main.class", "Launched");
		LoaderLaunchStub.main(new String[] { "one", "two" });
		// Launched is not on the test's class path, so it must have come through a URLClassLoader.
		assertEquals(URLClassLoader.class.getName(), System.getProperty("launched.by"));
		assertEquals("one,two", System.getProperty("launched.args"));
		assertTrue(LoaderLaunchStub.getLoader() instanceof URLClassLoader);

		// a properties file goes through PropertiesLoader on the launcher's loader
		File props = new File(dir, "console.properties");
		Files.write(props.toPath(), "launcher.loaded=yes\n".getBytes());
		LoaderLaunchStub.addProperties(props.toPath());
		assertEquals("yes", System.getProperty("launcher.loaded"));
	}

	@Test
	public void aMissingAppLibLeavesTheLoaderWithoutJars() throws Exception {
		String saved = System.getProperty("app.lib");
		// The path lies inside a fresh temporary directory and is never created.
		System.setProperty("app.lib", new File(Files.createTempDirectory("nolib").toFile(), "appLib").getPath());
		System.setProperty("main.class", "NotLaunched");
		try {
			// With no catch here, an exception from main would fail the test before the assertion.
			LoaderLaunchStub.main(new String[0]);
		} finally {
			// app.lib is restored only when it had a value; main.class is not restored.
			if (saved != null)
				System.setProperty("app.lib", saved);
		}
		assertEquals(0, ((URLClassLoader) LoaderLaunchStub.getLoader()).getURLs().length);
	}
}
