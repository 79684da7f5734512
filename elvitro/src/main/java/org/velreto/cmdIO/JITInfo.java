package org.velreto.cmdIO;

import java.util.ArrayList;

/**
 * A JVM's just-in-time compiler as loader.js compilerInfo() reports it: its name, the total
 * compilation time in milliseconds, and whether that time is monitored.
 */
public class JITInfo {
	private String name;
	private String time;
	private String monitored;

	public JITInfo(ArrayList info) {
		name = String.valueOf(info.get(0));
		time = String.valueOf(info.get(1));
		monitored = String.valueOf(info.get(2));
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getMonitored() {
		return monitored;
	}
}
