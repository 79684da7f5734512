package org.lanrimex.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;
import org.lanrimex.gui.ZipInfoHandler;

/**
 * Archives changed in place, each change checked through java.util.zip by the central directory
 * and by the local headers in order.
 */
public class ZipFileTest {
	File dir;

	byte[] content(int lines) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines; i++)
			text.append("line ").append(i).append("\n");
		return text.toString().getBytes();
	}

	File file(String name, byte[] bytes) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** the entries and their content, as java.util.zip reads them both ways */
	static Map<String, String> read(File archive) throws Exception {
		Map<String, String> byDir = new LinkedHashMap<String, String>();
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive);
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			byDir.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes()));
		}
		zip.close();
		Map<String, String> byHeaders = new LinkedHashMap<String, String>();
		ZipInputStream in = new ZipInputStream(Files.newInputStream(archive.toPath()));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
			byHeaders.put(entry.getName(), new String(in.readAllBytes()));
		in.close();
		assertEquals(byDir, byHeaders);
		return byDir;
	}

	File jar() throws Exception {
		dir = Files.createTempDirectory("zip").toFile();
		File jar = new File(dir, "t.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		out.putNextEntry(new ZipEntry("a.txt"));
		out.write("alpha\n".getBytes());
		out.putNextEntry(new ZipEntry("pkg/numbers.txt"));
		out.write(content(2000));
		out.putNextEntry(new ZipEntry("pkg/h.txt"));
		out.write("hello\n".getBytes());
		out.close();
		return jar;
	}

	@Test
	public void aJarIsReadAndChangedInPlace() throws Exception {
		File jar = jar();
		ZipFile zip = new JarFile(jar.getPath());
		assertEquals(4, zip.list().length);
		assertEquals(4, zip.entries().length);
		assertEquals(content(2000).length, zip.getEntry("pkg/numbers.txt").getSize());
		assertArrayEquals(content(2000), zip.getFileImage("pkg/numbers.txt"));
		zip.extractFile(new File(dir, "out/a.txt").getPath(), "a.txt");
		assertEquals("alpha\n", new String(Files.readAllBytes(new File(dir, "out/a.txt").toPath())));

		File stored = file("stored.txt", "kept as is\n".getBytes());
		zip.appendFile(stored.getPath(), ZipFile.STORED);
		String storedName = ZipFile.usePath(stored.getPath());
		assertEquals(ZipEntry.STORED, zip.getEntry(storedName).getMethod());
		File deflated = file("deflated.txt", content(300));
		zip.appendFile(deflated.getPath());
		Map<String, String> entries = read(jar);
		assertEquals("kept as is\n", entries.get(storedName));
		assertEquals(new String(content(300)), entries.get(ZipFile.usePath(deflated.getPath())));

		zip.update("pkg/h.txt", deflated.getPath());
		assertEquals(new String(content(300)), read(jar).get("pkg/h.txt"));

		zip.renameTo("a.txt", "renamed/a-longer-name.txt");
		entries = read(jar);
		assertNull(entries.get("a.txt"));
		assertEquals("alpha\n", entries.get("renamed/a-longer-name.txt"));
		assertEquals(new String(content(2000)), entries.get("pkg/numbers.txt"));

		zip.delete("pkg/numbers.txt");
		entries = read(jar);
		assertEquals(Arrays.asList("META-INF/MANIFEST.MF", "renamed/a-longer-name.txt", "pkg/h.txt", storedName,
				ZipFile.usePath(deflated.getPath())), Arrays.asList(entries.keySet().toArray()));

		long time = new java.util.GregorianCalendar(2001, 5, 7, 8, 9, 10).getTimeInMillis();
		zip.setLastModified("pkg/h.txt", time);
		zip.close();
		java.util.zip.ZipFile check = new java.util.zip.ZipFile(jar);
		assertEquals(time, check.getEntry("pkg/h.txt").getTime());
		check.close();

		zip = new ZipFile(jar.getPath(), "rw");
		zip.extractAll(new File(dir, "all").getPath());
		assertEquals("alpha\n", new String(Files.readAllBytes(new File(dir, "all/renamed/a-longer-name.txt").toPath())));
	}

	@Test
	public void thePanelDeletesTheEntrySelectedInTheReadmeTable() throws Exception {
		JarFile jar = new JarFile(jar().getPath());
		// the README's example
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Size" }, 0);
		for (UtilZipEntry e : jar.entries())
			model.addRow(new Object[] { e.getName(), String.valueOf(e.getSize()) });
		JTable table = new JTable(model);
		ZipInfoHandler panel = new ZipInfoHandler(new JScrollPane(table), jar);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(1, 1);
			panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Delete"));
		});
		assertEquals(Arrays.asList("META-INF/MANIFEST.MF", "pkg/numbers.txt", "pkg/h.txt"),
				Arrays.asList(read(new File(dir, "t.jar")).keySet().toArray()));
	}

	@Test
	public void aCreatedArchiveTakesEntriesAndAJarKeepsItsLastManifestLast() throws Exception {
		dir = Files.createTempDirectory("zip").toFile();
		File made = new File(dir, "made.zip");
		ZipFile.create(made.getPath()).close();
		ZipFile zip = new ZipFile(made.getPath(), "rw");
		zip.appendFile(file("one.txt", "one\n".getBytes()).getPath());
		assertEquals("one\n", read(made).get(ZipFile.usePath(new File(dir, "one.txt").getPath())));

		File jar = new File(dir, "last.jar");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("a.txt"));
		out.write("a\n".getBytes());
		out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		out.write("Manifest-Version: 1.0\n".getBytes());
		out.close();
		zip = new JarFile(jar.getPath());
		zip.appendFile(file("b.txt", "b\n".getBytes()).getPath());
		Object[] names = read(jar).keySet().toArray();
		assertEquals(3, names.length);
		assertEquals("META-INF/MANIFEST.MF", names[2]);
		assertTrue(read(jar).containsValue("b\n"));
	}

	@Test
	public void entriesGivenByOtherNamesOrMissingAndTheLastOneDeleted() throws Exception {
		File jar = jar();
		ZipFile zip = new ZipFile(jar.getPath(), "rw");
		assertTrue(zip.delete("/a.txt"));
		assertFalse(zip.delete("no/such.txt"));
		try {
			zip.extractFile(new File(dir, "x.txt").getPath(), "no/such.txt");
			fail("a missing entry is extracted");
		} catch (IOException expected) {
		}
		zip.update("pkg/h.txt", file("s.txt", "stored\n".getBytes()).getPath(), 0);
		assertEquals(ZipEntry.STORED, zip.getEntry("pkg/h.txt").getMethod());
		zip.createNewFile("empty.txt");
		zip.close();
		Map<String, String> entries = read(jar);
		assertEquals(Arrays.asList("META-INF/MANIFEST.MF", "pkg/numbers.txt", "pkg/h.txt", "empty.txt"),
				Arrays.asList(entries.keySet().toArray()));
		assertEquals("stored\n", entries.get("pkg/h.txt"));

		zip = new ZipFile(jar.getPath(), "rw");
		for (String name : zip.list())
			zip.delete(name);
		zip.close();
		assertTrue(read(jar).isEmpty());
	}

	@Test
	public void anArchiveMadeByItsObjectOrKeptVirtualGetsItsChanges() throws Exception {
		dir = Files.createTempDirectory("zip").toFile();
		ZipFile zip = new ZipFile();
		zip.zipPath = new File(dir, "object.zip").getPath();
		zip.create();
		zip.appendFile(file("one.txt", "one\n".getBytes()).getPath());
		zip.close();
		assertEquals("one\n", read(new File(dir, "object.zip")).get(ZipFile.usePath(new File(dir, "one.txt").getPath())));

		File virtual = new File(dir, "object.zip");
		System.setProperty("trz.virtual." + virtual.getPath(), "true");
		zip = new ZipFile(virtual.getPath(), "rw");
		zip.appendFile(file("two.txt", "two\n".getBytes()).getPath());
		zip.close();
		assertEquals("two\n", read(virtual).get(ZipFile.usePath(new File(dir, "two.txt").getPath())));
	}

	@Test
	public void anArchiveWithoutItsDirectoryIsRebuilt() throws Exception {
		dir = Files.createTempDirectory("zip").toFile();
		File lost = new File(dir, "lost.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(lost));
		for (String name : new String[] { "a.txt", "b.txt" }) {
			ZipEntry entry = new ZipEntry(name);
			byte[] data = (name + "\n").getBytes();
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
			out.putNextEntry(entry);
			out.write(data);
		}
		out.close();
		byte[] bytes = Files.readAllBytes(lost.toPath());
		int dirStart = new String(bytes, "ISO-8859-1").indexOf("PK\u0001\u0002");
		Files.write(lost.toPath(), Arrays.copyOf(bytes, dirStart));

		ZipFile zip = new ZipFile(lost.getPath(), "rw");
		assertEquals(2, zip.entries().length);
		zip.close();
		Map<String, String> entries = read(lost);
		assertEquals("a.txt\n", entries.get("a.txt"));
		assertEquals("b.txt\n", entries.get("b.txt"));
	}
}
