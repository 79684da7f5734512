/*
 * Prints the jars under the user's wekafiles/packages directory. listJars walks the tree
 * recursively and maps each directory holding a jar to a jar name, and main prints each pair as
 * "directory jar". Since the map is keyed by directory, a directory with several jars keeps only
 * the last one listed.
 */
package org.velreto.weka;

import java.io.File;
import java.util.HashMap;

public class Packages {
	private static final String HOME = System.getProperty("user.home");
	private static final String FS   = System.getProperty("file.separator");
	private static final String PS   = System.getProperty("path.separator");
	private static final String packagePath = "wekafiles/packages";

	public static void main(String args[]) {
		StringBuilder sb = new StringBuilder(HOME);
		sb.append(FS).append(packagePath);
		File packageDir = new File(sb.toString());
		HashMap<String,String> pkgs = new HashMap<String,String>();
		listJars(packageDir, pkgs);
		for (String pkg : pkgs.keySet())
			System.out.println(new StringBuilder(pkg).append(" ")
										.append(pkgs.get(pkg).toString()));
	}

	private static void listJars(File dir, HashMap<String,String> pkgs) {
		String[] files = dir.list();
		// missing or unreadable directory
		if (files == null)
			return;
		for (String fileName : files) {
			File f = new File(dir, fileName);
			// The name check comes first, so an entry ending in .jar is recorded and never
			// descended into.
			if (fileName.endsWith(".jar"))
				pkgs.put(f.getParent(), fileName);
			else if (f.isDirectory())
				listJars(f, pkgs);
		}
	}
}
