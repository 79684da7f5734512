/*
 * Lists the Weka classifiers found on the class path, grouped by family, meaning the package path
 * below weka.classifiers. main searches the class path, loads each match, and keeps classes whose
 * direct superclass is AbstractClassifier. It prints a "Family: x" line for each family, followed
 * by tab-indented simple names. style colours those two kinds of line.
 */
package org.velreto.weka;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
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

public class Classifiers implements StyledInterface {
	static final String sep = System.getProperty("path.separator");


	/**
	 * Styles are created once in a shared context; the static block sets their colours.
	 */
	private static final StyleContext sc = new StyleContext();
	private static final Style familyLabel =
								sc.addStyle("familyLabel", null);
	private static final Style familyText =
								sc.addStyle("familyText", null);
	private static final Style classifierText =
								sc.addStyle("classifierText", null);

	static {
		familyLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		familyText.addAttribute(StyleConstants.Foreground, new Color(0x9933));
		classifierText.addAttribute(StyleConstants.Foreground, Color.darkGray);
	}

	public static void main(String[] args) {
		boolean exact = false;
		RunnerContext context = null;
		// Search path: the current class path, then the boot class path and the extension
		// directories when present.
		StringBuffer paths = new StringBuffer(GestaltEnv.currCPath());
		String boot = System.getProperty("sun.boot.class.path");
		if (boot != null)
			paths.append(sep).append(boot);
		String ext = FileUtils.getExtDirs();
		if (ext != null)
			paths.append(sep).append(ext);
		String cpath = paths.toString();
		Search s = new Search(cpath, context, "weka.classifiers.*",
									false, new Vector<String>(), false, exact);
		Object result = s.find();
		if (result == null)
			throw new IllegalStateException("Classifiers: " +
											"no weka classifiers found");
		// Only a list result is handled; any other kind raises IllegalStateException.
		if (result instanceof ArrayList) {
			HashMap<String, ArrayList<String>> classifiers =
						new HashMap<String, ArrayList<String>>();
			@SuppressWarnings("unchecked")
			ArrayList<String> listResult = (ArrayList<String>) result;
			for (String name : listResult) {
				try {
					Class<?> clazz = Class.forName(name);
					// Interfaces and classes that extend AbstractClassifier only indirectly are
					// skipped.
					if (!clazz.isInterface() && clazz.getSuperclass().getName().
							equals("weka.classifiers.AbstractClassifier")) {
						// For weka.classifiers.a.b.X the parts are [weka, classifiers, a, b, X];
						// the loop appends "a.", then "b" is added, giving family "a.b" and
						// classifier "X".
						String parts[] = clazz.getName().split("[.]");
						StringBuilder familyBuf = new StringBuilder();
						for (int i = 2; i < parts.length - 2; i++)
							familyBuf.append(parts[i]).append(".");
						familyBuf.append(parts[parts.length - 2]);
						String classifier = parts[parts.length - 1];
						// Each family gets its list on first use; putting the same list back again
						// changes nothing.
						ArrayList<String> classifierNames =
								classifiers.get(familyBuf.toString());
						if (classifierNames == null)
							classifierNames = new ArrayList<String>();
						classifierNames.add(classifier);
						classifiers.put(familyBuf.toString(), classifierNames);
					}
				}
				catch (ClassNotFoundException cnfe) {
					// classes that cannot be loaded are skipped
				}
				catch (LinkageError lerr) {
					// as are those needing a library missing from the class path
				}
			}
			// Families come out in HashMap order, not sorted.
			for (String family : classifiers.keySet()) {
				System.out.println(new StringBuilder("Family: ").
									append(family).toString());
				for (String classifier : classifiers.get(family))
					System.out.println(new StringBuilder("\t")
										.append(classifier).toString());
			}
		}
		else
			throw new IllegalStateException("Classifiers: unkown result " +
											new StringBuilder(result.toString())
													.toString());
	}

	@Override
	public String getStyleName() {
		return null;
	}

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		if (text.startsWith("Family:")) {
			// "Family:" is 7 characters, and the family name starts at 8, after the space.
			doc.setCharacterAttributes(start, 7, familyLabel, false);
			doc.setCharacterAttributes(start + 8,
										text.length() - 8, familyText, false);
		}
		else
			doc.setCharacterAttributes(start,
					text.length(), classifierText, false);
		return true;
	}
}
