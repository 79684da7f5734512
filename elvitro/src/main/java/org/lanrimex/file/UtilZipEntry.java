package org.lanrimex.file;

import java.util.zip.ZipEntry;

/**
 * An archive member as java.util.zip describes one, made from its central directory record.
 */
public class UtilZipEntry extends ZipEntry {

	public UtilZipEntry(ZipDirHeader dir) {
		super(dir.getFileName());
		setMethod(dir.compressionMethod == ZipFile.STORED ? ZipEntry.STORED : ZipEntry.DEFLATED);
		setSize(dir.getLength() & 0xffffffffL);
		setCompressedSize(dir.getCompressedSize() & 0xffffffffL);
		setCrc(dir.crc & 0xffffffffL);
		setTime(dir.getLastModified());
	}
}
