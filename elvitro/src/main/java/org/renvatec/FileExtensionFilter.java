package org.renvatec;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose names end with the extension, e.g. ".ser".
 */
public class FileExtensionFilter extends FileFilter implements FilenameFilter {
	private String extension;

	public FileExtensionFilter(String extension) {
		this.extension = extension;
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().endsWith(extension);
	}

	public boolean accept(File dir, String name) {
		return accept(new File(dir, name));
	}

	public String getDescription() {
		return new StringBuilder("*").append(extension).toString();
	}
}
