package org.lanrimex.file;

import java.io.IOException;

/**
 * A jar opened for reading and writing. When its manifest is the last entry, new entries go in
 * ahead of it, so that it stays last.
 */
public class JarFile extends ZipFile {

	public JarFile(String path) throws IOException {
		super(path, true);
		isJar = names.size() > 0 && names.lastElement().equals("META-INF/MANIFEST.MF");
	}
}
