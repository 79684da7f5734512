package org.lanrimex.file;

import java.io.ByteArrayInputStream;

/**
 * Reads an archive entry: ZipFile.write(entry, stream) hands it the entry's content.
 */
public class ZipIOInStream extends ByteArrayInputStream {

	public ZipIOInStream() {
		super(new byte[0]);
	}

	public synchronized void setBytes(byte[] bytes) {
		buf = bytes;
		pos = 0;
		count = bytes.length;
		mark = 0;
	}
}
