package org.velreto.common;

import java.io.InputStream;
import java.io.PrintStream;

import org.velreto.cmdIO.CmdOut;
import org.velreto.widgets.TextInterface;

/**
 * Holds the program's streams: the system output as it was at start-up, and the console's input
 * and output once a console installs them as System.in and System.out.
 */
public class Configuration {
	private static final PrintStream sysOut = System.out;

	public static PrintStream getSysOut() {
		return sysOut;
	}

	public static void setOut(PrintStream out) {
		System.setOut(out);
	}

	public static void setIn(InputStream in) {
		System.setIn(in);
	}

	/**
	 * Points the console output installed as System.out at the given text device.
	 */
	public static void setDeviceOut(TextInterface device) {
		if (System.out instanceof CmdOut)
			((CmdOut) System.out).setDevice(device);
	}
}
