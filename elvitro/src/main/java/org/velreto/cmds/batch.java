package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.velreto.psuedoGestalt.CommandShell;

/**
 * batch file: runs each line of the file as a command, one after the other. Blank lines and
 * lines starting with # are skipped.
 */
public class batch {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("batch: missing file");
			return;
		}
		CommandShell shell = new CommandShell();
		try (BufferedReader rdr = new BufferedReader(new FileReader(args[0]))) {
			String line;
			while ((line = rdr.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					shell.command(line, true, System.out, System.err);
			}
		} catch (IOException ioex) {
			System.out.println(new StringBuilder("batch: ").append(ioex.getMessage()).toString());
		}
	}
}
