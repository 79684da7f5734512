package org.velreto.exec;

import java.io.File;

import org.velreto.cmds.exec;

/**
 * Jstack pid: prints the thread dump of a Java process through the JDK's jstack.
 */
public class Jstack {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Jstack: missing pid");
			return;
		}
		String jstack = new StringBuilder(System.getProperty("java.home")).append(File.separator)
				.append("bin").append(File.separator).append("jstack").toString();
		exec.run(new String[] { jstack, args[0] });
	}
}
