/*
 * Checks CommandParser.parse on a command line split at single spaces into Runner objects,
 * covering quoting, aliases, pipes, redirection and background runs. It also checks varparse's
 * lookup of ${name} variables.
 */
package org.velreto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;
import org.velreto.psuedoGestalt.Runner;

/**
 * The rules a command line is parsed by.
 */
public class CommandParserTest {

	static Runner[] parse(String line) {
		// Splitting on spaces breaks quoted words apart, so the parser must rejoin "a b" itself.
		return new CommandParser().parse(line.split(" "));
	}

	@Test
	public void quotesAliasesPipesRedirectionAndBackground() throws Exception {
		Runner[] runners = parse("lset \"a b\" c");
		assertEquals("lset", runners[0].getTarget());
		assertArrayEquals(new String[] { "a b", "c" }, runners[0].getArgs());

		// With alias.parse set to alias, "run" resolves through alias.run to the exec class.
		System.setProperty("alias.parse", "alias");
		System.setProperty("alias.run", "org.velreto.cmds.exec");
		assertEquals("org.velreto.cmds.exec", parse("run ls")[0].getTarget());

		runners = parse("lset a | lset b &");
		assertEquals(2, runners.length);
		// The pipe splits the line into two runners, and the trailing & marks the first one async.
		assertTrue(runners[0].isPipedOut() && runners[1].isPipedIn());
		assertTrue(runners[0].getAsync());

		File out = File.createTempFile("parsed", ".txt");
		runners = parse("lset a > " + out.getPath());
		assertTrue(runners[0].isRedirectOut() && runners[0].isRunnerOut());
		assertFalse(runners[0].isPipedOut());
		Files.delete(out.toPath());
	}

	@Test
	public void aLineThatCannotRunGivesNull() {
		// An unknown class, an unreadable input file or a pipe with nothing after it each give
		// null instead of runners.
		assertNull(parse("NoSuchCommandClass x"));
		assertNull(parse("lset a < /no/such/file"));
		assertNull(parse("lset a |"));
	}

	@Test
	public void variablesComeFromTheGivenTableThenProperties() {
		Hashtable<String, String> vars = new Hashtable<String, String>();
		vars.put("name", "given");
		Properties props = new Properties();
		props.setProperty("other", "property");
		// With "none", only the table fills variables; with "system", the Properties fill the
		// rest, and unknown names stay as written.
		System.setProperty("set.parse", "none");
		assertEquals("given ${other} ${none}", CommandParser.varparse("${name} ${other} ${none}", vars, props));
		System.setProperty("set.parse", "system");
		assertEquals("given property ${none}", CommandParser.varparse("${name} ${other} ${none}", vars, props));
	}
}
