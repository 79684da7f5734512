/*
 * Prints a description of one Weka classifier: its globalInfo text, each option and its
 * capabilities. The class name comes either from a family given as the second argument or from a
 * class path search for weka.classifiers.*.<name>. The class is then instantiated so its methods
 * can be read. style colours those printed lines in a styled document by matching their leading
 * labels, so its fixed lengths must match the labels main prints. The styles live in static fields
 * shared by every instance.
 */
package org.velreto.weka;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.widgets.impl.StyledInterface;

import elvitro.files.FileUtils;
import elvitro.files.Search;
import elvitro.psuedoGestalt.GestaltEnv;
import elvitro.psuedoGestalt.context.RunnerContext;

import weka.classifiers.AbstractClassifier;
import weka.core.Option;

public class Classifier implements StyledInterface {
	/**
	 * Separator used to join the class path, boot class path and extension directories.
	 */
	static final String sep = System.getProperty("path.separator");


	/**
	 * One shared StyleContext holds the four styles; the static block gives each its foreground
	 * colour.
	 */
	private static final StyleContext sc = new StyleContext();
	private static final Style defaultColor =
								sc.addStyle("default", null);
	private static final Style headerColor =
								sc.addStyle("header", null);
	private static final Style subhdrColor =
								sc.addStyle("subhdr", null);
	private static final Style optionColor =
								sc.addStyle("option", null);

	static {
		defaultColor.addAttribute(StyleConstants.Foreground, Color.darkGray);
		headerColor.addAttribute(StyleConstants.Foreground, Color.blue);
		subhdrColor.addAttribute(StyleConstants.Foreground, Color.green);
		optionColor.addAttribute(StyleConstants.Foreground, Color.black);
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Classifier: missing argument(s)");
			return;
		}
		String classifierName = args[0];
		String className = null;
		Class<?> clazz = null;
		AbstractClassifier instance = null;
		String family = null;

		// A family argument skips the search: args "J48" "trees" give weka.classifiers.trees.J48.
		if (args.length > 1)
			family = args[1];
		if (family == null) {
			boolean exact = false;
			RunnerContext context = null;
			// The search path is the current class path, then the boot class path and the
			// extension directories when they exist, joined by the path separator.
			StringBuffer paths = new StringBuffer(GestaltEnv.currCPath());
			String boot = System.getProperty("sun.boot.class.path");
			if (boot != null)
				paths.append(sep).append(boot);
			String ext = FileUtils.getExtDirs();
			if (ext != null)
				paths.append(sep).append(ext);
			String cpath = paths.toString();
			Search s = new Search(cpath, context,
								new StringBuilder("weka.classifiers.*.")
									.append(classifierName).toString(),
									false, new Vector<String>(), false, exact);
			ArrayList<String> result = (ArrayList<String>) s.find();
			if (result == null)
				throw new IllegalStateException("Classifier: " +
												"no weka classifier found");
			// The first match is used, so when several families hold the same simple name,
			// whichever the search returns first wins.
			className = result.get(0);
		}
		else {
			className = new StringBuilder("weka.classifiers.").
							append(family).append(".").
							append(classifierName).toString();
		}

		try {
			clazz = Class.forName(className);
			// newInstance needs a public no-arg constructor; failures end in the catches below.
			instance = (AbstractClassifier) clazz.newInstance();

			try {
				// globalInfo is looked up reflectively because not every classifier defines it;
				// its absence only prints a notice.
				Method m = instance.getClass().getMethod("globalInfo", new Class[]{});
				System.out.println(m.invoke(instance, new Object[]{}));
			}
			catch (NoSuchMethodException nsme) {
				System.out.println("globalInfo method not found");
			}
			catch (InvocationTargetException ite) {
				ite.getTargetException().printStackTrace();
			}

			// style matches this line by its "\nOptions:" prefix.
			System.out.println("\nOptions:\n");

			Enumeration<Option> options = instance.listOptions();
			while (options.hasMoreElements()) {
				Option option = options.nextElement();
				// Options with an empty name print only their synopsis, which style shows in the
				// default colour.
				if (option.name().equals(""))
					System.out.println(option.synopsis());
				else {
					System.out.println(new StringBuilder("Name: ")
											.append(option.name()).append(" ")
											.append(option.description())
												.toString());
					System.out.println(new StringBuilder("\tSynopsis: ")
											.append(option.synopsis())
											.toString());
					System.out.println(new StringBuilder("\tArgs #: ")
											.append(option.numArguments())
											.toString());
					System.out.println(new StringBuilder("\tRevision: ")
											.append(option.getRevision())
											.toString());
				}
			}

			// The capabilities text begins with "Capabilities:", which style uses to colour its
			// section headers.
			System.out.println(instance.getCapabilities());
		}
		catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
		catch (InstantiationException iex) {
			iex.printStackTrace();
		}
		catch (IllegalAccessException iaex) {
			iaex.printStackTrace();
		}

	}

	@Override
	public String getStyleName() {
		return null;
	}

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		int idx;

		// 9 is the length of "\nOptions:", counting the newline as one character.
		if (text.startsWith("\nOptions:"))
			doc.setCharacterAttributes(start, 9, headerColor, false);
		else if (text.startsWith("Name:")) {
			// The whole line is set to the default colour first, then the label and the option
			// name are recoloured over it; false merges attributes instead of replacing them.
			doc.setCharacterAttributes(start, text.length(), defaultColor, false);
			doc.setCharacterAttributes(start, 5, headerColor, false);
			// idx counts from offset 6, so it is the length of the option name: for "Name: debug
			// If set" idx is 5, colouring characters 6 to 10.
			idx = text.substring(6).indexOf(" ");
			doc.setCharacterAttributes(start + 6, idx, optionColor, false);
		}
		else if (text.startsWith("\tSynopsis:")) {
			// 10 is the length of "\tSynopsis:"; likewise 8 for "\tArgs #:" and 10 for
			// "\tRevision:".
			doc.setCharacterAttributes(start, 10, subhdrColor, false);
			doc.setCharacterAttributes(start + 10, text.length() - 10, defaultColor, false);
		}
		else if (text.startsWith("\tArgs #:")) {
			doc.setCharacterAttributes(start, 8, subhdrColor, false);
			doc.setCharacterAttributes(start + 8, text.length() - 8, defaultColor, false);
		}
		else if (text.startsWith("\tRevision:")) {
			doc.setCharacterAttributes(start, 10, subhdrColor, false);
			doc.setCharacterAttributes(start + 10, text.length() - 10, defaultColor, false);
		}
		else if (text.startsWith("Capabilities:")) {
			doc.setCharacterAttributes(start, text.length(), defaultColor, false);
			doc.setCharacterAttributes(start, 13, headerColor, false);
			// "Dependencies:" is 13 characters and "min # Instance:" is 15, found anywhere in the
			// text.
			idx = text.indexOf("Dependencies:");
			if (idx > -1)
				doc.setCharacterAttributes(start + idx, 13, headerColor, false);
			idx = text.indexOf("min # Instance:");
			if (idx > -1)
				doc.setCharacterAttributes(start + idx, 15, headerColor, false);
		}
		else
			doc.setCharacterAttributes(start, text.length(), defaultColor, false);

		// Every line is styled, so the result is always true.
		return true;
	}
}
