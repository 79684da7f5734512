/*
 * Holds one central directory record of a zip archive. A record is built in one of three ways: new
 * and empty at an offset, copied from a local header, or read from the archive after its
 * signature. Version, flag, method, time and date shorts are read and written raw, so they stay
 * byte-swapped, while CRC, sizes, lengths and offsets are shuffled into numbers. write puts the
 * record into a ZipDirBOS buffer, first taking the local header's current name and fields when one
 * is given.
 */
package org.lanrimex.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * A central directory record of a zip archive. As in ZipFileHeader, the bit fields are kept
 * byte-swapped and the numbers as numbers.
 */
public class ZipDirHeader {
	short versionMadeBy = ZipFileHeader.VERSION;
	short versionNeeded = ZipFileHeader.VERSION;
	short general = 0;
	short compressionMethod = ZipFile.STORED;
	short modTime;
	short modDate;
	int crc = 0;
	int compressedSize = 0;
	int uncompressedSize = 0;
	String filename;
	byte[] extra = new byte[0];
	byte[] comment = new byte[0];
	short diskNumberStart = 0;
	short internalAttributes = 0;
	int externalAttributes = 0;
	/**
	 * Offset of the entry's local header in the archive.
	 */
	int relativeOffset;

	/**
	 * A new, empty entry at offset.
	 */
	public ZipDirHeader(String name, int offset) {
		filename = ZipFile.usePath(name);
		relativeOffset = offset;
		setLastModified(System.currentTimeMillis());
	}

	/**
	 * The record for a local header, which it takes its fields from.
	 */
	public ZipDirHeader(ZipFileHeader file) {
		filename = file.getFileName();
		// The long location is narrowed to int; an unwritten header's -1 stays -1.
		relativeOffset = (int) file.getLocation();
		take(file);
	}

	/**
	 * Reads a record, its signature already read.
	 */
	public ZipDirHeader(RandomAccessFile raf) throws IOException {
		// These shorts are not shuffled, matching write, which also writes them raw.
		versionMadeBy = raf.readShort();
		versionNeeded = raf.readShort();
		general = raf.readShort();
		compressionMethod = raf.readShort();
		modTime = raf.readShort();
		modDate = raf.readShort();
		crc = ZipFile.shuffleInt(raf.readInt());
		compressedSize = ZipFile.shuffleInt(raf.readInt());
		uncompressedSize = ZipFile.shuffleInt(raf.readInt());
		// The three lengths come before the fixed fields that follow; the name, extra and comment
		// bytes themselves come after relativeOffset, in that order.
		byte[] name = new byte[ZipFile.shuffleShort(raf.readShort())];
		extra = new byte[ZipFile.shuffleShort(raf.readShort())];
		comment = new byte[ZipFile.shuffleShort(raf.readShort())];
		diskNumberStart = raf.readShort();
		internalAttributes = raf.readShort();
		externalAttributes = ZipFile.shuffleInt(raf.readInt());
		relativeOffset = ZipFile.shuffleInt(raf.readInt());
		raf.readFully(name);
		raf.readFully(extra);
		raf.readFully(comment);
		// Decoded with ZipFile.encoding, the same encoding write uses to encode the name.
		filename = new String(name, ZipFile.encoding);
	}

	/**
	 * Copies only the fields a local header also has; versionMadeBy, attributes, extra and comment
	 * stay as they were, and callers set filename themselves.
	 */
	private void take(ZipFileHeader file) {
		versionNeeded = file.version;
		general = file.general;
		compressionMethod = file.compressionMethod;
		modTime = file.modTime;
		modDate = file.modDate;
		crc = file.crc;
		compressedSize = file.compressedSize;
		uncompressedSize = file.uncompressedSize;
	}

	public String getFileName() {
		return filename;
	}

	public int getRelativeOffset() {
		return relativeOffset;
	}

	public void setRelativeOffset(int offset) {
		relativeOffset = offset;
	}

	public int getCompressedSize() {
		return compressedSize;
	}

	/** the uncompressed length */
	public int getLength() {
		return uncompressedSize;
	}

	public long getLastModified() {
		return ZipFile.timeAndDate(modTime, modDate).getTime();
	}

	public void setLastModified(long time) {
		Date date = new Date(time);
		// The int results of zipTime and zipDate are narrowed to short.
		modTime = (short) ZipFile.zipTime(date);
		modDate = (short) ZipFile.zipDate(date);
	}

	/**
	 * Writes the record into the directory buffer, with the local header's current values.
	 */
	public void write(RandomAccessFile raf, ZipFileHeader file, ZipDirBOS dbos) throws IOException {
		// The name and fields are refreshed from the local header so the record matches the data
		// written; relativeOffset is not taken from it.
		if (file != null) {
			filename = file.getFileName();
			take(file);
		}
		byte[] name = filename.getBytes(ZipFile.encoding);
		// DataOutputStream writes big-endian, so numbers are shuffled, while the byte-swapped
		// fields are written as they are.
		DataOutputStream out = new DataOutputStream(dbos);
		out.writeInt(ZipFile.DIR);
		out.writeShort(versionMadeBy);
		out.writeShort(versionNeeded);
		out.writeShort(general);
		out.writeShort(compressionMethod);
		out.writeShort(modTime);
		out.writeShort(modDate);
		out.writeInt(ZipFile.shuffleInt(crc));
		out.writeInt(ZipFile.shuffleInt(compressedSize));
		out.writeInt(ZipFile.shuffleInt(uncompressedSize));
		// The byte count after encoding, which can exceed the string's length.
		out.writeShort(ZipFile.shuffleShort(name.length));
		out.writeShort(ZipFile.shuffleShort(extra.length));
		out.writeShort(ZipFile.shuffleShort(comment.length));
		out.writeShort(diskNumberStart);
		out.writeShort(internalAttributes);
		out.writeInt(ZipFile.shuffleInt(externalAttributes));
		out.writeInt(ZipFile.shuffleInt(relativeOffset));
		out.write(name);
		out.write(extra);
		out.write(comment);
		// The record goes only into dbos, not through raf.
		out.flush();
	}

	public String toString() {
		return new StringBuilder("ZipDirHeader ").append(filename).append(" at ").append(relativeOffset).toString();
	}
}
