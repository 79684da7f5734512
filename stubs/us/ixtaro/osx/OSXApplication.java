/*
 * Stand-in for the Mac OS X host application (us.ixtaro.osx.OSXApplication). No Cocoa here: it
 * keeps the ready flag and hands back real folders under the user's home, made when missing:
 * USER is ~/Library/Preferences, PERMANENT is ~/Library/Java/Extensions.
 */
package us.ixtaro.osx;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class OSXApplication {
	private static OSXApplication application = null;
	private static boolean ready = false;

	public static synchronized OSXApplication getApplication() {
		if (application == null)
			application = new OSXApplication();
		return application;
	}

	public static void setReady(boolean state) {
		ready = state;
		System.out.println("OSXApplication: ready " + ready);
	}

	public static Path getFolder(DataTypes type) {
		Path library = Paths.get(System.getProperty("user.home"), "Library");
		Path folder = type == DataTypes.USER ? library.resolve("Preferences")
				: library.resolve("Java").resolve("Extensions");
		try {
			Files.createDirectories(folder);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return folder;
	}
}
