package org.lanrimex.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A local file header of a zip archive and the entry's compressed data. The bit fields (version,
 * flags, method, time, date) are kept as readInt and readShort see them, byte-swapped; CRC, sizes
 * and lengths are kept as numbers.
 */
public class ZipFileHeader {
	/** the data descriptor flag (bit 3) in byte-swapped form */
	static final short DESCRIPTOR = 0x0800;
	/** version 2.0 needed to extract, byte-swapped */
	static final short VERSION = 0x1400;

	short version = VERSION;
	short general = 0;
	short compressionMethod = ZipFile.STORED;
	short modTime;
	short modDate;
	int crc = 0;
	int compressedSize = 0;
	int uncompressedSize = 0;
	String filename;
	byte[] extra = new byte[0];
	/** the compressed data, once loaded or made */
	byte[] fileImage = null;
	/** where the header and its data stand in the archive, -1 for an entry not yet written */
	long location = -1;
	long fileLoc = -1;
	boolean finish = true;

	public ZipFileHeader() {
		setLastModified(System.currentTimeMillis());
	}

	/**
	 * Reads a local header from the archive, its signature already read; the pointer is left at
	 * the entry's data, which is read too with readImage.
	 */
	public ZipFileHeader(RandomAccessFile raf, boolean readImage, ZipDirHeader dir) throws IOException {
		location = raf.getFilePointer() - 4;
		version = raf.readShort();
		general = raf.readShort();
		compressionMethod = raf.readShort();
		modTime = raf.readShort();
		modDate = raf.readShort();
		crc = ZipFile.shuffleInt(raf.readInt());
		compressedSize = ZipFile.shuffleInt(raf.readInt());
		uncompressedSize = ZipFile.shuffleInt(raf.readInt());
		byte[] name = new byte[ZipFile.shuffleShort(raf.readShort())];
		extra = new byte[ZipFile.shuffleShort(raf.readShort())];
		raf.readFully(name);
		raf.readFully(extra);
		filename = new String(name, ZipFile.encoding);
		fileLoc = raf.getFilePointer();
		if (readImage)
			setImage(raf, dir);
	}

	/**
	 * A new entry holding the content of a file, stored when level is 0, else deflated at level.
	 */
	public ZipFileHeader(RandomAccessFile raf, String name, int level) throws IOException {
		this();
		filename = ZipFile.usePath(name);
		byte[] content = new byte[(int) raf.length()];
		raf.seek(0);
		raf.readFully(content);
		raf.close();
		setContent(content, level);
	}

	/**
	 * A new, empty entry named as the directory header names it.
	 */
	public ZipFileHeader(RandomAccessFile raf, ZipDirHeader dir) throws IOException {
		this();
		filename = dir.getFileName();
		setContent(new byte[0], 0);
	}

	/**
	 * A new entry with what was written to the stream.
	 */
	public ZipFileHeader(ZipIOOutStream zstate) throws IOException {
		this();
		filename = zstate.getName();
		setContent(zstate.toByteArray(), zstate.getLevel());
	}

	void setContent(byte[] content, int level) {
		CRC32 check = new CRC32();
		check.update(content);
		crc = (int) check.getValue();
		uncompressedSize = content.length;
		if (level == 0) {
			compressionMethod = ZipFile.STORED;
			fileImage = content;
		} else {
			compressionMethod = ZipFile.DEFLATED;
			Deflater deflater = new Deflater(level, true);
			deflater.setInput(content);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!deflater.finished())
				out.write(buffer, 0, deflater.deflate(buffer));
			deflater.end();
			fileImage = out.toByteArray();
		}
		compressedSize = fileImage.length;
	}

	public String getFileName() {
		return filename;
	}

	public String getName() {
		return filename;
	}

	public void setFileName(String name) {
		filename = name;
	}

	/** the compressed length */
	public int length() {
		return compressedSize;
	}

	/** the uncompressed length */
	public int getLength() {
		return uncompressedSize;
	}

	public long getLocation() {
		return location;
	}

	public long getFileLoc() {
		return fileLoc;
	}

	/**
	 * Adds flag bits, in the archive's byte order, to the entry's general purpose flags.
	 */
	public void setGeneral(short general) {
		this.general |= general;
	}

	public void setCRC(int crc) {
		this.crc = crc;
	}

	public void setCompressedSize(int size) {
		compressedSize = size;
	}

	public void setUncompressedSize(int size) {
		uncompressedSize = size;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public void setLastModified(long time) {
		Date date = new Date(time);
		modTime = (short) ZipFile.zipTime(date);
		modDate = (short) ZipFile.zipDate(date);
	}

	public void setImage(byte[] image, int offset) {
		fileImage = Arrays.copyOfRange(image, offset, image.length);
	}

	/**
	 * Loads the compressed data from where the entry stands in the archive, unless it is loaded
	 * already; the file pointer is left where it was.
	 */
	public void setImage(RandomAccessFile raf, ZipDirHeader dir) throws IOException {
		if (fileImage != null || fileLoc < 0)
			return;
		if (compressedSize == 0 && dir != null)
			compressedSize = dir.getCompressedSize();
		long saved = raf.getFilePointer();
		fileImage = new byte[compressedSize];
		raf.seek(fileLoc);
		raf.readFully(fileImage);
		raf.seek(saved);
	}

	/**
	 * The entry's content, inflated when it is deflated.
	 */
	public byte[] readImage(RandomAccessFile raf, ZipDirHeader dir) throws IOException {
		setImage(raf, dir);
		if (uncompressedSize == 0 && dir != null)
			uncompressedSize = dir.getLength();
		if (compressionMethod == ZipFile.STORED)
			return fileImage;
		Inflater inflater = new Inflater(true);
		inflater.setInput(fileImage);
		byte[] content = new byte[uncompressedSize];
		try {
			int n = 0;
			while (n < content.length && !inflater.finished())
				n += inflater.inflate(content, n, content.length - n);
		} catch (DataFormatException dfe) {
			throw new IOException(new StringBuilder(filename).append(": ").append(dfe.getMessage()).toString());
		} finally {
			inflater.end();
		}
		return content;
	}

	/**
	 * Writes the header and data at the file pointer, sizes in the header; when not finished, in
	 * a data descriptor after the data instead.
	 */
	public void write(RandomAccessFile raf) throws IOException {
		byte[] name = filename.getBytes(ZipFile.encoding);
		location = raf.getFilePointer();
		raf.writeInt(ZipFile.FILE);
		raf.writeShort(version);
		general = (short) (finish ? general & ~DESCRIPTOR : general | DESCRIPTOR);
		raf.writeShort(general);
		raf.writeShort(compressionMethod);
		raf.writeShort(modTime);
		raf.writeShort(modDate);
		raf.writeInt(finish ? ZipFile.shuffleInt(crc) : 0);
		raf.writeInt(finish ? ZipFile.shuffleInt(compressedSize) : 0);
		raf.writeInt(finish ? ZipFile.shuffleInt(uncompressedSize) : 0);
		raf.writeShort(ZipFile.shuffleShort(name.length));
		raf.writeShort(ZipFile.shuffleShort(extra.length));
		raf.write(name);
		raf.write(extra);
		fileLoc = raf.getFilePointer();
		raf.write(fileImage == null ? new byte[0] : fileImage);
		if (!finish) {
			raf.writeInt(ZipFile.FILE_END);
			raf.writeInt(ZipFile.shuffleInt(crc));
			raf.writeInt(ZipFile.shuffleInt(compressedSize));
			raf.writeInt(ZipFile.shuffleInt(uncompressedSize));
		}
	}

	/**
	 * Adds what was written to the stream to the end of the entry the directory header names,
	 * and stores the whole in the stream's archive.
	 */
	public void append(ZipIOOutStream zstate, ZipDirHeader dir) throws IOException {
		ZipFile zip = zstate.getZipFile();
		byte[] old = dir == null ? new byte[0] : zip.getFileImage(filename);
		byte[] added = zstate.toByteArray();
		byte[] content = Arrays.copyOf(old, old.length + added.length);
		System.arraycopy(added, 0, content, old.length, added.length);
		setContent(content, zstate.getLevel());
		if (dir == null)
			zip.appendFile(zstate);
		else
			zip.update(this, zstate.getMethod(), zstate.getLevel());
	}
}
