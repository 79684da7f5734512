/*
 * Loads each named properties file in argument order into the system properties, so a key repeated
 * in a later file overrides the earlier value.
 */
package org.velreto.cmds;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * PropertiesLoader file...: sets the system properties each properties file holds.
 */
public class PropertiesLoader {

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(args[i])) {
				props.load(in);
			} catch (IOException ioex) {
				System.out.println(new StringBuilder("PropertiesLoader: ").append(ioex.getMessage()).toString());
				continue;
			}
			for (String name : props.stringPropertyNames())
				System.setProperty(name, props.getProperty(name));
		}
	}
}
