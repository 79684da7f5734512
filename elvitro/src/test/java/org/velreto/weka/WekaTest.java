/*
 * Runs the weka commands' main methods inside this JVM and checks what they print. output swaps
 * System.out for a buffer for the length of one call, restores it in finally, and returns the
 * text. One test compiles two classifier classes at run time and copies only the subclass onto the
 * test class path, so Classifiers meets a class whose superclass cannot be found. Another points
 * user.home at a temporary folder that holds wekafiles/packages with one jar in each folder.
 */
package org.velreto.weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

public class WekaTest {

	/**
	 * The main method to run; it may throw checked exceptions.
	 */
	interface Main {
		void run() throws Exception;
	}

	static String output(Main main) throws Exception {
		PrintStream saved = System.out;
		// With autoflush on, every println is already in the buffer when the buffer is read.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			main.run();
		} finally {
			System.setOut(saved);
		}
		return text.toString();
	}

	@Test
	public void classifiersAreListedByFamily() throws Exception {
		String text = output(() -> Classifiers.main(new String[0]));
		// J48 must appear on a tab-indented line somewhere after the trees family heading.
		int trees = text.indexOf("Family: trees\n");
		assertTrue(text, trees >= 0);
		assertTrue(text.indexOf("\tJ48\n", trees) > trees);
	}

	@Test
	public void aClassifierMissingItsLibraryIsLeftOut() throws Exception {
		File src = Files.createTempDirectory("broken").toFile();
		File pkg = new File(src, "weka/classifiers/zzz");
		pkg.mkdirs();
		Files.write(new File(pkg, "Gone.java").toPath(),
				"package weka.classifiers.zzz; public abstract class Gone extends weka.classifiers.AbstractClassifier {}".getBytes());
		Files.write(new File(pkg, "Broken.java").toPath(),
				"package weka.classifiers.zzz; public abstract class Broken extends Gone {}".getBytes());
		// Compiles both sources in place against the test class path; a result of 0 means the
		// compilation succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), new File(pkg, "Gone.java").getPath(), new File(pkg, "Broken.java").getPath()));
		// on the class path without the class it extends
		File broken = new File("target/test-classes/weka/classifiers/zzz/Broken.class");
		broken.getParentFile().mkdirs();
		// Only Broken.class is copied, so its superclass Gone is absent when Classifiers reaches
		// it.
		Files.copy(new File(pkg, "Broken.class").toPath(), broken.toPath());
		try {
			String text = output(() -> Classifiers.main(new String[0]));
			// Classifiers must leave out the class that cannot load and still print the rest of
			// its list.
			assertTrue(text, !text.contains("Broken"));
		} finally {
			// The class and its folder are removed in finally, so they do not remain for later
			// runs.
			broken.delete();
			broken.getParentFile().delete();
		}
	}

	@Test
	public void classifierDescribesItself() throws Exception {
		String text = output(() -> Classifier.main(new String[] { "J48", "trees" }));
		assertTrue(text, text.contains("C4.5 decision tree"));
		assertTrue(text, text.contains("Capabilities:"));
		// With no arguments, the command prints only this one line.
		assertEquals("Classifier: missing argument(s)\n", output(() -> Classifier.main(new String[0])));
	}

	@Test
	public void packagesListsTheJarOfEachFolder() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		String savedHome = System.getProperty("user.home");
		for (String pkg : new String[] { "alpha", "beta" }) {
			File dir = new File(home, "wekafiles/packages/" + pkg);
			dir.mkdirs();
			new File(dir, pkg + ".jar").createNewFile();
		}
		// user.home is put back in finally, because other code in this JVM reads it.
		System.setProperty("user.home", home.getPath());
		try {
			String text = output(() -> Packages.main(new String[0]));
			// Each package folder is printed, followed by a space and the name of the jar inside
			// it.
			assertTrue(text, text.contains(new File(home, "wekafiles/packages/alpha") + " alpha.jar\n"));
			assertTrue(text, text.contains(new File(home, "wekafiles/packages/beta") + " beta.jar\n"));
		} finally {
			System.setProperty("user.home", savedHome);
		}
	}
}
