package org.velreto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.velreto.psuedoGestalt.Runner;

import elvitro.psuedoGestalt.GestaltClasses;

/**
 * Turns the words of a command line into Runners. Words between double quotes are one argument.
 * "a | b" pipes a's output into b, "< file", "> file" and ">> file" redirect, and a closing "&"
 * runs the line asynchronously. When the alias.parse property is not "none" it is the prefix of
 * aliases: with alias.parse=alias, a property alias.exec=org.velreto.cmds.exec lets "exec" stand
 * for that class.
 */
public class CommandParser {
	private InputStream defaultIn = null;
	private PrintStream defaultOut = null;
	private int defaultAsync = 0;

	public void setDefaultIn(InputStream in) {
		defaultIn = in;
	}

	public void setDefaultOut(PrintStream out) {
		defaultOut = out;
	}

	public void setDefaultAsync(int async) {
		defaultAsync = async;
	}

	/**
	 * @return one Runner for each command of the line, or null when a command names no class or a
	 *         redirection fails; the reason is printed
	 */
	public Runner[] parse(String[] args) {
		Vector<String> words = join(args);
		int options = defaultAsync;
		if (words.size() > 0 && words.lastElement().equals("&")) {
			words.removeElementAt(words.size() - 1);
			options |= Runner.ASYNC;
		}
		Vector<Runner> runners = new Vector<Runner>();
		int start = 0;
		for (int i = 0; i <= words.size(); i++) {
			if (i < words.size() && !words.elementAt(i).equals("|"))
				continue;
			Runner runner = command(new Vector<String>(words.subList(start, i)), options);
			if (runner == null)
				return null;
			runners.addElement(runner);
			start = i + 1;
		}
		try {
			for (int i = 0; i < runners.size() - 1; i++) {
				PipedInputStream pin = new PipedInputStream();
				runners.elementAt(i).setOut(new PrintStream(new PipedOutputStream(pin), true));
				runners.elementAt(i).setPipedOut(true);
				runners.elementAt(i + 1).setIn(pin);
				runners.elementAt(i + 1).setPipedIn(true);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}
		return runners.toArray(new Runner[runners.size()]);
	}

	private Runner command(Vector<String> words, int options) {
		InputStream in = defaultIn;
		PrintStream out = defaultOut;
		boolean redirectIn = false, redirectOut = false;
		Vector<String> args = new Vector<String>();
		try {
			for (int i = 0; i < words.size(); i++) {
				String word = words.elementAt(i);
				if ((word.equals("<") || word.equals(">") || word.equals(">>")) && i + 1 < words.size()) {
					String file = words.elementAt(++i);
					if (word.equals("<")) {
						in = new FileInputStream(file);
						redirectIn = true;
					} else {
						out = new PrintStream(new FileOutputStream(file, word.equals(">>")), true);
						redirectOut = true;
					}
				} else {
					args.addElement(word);
				}
			}
		} catch (IOException ioex) {
			System.out.println(new StringBuilder("CommandParser: ").append(ioex.getMessage()).toString());
			return null;
		}
		if (args.size() == 0) {
			System.out.println("CommandParser: missing command");
			return null;
		}
		String name = alias(args.elementAt(0));
		String[] mainArgs = args.subList(1, args.size()).toArray(new String[args.size() - 1]);
		Runner runner = (Runner) GestaltClasses.getRunner(name, mainArgs, options, false);
		if (runner == null) {
			System.out.println(new StringBuilder("CommandParser: ").append(args.elementAt(0))
					.append(": command not found").toString());
			return null;
		}
		if (in != null)
			runner.setIn(in);
		if (out != null)
			runner.setOut(out);
		runner.setRedirectIn(redirectIn);
		runner.setRedirectOut(redirectOut);
		return runner;
	}

	private static String alias(String name) {
		String prefix = System.getProperty("alias.parse", "none");
		if (prefix.equals("none"))
			return name;
		return System.getProperty(new StringBuilder(prefix).append(".").append(name).toString(), name);
	}

	/**
	 * The words of a command line, split on spaces; parse then joins quoted ones.
	 */
	public static String[] words(String line) {
		StringTokenizer tokens = new StringTokenizer(line, " ");
		String[] words = new String[tokens.countTokens()];
		for (int i = 0; i < words.length; i++)
			words[i] = tokens.nextToken();
		return words;
	}

	/**
	 * Joins the words of a quoted argument and drops the quotes.
	 */
	private static Vector<String> join(String[] args) {
		Vector<String> words = new Vector<String>();
		StringBuilder quoted = null;
		for (int i = 0; i < args.length; i++) {
			String word = args[i];
			if (quoted == null && word.startsWith("\"")) {
				quoted = new StringBuilder();
				word = word.substring(1);
			} else if (quoted != null) {
				quoted.append(" ");
			}
			if (quoted == null) {
				words.addElement(word);
			} else if (word.endsWith("\"")) {
				words.addElement(quoted.append(word, 0, word.length() - 1).toString());
				quoted = null;
			} else {
				quoted.append(word);
			}
		}
		if (quoted != null)
			words.addElement(quoted.toString());
		return words;
	}

	/**
	 * Expands each ${name} from vars, then, when the set.parse property is not "none", from props
	 * (the system properties when null). A name found nowhere is left as it is.
	 */
	public static String varparse(String line, Hashtable<String, String> vars, Properties props) {
		if (props == null)
			props = System.getProperties();
		boolean useProps = !System.getProperty("set.parse", "none").equals("none");
		StringBuilder result = new StringBuilder();
		int pos = 0;
		while (true) {
			int start = line.indexOf("${", pos);
			int end = start < 0 ? -1 : line.indexOf("}", start);
			if (end < 0)
				break;
			String name = line.substring(start + 2, end);
			String value = vars.get(name);
			if (value == null && useProps)
				value = props.getProperty(name);
			result.append(line, pos, start).append(value == null ? line.substring(start, end + 1) : value);
			pos = end + 1;
		}
		return result.append(line.substring(pos)).toString();
	}
}
