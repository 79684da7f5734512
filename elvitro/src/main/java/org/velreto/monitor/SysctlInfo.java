package org.velreto.monitor;

import java.net.URL;

/**
 * One process of the machine's process table: its pid and command, the names the host gives it,
 * and for a Java process the page of its data sheet.
 */
public class SysctlInfo {
	private int processID;
	private String command;
	private String name;
	private String creator;
	private String path;
	private String bundleID;
	private boolean javaProcess = false;
	private URL page;

	public SysctlInfo(int processID, String command) {
		this.processID = processID;
		this.command = command;
	}

	public int getProcessID() {
		return processID;
	}

	public String getCommand() {
		return command;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBundleID() {
		return bundleID;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public boolean isJavaProcess() {
		return javaProcess;
	}

	public void setJavaProcess(boolean javaProcess) {
		this.javaProcess = javaProcess;
	}

	public URL getPage() {
		return page;
	}

	public void setPage(URL page) {
		this.page = page;
	}
}
