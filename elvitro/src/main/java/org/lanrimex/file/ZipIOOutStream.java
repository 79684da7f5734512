package org.lanrimex.file;

import java.io.ByteArrayOutputStream;

/**
 * Collects the content for an archive entry; ZipFile.read(entry, stream) then stores it, adding
 * the entry, replacing it, or in append mode adding to its end.
 */
public class ZipIOOutStream extends ByteArrayOutputStream {
	private ZipFile zip;
	private String name;
	private short method;
	private int level;
	private boolean append;

	public ZipIOOutStream(ZipFile zip, String name, short method, int level, boolean append) {
		this.zip = zip;
		this.name = ZipFile.usePath(name);
		this.method = method;
		this.level = level;
		this.append = append;
	}

	public ZipFile getZipFile() {
		return zip;
	}

	public String getName() {
		return name;
	}

	public short getMethod() {
		return method;
	}

	public int getLevel() {
		return method == ZipFile.STORED ? 0 : level;
	}

	public boolean isAppend() {
		return append;
	}
}
