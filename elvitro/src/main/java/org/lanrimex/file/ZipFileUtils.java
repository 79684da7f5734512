package org.lanrimex.file;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Logger;

public class ZipFileUtils {
	static Logger logger = Logger.getLogger("root.org.file");

	/**
	 * Logs len bytes of the archive from start in hex, 16 to a line, and leaves the file pointer
	 * where it was.
	 */
	public static void dump(RandomAccessFile raf, long start, int len) throws IOException {
		long saved = raf.getFilePointer();
		raf.seek(Math.max(start, 0));
		StringBuilder text = new StringBuilder("ZipFileUtils: dump from ").append(start);
		for (int i = 0; i < len && raf.getFilePointer() < raf.length(); i++) {
			if (i % 16 == 0)
				text.append("\n").append(String.format("%08x ", raf.getFilePointer()));
			text.append(String.format(" %02x", raf.read()));
		}
		logger.severe(text.toString());
		raf.seek(saved);
	}
}
