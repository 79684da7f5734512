package org.lanrimex.file;

import java.io.ByteArrayOutputStream;

/**
 * Buffers the central directory records so that they reach the archive in one write.
 */
public class ZipDirBOS extends ByteArrayOutputStream {

	public ZipDirBOS(int size) {
		super(Math.max(size, 32));
	}
}
