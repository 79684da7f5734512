/*
 * Reads and writes a zip archive's end of central directory record. Each field is read or written
 * big-endian by RandomAccessFile and passed through ZipFile.shuffleShort or shuffleInt to get the
 * archive's byte order. eof records where the record ends after a read or a write.
 */
package org.lanrimex.file;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The end of central directory record of a zip archive.
 */
public class ZipDirFooter {
	short diskNumber = 0;
	short centralDirDisk = 0;
	short diskCentralDirEntries = 0;
	short centralDirEntries = 0;
	int centralDirSize = 0;
	int centralDirOffset = 0;
	byte[] comment = new byte[0];
	/** where the record ends in the archive */
	long eof = ZipFile.FixedSizeOfDirFooter;

	public ZipDirFooter() {
	}

	/**
	 * Reads the record, its signature already read.
	 */
	public ZipDirFooter(RandomAccessFile raf) throws IOException {
		// readShort reads big-endian; shuffling gives the archive's little-endian value, which is
		// cast back to short.
		diskNumber = (short) ZipFile.shuffleShort(raf.readShort());
		centralDirDisk = (short) ZipFile.shuffleShort(raf.readShort());
		diskCentralDirEntries = (short) ZipFile.shuffleShort(raf.readShort());
		centralDirEntries = (short) ZipFile.shuffleShort(raf.readShort());
		centralDirSize = ZipFile.shuffleInt(raf.readInt());
		centralDirOffset = ZipFile.shuffleInt(raf.readInt());
		comment = new byte[ZipFile.shuffleShort(raf.readShort())];
		raf.readFully(comment);
		// The pointer now stands just past the comment.
		eof = raf.getFilePointer();
	}

	public int getCentralDirOffset() {
		return centralDirOffset;
	}

	public void setCentralDirOffset(int offset) {
		centralDirOffset = offset;
	}

	public int getDirEntriesCnt() {
		// The mask reads the count as unsigned: a stored short of -1 gives 65535.
		return centralDirEntries & 0xffff;
	}

	public long getEOF() {
		return eof;
	}

	/**
	 * Writes the record at the file pointer.
	 */
	public void write(RandomAccessFile raf, String path) throws IOException {
		// The signature constant is written without shuffling.
		raf.writeInt(ZipFile.DIR_END);
		raf.writeShort(ZipFile.shuffleShort(diskNumber));
		raf.writeShort(ZipFile.shuffleShort(centralDirDisk));
		raf.writeShort(ZipFile.shuffleShort(diskCentralDirEntries));
		raf.writeShort(ZipFile.shuffleShort(centralDirEntries));
		raf.writeInt(ZipFile.shuffleInt(centralDirSize));
		raf.writeInt(ZipFile.shuffleInt(centralDirOffset));
		raf.writeShort(ZipFile.shuffleShort(comment.length));
		raf.write(comment);
		// After a rewrite the record's end can move, for example when the comment length changes.
		eof = raf.getFilePointer();
	}
}
