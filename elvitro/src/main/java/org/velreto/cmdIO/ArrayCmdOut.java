/*
 * Buffers everything a command prints in memory and splits it into lines on demand; getOutput
 * flushes first and never clears the buffer, so each call returns all lines printed so far.
 */
package org.velreto.cmdIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects what a command prints, handed back as its lines.
 */
public class ArrayCmdOut extends java.io.PrintStream {

	public ArrayCmdOut() throws IOException {
		super(new ByteArrayOutputStream(), true);
	}

	public static ArrayCmdOut getInstance() throws IOException {
		return new ArrayCmdOut();
	}

	public ArrayList<String> getOutput() {
		flush();
		ArrayList<String> lines = new ArrayList<String>();
		// No output returns an empty list rather than one empty line; split drops trailing empty
		// strings, so "a\n\nb\n" gives a, an empty line, b.
		String text = ((ByteArrayOutputStream) out).toString();
		if (text.length() == 0)
			return lines;
		for (String line : text.split("\n"))
			lines.add(line);
		return lines;
	}
}
