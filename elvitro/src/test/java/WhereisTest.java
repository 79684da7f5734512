/*
 * Tests the whereis command and the class-locating code behind it. Each test runs whereis.main
 * with System.out captured and matches the printed lines. Several tests change static state in the
 * program: the recorded package locations, the last search hit and the searcher pool. The after
 * method clears these by reflection once each test ends. Other tests set system properties that
 * name context jars, built from this module's compiled classes under target/classes, so the module
 * must be compiled first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

import elvitro.classes.ClassFile;
import elvitro.classes.MethodInfo;
import elvitro.files.FileUtils;
import elvitro.files.PackageLocations;
import elvitro.files.Search;
import elvitro.psuedoGestalt.GestaltLoader;
import elvitro.psuedoGestalt.context.ContextDirective;
import elvitro.psuedoGestalt.context.RunnerContext;

/**
 * whereis on the test class path: this module's classes are a directory, its dependencies jars.
 */
public class WhereisTest {

	/**
	 * Swaps in a capturing stream and restores System.out in finally, even when main throws, then
	 * returns everything printed. The true flag flushes on each println.
	 */
	static String whereis(String... args) {
		PrintStream saved = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			whereis.main(args);
		} finally {
			System.setOut(saved);
		}
		return text.toString();
	}

	@Test
	public void findsClassesInJarsAndDirectories() {
		String text = whereis("StringTemplateGroup");
		// The default lookup uses the extended context. A class from a dependency jar reports the
		// jar's path, while this module's own class reports its classes directory.
		assertTrue(text, text.startsWith("whereis: looking for StringTemplateGroup in context extended\n"));
		assertTrue(text, text.matches("(?s).*whereis: org/antlr/stringtemplate/StringTemplateGroup.class found at "
				+ "[^\n]*stringtemplate-3.2.1.jar\n.*"));
		text = whereis("PatternMatcher");
		assertTrue(text, text.matches("(?s).*whereis: elvitro/strings/PatternMatcher.class found at [^\n]*classes\n.*"));
		text = whereis("NoSuchClassAnywhere");
		// An unknown name makes the output end with a "not found" line.
		assertTrue(text, text.endsWith("whereis: NoSuchClassAnywhere not found\n"));
	}

	@Test
	public void wildcardsListEveryMatch() {
		// A trailing asterisk matches every class whose name starts with the prefix, so both
		// Search and Searcher must be listed.
		String text = whereis("elvitro.files.Sea*");
		assertTrue(text, text.contains("whereis: elvitro.files.Search found at"));
		assertTrue(text, text.contains("whereis: elvitro.files.Searcher found at"));
	}

	@Test
	public void exactMatchesTheWholeName() {
		// With -e the whole name must match. A simple name and a partial package prefix both fail,
		// and only the fully qualified name is found.
		assertTrue(whereis("-e", "StringTemplateGroup").endsWith("whereis: StringTemplateGroup not found\n"));
		assertTrue(whereis("-e", "stringtemplate.StringTemplateGroup").endsWith("not found\n"));
		String text = whereis("-e", "org.antlr.stringtemplate.StringTemplateGroup");
		assertTrue(text, text.contains("whereis: org.antlr.stringtemplate.StringTemplateGroup found at"));
		text = whereis("-e", "elvitro.strings.PatternMatcher");
		assertTrue(text, text.contains("whereis: elvitro.strings.PatternMatcher found at"));
	}

	@Test
	public void loadingAcceptsOnlyClassesWithMain() throws Exception {
		// Reads the compiled whereis class and checks that it declares a standard main. It then
		// checks that newPath answers a path for lset but null for PatternMatcher.
		ClassFile cf = new ClassFile();
		assertTrue(cf.read(new FileInputStream(new File("target/classes/whereis.class"))));
		boolean main = false;
		for (MethodInfo m : cf.getMethods())
			main |= m.toString().equals("public static void main(java.lang.String a[]);");
		assertTrue(main);
		RunnerContext context = GestaltLoader.getInstance().getContext("extended");
		assertNotNull(FileUtils.newPath(context, "lset", true, new Vector()));
		assertNull(FileUtils.newPath(context, "PatternMatcher", true, new Vector()));
	}

	static String stringTemplateJar() {
		String text = whereis("StringTemplateErrorListener");
		// Takes the text from just after " found at ", which is 10 characters, up to the end of
		// that line: the path of the jar holding the StringTemplate classes.
		return text.substring(text.indexOf(" found at ") + 10, text.indexOf("\n", text.indexOf(" found at ")));
	}

	/** the recorded locations, the last found and the pool are the program's own: later tests start without them */
	static void forgetLocations() throws Exception {
		// Setting the static instance to null drops the locations recorded in it.
		java.lang.reflect.Field f = PackageLocations.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		f = Search.class.getDeclaredField("lastFound");
		f.setAccessible(true);
		f.set(null, null);
		// The pool is emptied in place, so the same Hashtable object stays in the field.
		f = Search.class.getDeclaredField("searcherPool");
		f.setAccessible(true);
		((java.util.Hashtable) f.get(null)).clear();
	}

	/**
	 * JUnit runs this after every test, including failing ones, so state recorded by one test
	 * never reaches the next.
	 */
	@org.junit.After
	public void after() throws Exception {
		forgetLocations();
	}

	/**
	 * The test fails if the searches take longer than 30 seconds.
	 */
	@Test(timeout = 30000)
	public void pooledSearchersServeTheSearchesAfterThem() throws Exception {
		// a recorded location sends the search to a searcher of its own, which is pooled
		PackageLocations.put("org.antlr.stringtemplate.Recorded", stringTemplateJar());
		// The wildcard must still find StringTemplateGroup through the pooled searcher.
		String text = whereis("org.antlr.stringtemplate.StringTemplateG*");
		assertTrue(text, text.contains("whereis: org.antlr.stringtemplate.StringTemplateGroup found at"));
		// neither the list of the wildcard nor the success before stays with the pooled searcher
		text = whereis("NoSuchClassEitherWay");
		// A miss right after a hit must still report not found.
		assertTrue(text, text.endsWith("whereis: NoSuchClassEitherWay not found\n"));
		text = whereis("org.antlr.stringtemplate.StringTemplateWriter");
		// A later exact name in the same package must still be found.
		assertTrue(text, text.contains("whereis: org.antlr.stringtemplate.StringTemplateWriter found at"));
		// Any searcher threads left running, picked out by their name prefix, must be daemon
		// threads so they cannot keep the JVM from exiting.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Searcher - "))
				assertTrue(t.getName(), t.isDaemon());
	}

	@Test(timeout = 30000)
	public void aSearchWhoseRecordedLocationIsExcludedGoesOn() throws Exception {
		// The same jar is both recorded as the location of excluded.Here and put on the exclude
		// list. find must then answer null rather than return that jar.
		String jar = stringTemplateJar();
		PackageLocations.put("excluded.Here", jar);
		Vector<String> exclude = new Vector<String>();
		exclude.add(jar);
		RunnerContext context = GestaltLoader.getInstance().getContext("extended");
		assertNull(new Search(System.getProperty("java.class.path"), context, "excluded.Here", false, exclude, false).find());
	}

	/** a jar holding one class of this module */
	static File jarOf(String className) throws Exception {
		// The temp file is deleted when the JVM exits. The entry name is the class name plus
		// .class, so the class sits at the jar root in the default package.
		File jar = Files.createTempFile("context", ".jar").toFile();
		jar.deleteOnExit();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry(className + ".class"));
		// Copies the compiled class's bytes, so target/classes must already hold it.
		out.write(Files.readAllBytes(new File("target/classes/" + className + ".class").toPath()));
		out.close();
		return jar;
	}

	@Test
	public void contextPropertyLoadsAJarIntoItsContext() throws Exception {
		File jar = jarOf("lset");
		// The context.testjar property names the jar. The context built for that name must load
		// lset itself, being the class's own loader.
		System.setProperty("context.testjar", jar.getPath());
		RunnerContext context = GestaltLoader.getInstance().getContext("testjar");
		assertEquals("testjar", context.getName());
		Class c = context.loadClass("lset");
		assertEquals(context, c.getClassLoader());
		// The -c option picks the context that whereis searches.
		String text = whereis("-c", "testjar", "lset");
		assertTrue(text, text.startsWith("whereis: looking for lset in context testjar\n"));

		// a <context>.<name> property names the file a context loads the class from
		System.setProperty("extended.lset", "File(" + jar.getPath() + ")");
		RunnerContext extended = GestaltLoader.getInstance().getContext("extended");
		// The extended context itself must define lset after the File(...) property points it at
		// the jar.
		assertEquals(extended, extended.loadClass("lset").getClassLoader());
	}

	@Test
	public void aDirectiveSendsAClassToAnotherContext() throws Exception {
		// The direct context loads from a jar that holds only dbg.
		System.setProperty("context.direct", jarOf("dbg").getPath());
		// Registers a directive for the extended context that names dbg and the direct context.
		// Loading dbg through extended must then give a class defined by direct.
		GestaltLoader.addDirective("extended", new ContextDirective("dbg", "WhereisTest", null, null, "direct", null));
		Class c = GestaltLoader.getInstance().loadClass("extended", "dbg");
		assertEquals("direct", ((RunnerContext) c.getClassLoader()).getName());
	}

	@Test
	public void findClassLoadsAClassWithMainFromTheWorkingFolder() throws Exception {
		// Writes a class with a main into a temp folder and compiles it with the system Java
		// compiler, which is present only on a JDK. A result of 0 means the compile succeeded.
		File dir = Files.createTempDirectory("working").toFile();
		File source = new File(dir, "InTheWorkingFolder.java");
		Files.write(source.toPath(), "public class InTheWorkingFolder { public static void main(String[] a) {} }".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		String userDir = System.getProperty("user.dir");
		// user.dir is pointed at the new folder for the lookup and restored in finally, so later
		// tests keep the real working folder.
		System.setProperty("user.dir", dir.getPath());
		try {
			Class c = FileUtils.findClass("extended", "InTheWorkingFolder", false);
			assertEquals("InTheWorkingFolder", c.getName());
			assertNotNull(c.getMethod("main", String[].class));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
