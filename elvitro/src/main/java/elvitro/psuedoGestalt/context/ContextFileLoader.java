/*
 * Reads class bytes and resources for the context named by lname. A caller first sets filePath,
 * which is either an archive or a directory or class-file path, and may set a ZipEntry.
 * classFromFile then reads that entry if it matches the requested class, and otherwise reads a
 * .class file located relative to filePath. Once the entry has been read it is cleared. Resources
 * go to a registered ContextResourceHandler when it claims the name; otherwise they are read into
 * memory from the archive at filePath.
 */
package elvitro.psuedoGestalt.context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import elvitro.files.FileUtils;
import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltLoader;

/** 
* Loads class bytes and resources for a named RunnerContext, either
* from an entry of a zip or jar archive or from a class file.
*/
public class ContextFileLoader {

	private static LoggerInterface logger = 
	Logger.getInstance("root.org.utils.load");
	String lname;  
	/**
	 * Starts empty. File lookups append className directly to this value, so a directory path
	 * needs its trailing separator.
	 */
	private String filePath = new String();
	/**
	 * This entry is used once: classFromFile clears it after reading it successfully and after any
	 * failure.
	 */
	private ZipEntry zipE;
	ContextResourceHandler handler = null;

	public ContextFileLoader(String lname) {

		this.lname = lname;

	}
	/**
	 * Creates a new ContextFileLoader instance, which will
	 * load classes relative to the <code>elvitro.psuedoGestalt.context.RunnerContext</code>
	 * instance named <code>contextName</code>.
	 * @param contextName Name of the <code>elvitro.psuedoGestalt.context.RunnerContext</code>.
	 */
	public static ContextFileLoader getInstance(String contextName) {
		
		// Nothing is cached, so each call returns a new loader with its own path, entry and
		// handler.
		return 
		new ContextFileLoader(contextName);
		
	}

	void registerResourceHandler(ContextResourceHandler handler) {

		this.handler = handler;

	}	

	byte[] check(String className) {

		return classFromFile(className);

	}

	String zip2pkg(String className) {

		// Matches on the raw entry name, so entry "a/b/C.class" matches "C" or "b/C". The result
		// is the dotted name from ContextUtils.pkg, or the literal string "NULL" when there is no
		// entry or no match.
		if ( (zipE != null
				&& ((zipE.getName().endsWith(className) || zipE.getName().endsWith(className + ".class")) ))) {

			return ContextUtils.pkg(zipE.getName());

		}

		return "NULL";
	}

	String getName(String className)  {

		File target = null;
		String pkg = null;
		String cname = className;

		if (cname.endsWith(".class")) {

			cname = cname.substring(0,cname.lastIndexOf(".class"));

		}

		if (zipE != null) pkg = ContextUtils.pkg(zipE.getName(),"/");

		// Makes the same choice as classFromFile but returns the entry name or file path instead
		// of reading the bytes.
		if ((filePath.endsWith(".zip") || filePath.endsWith(".jar") || filePath.endsWith(".jax") || filePath.endsWith(".jxe")) 
			&& zipE != null

			&& pkg.endsWith(cname)) {

			return zipE.getName();
			

		} else {

			// For a .class path the lookup is relative to that file's directory; otherwise
			// className is appended directly to filePath.
			if (filePath.endsWith(".class")) {
				target = 
				new File( filePath.substring(0,filePath.lastIndexOf(File.separator)) 
					+ File.separator + className + ".class");
			} else {
				target = 
				new File(filePath + className + ".class");
			}

			return target.getPath();
		}
		

	}

	byte[] classFromFile(String className)  {

		String pkg = null;
		String cname = className;

		if (cname.endsWith(".class")) {

			cname = cname.substring(0,cname.lastIndexOf(".class"));

		}

		// pkg is the entry name in dotted form, so "a/b/C.class" becomes "a.b.C" and a class name
		// of "a.b.C" or "C" matches it by suffix.
		if (zipE != null) pkg = ContextUtils.pkg(zipE.getName(),"/");


		File target;
		byte [] result = (byte []) null;
		try {
		if (filePath.endsWith(".zip") 
			|| filePath.endsWith(".jar") 
			|| filePath.endsWith(".jax") 
			|| filePath.endsWith(".jxe")) {

			if (
				(zipE != null)
				&& pkg.endsWith(cname)) {

				DataInputStream fi = null;
				ZipFile z = null;
				z = new ZipFile(filePath);
				fi = new DataInputStream(z.getInputStream(zipE));

				// The array is sized from the entry's recorded size, and readFully fills it
				// exactly.
				result = new byte[(int)zipE.getSize()];
				fi.readFully(result);
				// With the entry cleared, the next call falls through to the file lookup unless
				// setZipEntry is called again.
				zipE = null;
				z.close();

			}

		}
		// Also reached for an archive whose entry is absent or whose name doesn't end with cname.
		if (result == null) {
		if (filePath.endsWith(".class")) {
			target = 
			new File( filePath.substring(0,filePath.lastIndexOf(File.separator)) 
				+ File.separator + className + ".class");
		} else {
			target = 
			new File(filePath + className + ".class");
		}

		// A missing file gives a null result rather than an exception.
		if (target.exists()) {

			FileInputStream fi = new FileInputStream(target.getPath());
			result = new byte[fi.available()];
			fi.read(result);
			fi.close();
		}
	}
 } catch (Exception e) {
			// On any failure the entry is dropped and null is returned, the same as for a class
			// that isn't found.
			zipE = null;
		 	return null;
	}
		return result;

	}

	public synchronized InputStream getResourceAsStream(String name) {
		
		// A handler that claims the name is used on its own, and the archive is not consulted.
		if (handler != null && handler.isHandled(name)) return handler.getResourceAsStream(name);
		
		return getZipResource(name);

	}
	
	/**
	 * Called if no registered resource handler takes the resource; reads
	 * it as an entry of the zip file at the file path.
	 * @param name Resource name.
	 * @return a stream over the entry's bytes, or null if it isn't found.
	 */
	protected synchronized InputStream getZipResource(String name) {
		
		// a system property "properties.<prefix>" can replace the file name
		if (name.indexOf(File.separator) > -1 && name.lastIndexOf("_") > name.lastIndexOf(File.separator)) {

			// With '/' as the separator, "conf/app_en.properties" looks up the property
			// "properties.app"; if that property is "x.properties", the name becomes
			// "conf/x.properties".
			String prefix = name.substring(0, name.lastIndexOf(File.separator) + 1);

			String prop = name.substring(name.lastIndexOf(File.separator) + 1);
			prop = System.getProperty("properties." + prop.substring(0,prop.indexOf("_")));

			if (prop != null) name = prefix + prop;
		}
		
		
		// Only whether path is null matters here; the entry is read from the archive at filePath,
		// not from path.
		String path = (String)FileUtils.newPath(GestaltLoader.getInstance().getContext(lname), name, false, new Vector(), true, false);
		
		ZipFile file;
		ZipEntry entry;

		byte [] b;
		DataInputStream dis;
		ByteArrayInputStream bis;

		if (path != null) {

		try {

			while (name.charAt(0) == '/') name = name.substring(1);
			if (isDebugEnabled()) 

			debug("ContextFileLoader: " + "context " + lname + " getZipResource path " + filePath + " for " + name);

			// getEntry matches names exactly, which is why leading '/' characters were stripped
			// first.
			file = new ZipFile(filePath);
			entry = file.getEntry(name);

			if (entry != null) {

				// The whole entry is copied into memory, so the archive can be closed before the
				// stream is returned.
				b = new byte[(int)entry.getSize()];
				dis = new DataInputStream(file.getInputStream(entry));
				dis.readFully(b);
				bis = new ByteArrayInputStream(b);

				file.close();
				return bis;
			}

			file.close();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		}

	return null;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public String getFilePath() { 

		return filePath; 
	}

	/**
	 * Sets the same field as setFilePath, because archive and plain paths share filePath.
	 */
	public void setZipFile(String zf) {

		if (isDebugEnabled()) 
		debug("ContextFileLoader: " + "setZipFile file is " + zf);
		filePath = zf;

	}

	public void setZipEntry(ZipEntry ze) {
		
		if (isDebugEnabled()) 
		debug("ContextFileLoader: " + "setZipEntry entry is " + ze.getName());
		zipE = ze;
	}
	
	
	/**
	 * The logger is static and not final, so each helper fetches it again if it is null.
	 */
	private boolean isDebugEnabled() {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	return logger.isDebugEnabled();

	}
	private void debug(String s) {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	logger.debug(s);

	}
	private void debug(String s, Throwable tossed) {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	logger.debug(s,tossed);

	}
	private boolean isInfoEnabled() {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	return logger.isInfoEnabled();

	}
	private void info(String s) {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	logger.info(s);

	}
	private void error(String s) {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	logger.error(s);

	}
	private void error(String s, Throwable tossed) {
		
	if (logger == null) logger = 
	Logger.getInstance("root.org.utils.load");

	logger.error(s,tossed);

	}

}
