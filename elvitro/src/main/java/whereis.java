/*
 * Command-line tool that searches for a class in a path built from the current class path, the
 * current directory, the boot class path and the extension directories, and prints where it is
 * found. It also colours those printed lines in a styled document. main parses the options, finds
 * the context, runs the search and prints one line per result. style buffers fragments until a
 * full line arrives, then colours it by locating the phrases main prints.
 */
import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import org.velreto.widgets.impl.StyledInterface;

import elvitro.psuedoGestalt.GestaltClasses;
import elvitro.psuedoGestalt.GestaltEnv;
import elvitro.psuedoGestalt.context.RunnerContext;

public class whereis implements StyledInterface {

	public static final String sep = System.getProperty("path.separator");
	private StringBuffer linebuf = new StringBuffer();
	private int start = 0;

	private static final javax.swing.text.StyleContext sc = new javax.swing.text.StyleContext();

	/**
	 * Shared styles, coloured once in the static block: name blue, command name orange, path in
	 * the custom colour, not-found red.
	 */
	private static final javax.swing.text.Style name = sc
			.addStyle("name", null);
	private static final javax.swing.text.Style commandName = sc.addStyle(
			"commandName", null);
	private static final javax.swing.text.Style path = sc
			.addStyle("path", null);
	private static final javax.swing.text.Style notFound = sc.addStyle(
			"notFound", null);

	private static final Color loc = new Color(0, 97, 157);
	static {
		name.addAttribute(javax.swing.text.StyleConstants.Foreground,
				Color.blue);
		commandName.addAttribute(javax.swing.text.StyleConstants.Foreground,
				Color.orange);
		path.addAttribute(javax.swing.text.StyleConstants.Foreground,
				loc);
		notFound.addAttribute(javax.swing.text.StyleConstants.Foreground,
				Color.red);
	}

	// whereis [-e][-c context] name

	public static void main(String[] args) {
		String contextname = null;
		boolean exact = false;
		RunnerContext context = null;
		int index = 0;

		// -e must come before -c, and any argument starting with -e sets exact matching; a class
		// name must follow, or indexing past args throws.
		if (args[index].startsWith("-e")) {
			exact = true;
			index++;
		}

		if (args[index].equals("-c")) {
			index++;
			contextname = args[index];
			index++;
		}

		String classname = args[index];
		// "Foo.class" becomes "Foo".
		if (classname.endsWith(".class"))
			classname = classname
					.substring(0, classname.indexOf(".class"));

		// Without -c the context is sniffed from the class name; it stays null when neither gives
		// a name.
		if (contextname == null)
			contextname = GestaltClasses.sniff(classname);
		if (contextname != null)
			context = GestaltClasses.getContext(contextname);

		System.out.println("whereis: looking for " + classname + " in context "
				+ contextname);

		StringBuffer paths = new StringBuffer(GestaltEnv.currCPath());
		paths.append(sep).append(GestaltEnv.currDir());
		String boot = System.getProperty("sun.boot.class.path");
		if (boot != null)
			paths.append(sep).append(boot);
		String ext = elvitro.files.FileUtils.getExtDirs();
		if (ext != null)
			paths.append(sep).append(ext);
		String cpath = paths.toString();

		elvitro.files.Search s = new elvitro.files.Search(cpath,
				context, classname, false, new Vector(), false, exact);
		Object result = s.find();

		String where = s.getPath();
		if (result == null)
			System.out.println("whereis: " + classname + " not found");
		else if (result instanceof ArrayList) {
			for (String name : (ArrayList<String>) result)
				System.out.println("whereis: " + name + " found at " + where);
		} else {
			String realname = (String) s.getFound();
			System.out.println("whereis: " + realname + " found at " + where);
		}

	}

	public String getStyleName() {
		return null;
	}

	public boolean style(String text,
			javax.swing.text.DefaultStyledDocument doc, int start) {

		// A fragment without a newline is buffered, and the document offset of the first fragment
		// is remembered, so a line split over several calls is styled once, whole.
		if (!text.endsWith("\n")) {
			if (linebuf.length() == 0) {
				this.start = start;
			}
			linebuf.append(text);
			return true;
		}

		if (linebuf.length() != 0) {
			start = this.start;
			text = linebuf.append(text).toString();
			linebuf.setLength(0);
		}

		// The first 8 characters are the "whereis:" prefix.
		doc.setCharacterAttributes(start, 8, commandName, false);
		int idx = text.indexOf("looking for");
		if (idx > -1) {
			int context = text.indexOf("in context");
			// For "whereis: looking for Foo in context x", idx is 9, the name starts at 21 and
			// runs 4 characters up to "in context", trailing space included.
			doc.setCharacterAttributes(start + idx +12, context-(idx+12), name, false);
		}
		idx = text.indexOf("found at");
		if (idx > -1) {
			// Names start after the 9-character "whereis: " prefix; the path starts 9 characters
			// past "found at" and runs to the end of the line.
			doc.setCharacterAttributes(start+9,idx-9, name, false);
			doc.setCharacterAttributes(start + idx +9, text.length() - (idx+9), path,
					false);
		}
		idx = text.indexOf("not found");
		if (idx > -1) {
			doc.setCharacterAttributes(start+9,idx-9, name, false);
			doc.setCharacterAttributes(start + idx, text.length() - idx, notFound,
					false);
		}
		return true;

	}
}
