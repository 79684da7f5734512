package org.renvatec.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.renvatec.FileExtensionFilter;

import elvitro.serial.CustomObjectInputStream;
import elvitro.serial.CustomObjectOutputStream;

/**
 * A store of serialized objects in a folder, by name; a name may hold folders, such as
 * project/&lt;name&gt;/&lt;title&gt;. The folder is the resources.dir property, by default
 * Resources in the user's home.
 */
public class Resources {
	private static Resources instance = null;
	private File folder;

	private Resources() {
		folder = new File(System.getProperty("resources.dir",
				new File(System.getProperty("user.home"), "Resources").getPath()));
	}

	public static synchronized Resources getInstance() {
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	public void save(Object obj, String name) throws IOException {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		CustomObjectOutputStream out = new CustomObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}

	public Object open(String name) throws IOException {
		CustomObjectInputStream in = new CustomObjectInputStream(new FileInputStream(new File(folder, name)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException cnfe) {
			throw new IOException(cnfe.toString());
		} finally {
			in.close();
		}
	}

	/**
	 * Lets the user pick a stored object whose name ends with the extension and opens it; null
	 * when cancelled.
	 */
	public Object selectResource(String extension) throws IOException {
		folder.mkdirs();
		JFileChooser chooser = new JFileChooser(folder);
		chooser.setFileFilter(new FileExtensionFilter(extension));
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return open(folder.toPath().relativize(chooser.getSelectedFile().toPath()).toString());
	}
}
