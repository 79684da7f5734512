/*
 * Loads classes into a named context by trying, in order, classes already defined here, per-class
 * directives, bytes staged in memory, a source named by PropertyParser, and the system class path.
 * Only if all of those fail does it fall back to the ContextFileLoader and a FileUtils path
 * search. Found bytes go to finish, which defines the class and records its name in customLoaded
 * so later lookups of the same key resolve to it. The instance flag fromfile is shared state: each
 * load path sets it before finish, which reads it to choose how to define the class. loadZipFile
 * and fileLoad stage bytes in rawClassData, load them, then remove them.
 */
package elvitro.psuedoGestalt.context;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import elvitro.files.FileUtils;
import elvitro.files.Search;
import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltClasses;
import elvitro.psuedoGestalt.GestaltEnv;

/**
 * A ClassLoader that loads classes for a named context.
 */

public class RunnerContext extends ClassLoader {

	/**
	 * Class bytes staged before loading, keyed by ContextUtils.pkg(name, "/"); loadName defines
	 * from here before trying other sources, and loadZipFile replaces the whole table.
	 */
	Hashtable rawClassData = new Hashtable();

	/**
	 * ProtectionDomain cache keyed by the file loader's current file path, so getProtectionDomain
	 * builds each path's domain once.
	 */
	Hashtable pd = new Hashtable();

	/**
	 * Directives keyed by getForClass(); loadName looks them up by ContextUtils.pkg(className) and
	 * uses one only when applies() returns true.
	 */
	Hashtable directives = new Hashtable();

	/**
	 * Classes defined through a FileFromClasspath directive, keyed by their binary name.
	 */
	Hashtable dircache = new Hashtable();

	private String fsep = System.getProperty("file.separator");

	/**
	 * True only when the system property "<contextName>.debug" is exactly "true"; most output here
	 * is gated by the logger level instead.
	 */
	boolean debug = false;

	boolean verbose = false;

	/**
	 * Static, so setRemoteDebug changes it for every context at once.
	 */
	static boolean remoteDebug = false;

	/**
	 * Set by each load path just before finish reads it; true makes finish define non-java classes
	 * with the file path's ProtectionDomain.
	 */
	boolean fromfile = false;

	public static final String UNIXSEP = "/";

	String contextName;

	ContextChooser chooser = null;

	ContextFileLoader filesource;

	static int contexts = 0;

	/**
	 * Static logger shared by all contexts; the helper methods below fetch it again if it is ever
	 * null.
	 */
	private static LoggerInterface logger = Logger
			.getInstance("root.org.utils.load");

	/* stores the names of the classes actually loaded in this context */

	Hashtable customLoaded = new Hashtable();

	/**
	 * Leaves contextName and filesource null, so setFileLoader must be called before any load that
	 * reaches filesource.
	 */
	public RunnerContext() {

	}

	public RunnerContext(String name) {
		contextName = name;
		filesource = new ContextFileLoader(contextName);
		// For a context named "app" this reads "app.debug", and below "app.verbose"; any value
		// other than "true" leaves the flag false.
		String debug = System.getProperty(contextName + ".debug", "false");

		if (debug.equals("true")) {
			this.debug = true;
		}

		String verbose = System.getProperty(contextName + ".verbose", "false");

		if (verbose.equals("true")) {
			this.verbose = true;
		}
	}

	public static void setRemoteDebug(boolean debug) {
		remoteDebug = debug;
	}

	public void setFileLoader(ContextFileLoader imbedder) {
		filesource = imbedder;
	}

	public String getName() {
		return contextName;
	}

	public void list() {

		// Prints the values of customLoaded, which are the binary names of the classes finish
		// defined here.
		System.out.println(getName() + " custom loaded list...");
		System.out.println("");

		Enumeration names = customLoaded.elements();
		while (names.hasMoreElements()) {
			System.out.println(names.nextElement());
		}
	}

	public synchronized Class loadClass(String className, boolean resolveIt)
			throws ClassNotFoundException {
		// Plain two-argument loads never request a best match.
		return loadClass(className, resolveIt, false);
	}

	public synchronized Class loadClass(String className, boolean resolveIt,
			boolean bestMatch) throws ClassNotFoundException {

		Class result;
		byte[] classData = null;
		fromfile = false;

		// loadName already covers loaded classes, directives, staged bytes, the configured source
		// and the system class path, so filesource is only consulted after all of those fail.
		result = loadName(className, bestMatch);
		if (result != null)
			return result;

		classData = filesource.check(className);

		if (classData == null) {
			// The search must locate the class or this throws; the file loader is read again below
			// rather than trusting the first null.
			if (FileUtils.newPath(this, className, false, bestMatch) == null) {
				throw new ClassNotFoundException("class " + className
						+ " in search");
			}

			String name = filesource.getName(className);

			// When the file loader maps the request to another name, a class already loaded under
			// that name is reused instead of being defined twice.
			if (!name.equals(className)) {

				result = loadName(name, bestMatch);
				if (result != null)
					return result;

			}
			classData = filesource.check(className);
			fromfile = true;
		} else
			fromfile = true;

		result = finish(classData, className, resolveIt, true);
		if (isDebugEnabled()) {
			debug("        >>>>>> Returning newly loaded class.");
		}

		return result;
	}

	/**
	 * Defines (or delegates loading of) the class from the given class data.
	 */
	Class finish(byte[] classData, String name, boolean resolveIt, boolean save)
			throws ClassNotFoundException {

		Class result = null;
		if (isDebugEnabled()) {
			debug("        >>>>>> Context " + contextName
					+ " finish for " + name + " from file is " + fromfile);
		}
		// Reached when a caller such as fileFromClasspath passes the null result of a failed file
		// read.
		if (classData == null) {
			throw new ClassNotFoundException("class " + name
					+ " in finish for classdata " + classData);
		}

		try {
			if (isDebugEnabled()) {
				debug("        >>>>>> Context " + contextName
						+ " finish from file is " + fromfile);
			}
			// The prefix test is textual, so "javax.swing.JPanel" takes the same branch as
			// "java.lang.String".
			if ((fromfile) && (!name.startsWith("java"))) {

				if (isDebugEnabled()) {
					debug("        >>>>>> Context " + contextName
							+ " finishing with protection domain "
							+ getProtectionDomain());
				}
				result = defineClass(name, classData, 0, classData.length,
						getProtectionDomain());

			} else {
				// On a Java version below 1.6, or for a non-java name, the class is defined with
				// no explicit name or domain; otherwise the parent loader supplies it.
				if (GestaltEnv.getJavaVersion() < 1.6 || !name.startsWith("java")) {
					result = defineClass(classData, 0, classData.length);
				} else {
					// A java class cannot be defined here, so this returns the parent-loaded
					// class. It does not record the class in customLoaded.
					return super.loadClass(name, resolveIt);
				}

			}

			// The ClassFormatError thrown here is caught by the Throwable handler below and
			// rethrown as an Error carrying the class name.
			if (result == null) {
				throw new ClassFormatError();
			}

			if (resolveIt) {
				resolveClass(result);
			}

		} catch (ExceptionInInitializerError initerr) {
			// Initializer failures and every other throwable, including ClassNotFoundException,
			// surface as Error, so callers do not see a checked exception from this point.
			throw new Error(name + " "
					+ initerr.getException().toString());
		} catch (Throwable tossed) {
			tossed.printStackTrace();
			throw new Error(name + " "
					+ tossed.toString());
		}

		// Records the defined class under the same key that loadName checks first, so later
		// requests for that key are redirected to this class.
		customLoaded.put(ContextUtils.pkg(name, "/"), result.getName());
		return result;
	}

	private Class loadName(String className, boolean bestMatch)
			throws ClassNotFoundException {

		String source = null;
		Class result = null;
		byte[] classData = null;
		// An earlier definition recorded under this key replaces the requested name before any
		// lookup.
		String aliased = (String) customLoaded.get(ContextUtils.pkg(className,
				"/"));
		if (aliased != null) {
			className = aliased;
		}

		result = super.findLoadedClass(className);
		if (result != null)
			return result;

		// Retries with the converted form of the name in case the class was defined under it.
		result = super.findLoadedClass(ContextUtils.pkg(className));
		if (result != null)
			return result;

		if (isDebugEnabled()) {
			debug("        >>>>>> Context " + contextName
					+ "  - Load class : " + className);
		}

		// look in the directives first

		ContextDirective direct = (ContextDirective) directives.get(ContextUtils
				.pkg(className));

		// A directive that does not apply is ignored, and loading continues with staged bytes.
		if ((direct != null) && (direct.applies())) {
			result = directive(direct, className);
			customLoaded.put(ContextUtils.pkg(className, "/"), result.getName());
			return result;
		}

		// Staged bytes come from fileLoad or loadZipFile; they are used even though fromfile may
		// be false for this load.
		classData = (byte[]) rawClassData.get(ContextUtils.pkg(className, "/"));

		if (classData != null) {
			if (isDebugEnabled()) {
				debug("        >>>>>> Context " + contextName
						+ " class data found");
			}
			result = finish(classData, ContextUtils.pkg(className), true, true);
			customLoaded.put(ContextUtils.pkg(className), result.getName());
			return result;
		} else {
			if (isDebugEnabled()) {
				debug("        >>>>>> Context " + contextName
						+ " class data for " + className
						+ " not found : " + ContextUtils.pkg(className, "/"));
			}
		}

		// The configured source decides the next step: "FileFromClasspath", a "File(...)" path, or
		// another context's name.
		source = PropertyParser.parseProp(contextName, className);

		if (isDebugEnabled()) {

			debug("parse property returned source " + source);
		}

		if (source != null) {

			if (source.equals("FileFromClasspath")) {
				classData = classFromFile(className, bestMatch);
				if (isDebugEnabled()) {
					debug("RunnerContext: class data returned "
							+ classData);
				}
				if (classData != null) {
					result = finish(classData, ContextUtils.pkg(className),
							true, true);
					customLoaded.put(ContextUtils.pkg(className), result
							.getName());
					return result;
				}

			} else if (source.startsWith("File")) {
				// Takes the text between the first "(" and the last ")", so "File(lib)" gives the
				// path "lib".
				String filepath = source.substring(source.indexOf("(") + 1,
						source.lastIndexOf(")"));
				Search s = new Search(filepath, this, className, false,
						new Vector(), false, bestMatch);
				Object o = s.find();
				if (o == null) {
					debug("        >>>>>> Context "
							+ contextName + " class " + className
							+ " not found in source file " + filepath + ": "
							+ ContextUtils.pkg(className, "/"));
				} else {
					classData = filesource.classFromFile(className);
					if (isDebugEnabled()) {
						debug("RunnerContext: class data returned "
								+ classData);
					}
					if (classData != null) {
						result = finish(classData, ContextUtils.pkg(className),
								true, true);
						customLoaded.put(ContextUtils.pkg(className), result
								.getName());
						return result;
					}
				}
			} else if (!source.equals(contextName)) {
				// Delegates to the context named by the property; a source equal to this context's
				// own name falls through to the system class path.
				result = GestaltClasses.load(source, className);
				if (result != null) {
					return result;
				}
			}
		}

		try {

			// The system class path is the last resort for every branch that did not return.
			result = super.findSystemClass(className);
			if (isDebugEnabled()) {
				debug("        >>>>>> returning system class (in CLASSPATH).");
			}
			return result;

		} catch (ClassNotFoundException e) {
			if (isDebugEnabled()) {
				debug("        >>>>>> Not a system class.");
			}
		}

		// Reaching here means no source had the class, so the caller receives null.
		return result;
	}

	/**
	 * Defines the class here when the directive names the classpath; otherwise asks the named
	 * context and returns null when it has no class or names this context.
	 */
	private Class directive(ContextDirective direct, String className)
			throws ClassNotFoundException {
		Class result;
		String source = direct.getSource();
		if (source.equals("FileFromClasspath")) {
			byte[] classData = classFromFile(className, false);
			if (classData == null) {
				throw new ClassNotFoundException(
						"Directive loaded from path " + className
								+ " not found");
			} else {
				// Directive classes are cached in dircache by their binary name.
				result = finish(classData, className, true, false);
				dircache.put(result.getName(), result);
				return result;
			}
		} else if (!source.equals(contextName)) {
			result = GestaltClasses.load(source, className);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public byte[] classFromFile(String className, boolean bestMatch) {

		// Setting this here makes the next finish apply the file path's ProtectionDomain.
		fromfile = true;

		byte[] classData = null;
		if (isDebugEnabled()) {
			debug(contextName + " checking classpath no exclusions for "
					+ className);
		}
		// Bytes are read from the file loader only after the search finds a path; otherwise null
		// is returned.
		if (FileUtils.newPath(this, className, false, new Vector(), false,
				bestMatch) != null) {
			if (isDebugEnabled()) {
				debug(
						"        >>>>>> returning read classpath file result from "
								+ filesource.getFilePath());
			}
			classData = filesource.classFromFile(className);
		} else {
			if (isDebugEnabled()) {
				debug(contextName + " class name " + className
						+ " not found");
			}
		}

		return classData;
	}

	/**
	 * This is provided so that classes can be loaded directly from the classpath
	 */

	public synchronized Class fileFromClasspath(String className)
			throws ClassNotFoundException {
		// A class that cannot be read yields null data, which finish turns into
		// ClassNotFoundException.
		byte[] data = classFromFile(className, false);
		return finish(data, className, true, false);
	}

	public void addDirective(ContextDirective direct) {
		// A later directive for the same class replaces the earlier one.
		directives.put(direct.getForClass(), direct);
	}

	public void addContextChooser(ContextChooser chooser) {
		this.chooser = chooser;
	}

	public void registerResourceHandler(ContextResourceHandler handler) {
		filesource.registerResourceHandler(handler);
	}

	public synchronized InputStream getResourceAsStream(String name) {
		// Resources come only from the file loader; no parent loader is consulted.
		return filesource.getResourceAsStream(name);
	}

	/**
	 * getLoaded(String) doesnt load the class, it just returns the class if it
	 * has already been loaded by this context.
	 * 
	 * useful when protecting against loading a class more than once using
	 * classloader
	 */

	public synchronized Class getLoaded(String name) {
		return super.findLoadedClass(name);
	}

	public Class getSystemClass(String name) throws ClassNotFoundException {
		return super.findSystemClass(name);
	}

	/**
	 * ioPath is only logged; any ClassNotFoundException becomes a null return.
	 */
	public Class loadClass(String className, String ioPath) {

		if (isDebugEnabled()) {
			debug("loadClass(" + className + "," + ioPath + ")");
		}

		Class retClass = null;

		try {
			retClass = loadClass(className, true);
		} catch (ClassNotFoundException cnf) {

			return null;
		}

		return retClass;
	}

	public Class fileLoad(String name) throws ClassNotFoundException {

		if (isDebugEnabled()) {
			debug("RunnerContext: fileLoad " + name);
		}
		// The bytes stay staged only for this one load. If loadClass throws, the entry is not
		// removed. A class file that cannot be read stages nothing, and loadClass looks further.
		byte[] data = filesource.classFromFile(name);
		if (data != null)
			rawClassData.put(name, data);
		Class c = loadClass(name, true);
		rawClassData.remove(name);
		return c;
	}

	public Class loadClass(String name) throws ClassNotFoundException {
		// Always resolves the loaded class.
		return loadClass(name, true);
	}

	public Class loadClass(String name, Boolean bestMatch)
			throws ClassNotFoundException {
		// The Boolean is unboxed to choose the best-match search; the class is always resolved.
		return loadClass(name, true, bestMatch);
	}

	public synchronized void loadZipFile(ZipFile zfile)
			throws ClassNotFoundException {

		// Any bytes staged before this call are discarded.
		rawClassData = new Hashtable();
		Enumeration entries = zfile.entries();

		Vector v = new Vector();

		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (entry.getName().endsWith(".class")) {

				String s = entry.getName();

				// On a system whose file separator is "/", "a/b/C.class" becomes "a.b.C".
				String classOnly = s.substring(0, s.lastIndexOf(".class"));

				String className = classOnly.replace(File.separator.charAt(0),
						'.');

				v.addElement(className);

				if (isDebugEnabled()) {
					debug("        >>>>>> ZipLoad class : "
							+ entry.getName());
				}

				DataInputStream fi = null;
				byte[] data = new byte[0];

				try {
					fi = new DataInputStream(zfile.getInputStream(entry));

					// The buffer length comes from the entry's recorded size; an entry that fails
					// to read leaves no staged bytes, though its name stays in the load list.
					data = new byte[(int) entry.getSize()];
					fi.readFully(data);
					rawClassData.put(ContextUtils.pkg(className, "/"), data);

				} catch (IOException ioex) {
					if (isDebugEnabled()) {
						debug("IOException adding class file "
								+ entry.getName(), ioex);
					}

				}
			}
		}

		// The archive is closed before loading because every entry's bytes are already held in
		// memory.
		try {
			zfile.close();
		} catch (IOException ioex) {
			if (isDebugEnabled()) {
				debug("Error closing ZipFile", ioex);
				if (debug) {
					ioex.printStackTrace();
				}
			}
		}

		// now load the classes now that they have data stored here

		for (int i = 0; i < v.size(); i++) {
			String name = (String) v.elementAt(i);

			// Loading after all entries are staged lets a class that refers to another class in
			// the same archive find it in rawClassData.
			loadClass(name, true);
		}

		// Staged bytes are removed only after every load succeeds; an exception above leaves them
		// in place.
		for (int i = 0; i < v.size(); i++) {
			rawClassData.remove(ContextUtils.pkg((String) v.elementAt(i), "/"));
		}
	}

	public Class find(String name) {
		// Only returns a class this loader already defined; it never loads one.
		return super.findLoadedClass(name);

	}

	public void setFilePath(String path) {

		filesource.setFilePath(path);
	}

	public String getFilePath() {

		return filesource.getFilePath();
	}

	public void setZipFile(String zf) {
		filesource.setZipFile(zf);
	}

	public void setZipEntry(ZipEntry ze) {
		filesource.setZipEntry(ze);
	}

	private ProtectionDomain getProtectionDomain() {

		ProtectionDomain domain;
		// The domain depends on the file loader's current path, so classes read from different
		// paths get different code sources.
		domain = (ProtectionDomain) pd.get(filesource.getFilePath());
		if (domain != null) {
			return domain;
		}
		try {

			// The policy is fetched inside doPrivileged so that calling code on the stack does not
			// need the permission to read it.
			Policy p = (Policy) AccessController
					.doPrivileged(new PrivilegedAction() {

						public Object run() {
							return Policy.getPolicy();
						}

					});

			URL url = new URL("file", "localhost", filesource.getFilePath());
			// Null signers give an unsigned code source, so only location-based policy grants
			// apply.
			CodeSource cs = new CodeSource(url, (CodeSigner[]) null);
			domain = new ProtectionDomain(cs, p.getPermissions(cs));

			pd.put(filesource.getFilePath(), domain);
			return domain;
		} catch (MalformedURLException e) {
			// A null domain makes defineClass give the class the default protection domain.
			return null;
		}
	}

	/**
	 * debugging function. returns the name of the class before the
	 * RunnerContext class
	 */

	String currentClass() {
		// When the class before this one is ClassLoader itself, the search repeats from
		// ClassLoader so the name reported is the caller of the loader.
		Class c = GestaltClasses.classBefore("elvitro.psuedoGestalt.context.RunnerContext");
		if (c.getName().equals("java.lang.ClassLoader")) {
			c = GestaltClasses.classBefore("java.lang.ClassLoader");
		}
		return c.getName();
	}

	// convenience methods for the logger
	private boolean isDebugEnabled() {
		// Reacquires the static logger if it is null; every logging helper below repeats this
		// check.
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		return logger.isDebugEnabled();
	}

	private void debug(String s) {
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		logger.debug(s);
	}

	private void debug(String s, Throwable tossed) {
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		logger.debug(s, tossed);
	}

	private boolean isInfoEnabled() {
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		return logger.isInfoEnabled();
	}

	private void info(String s) {
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		logger.info(s);
	}

	private void error(String s) {
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		logger.error(s);
	}

	private void error(String s, Throwable tossed) {
		if (logger == null)
			logger = Logger.getInstance("root.org.utils.load");
		logger.error(s, tossed);
	}

	public String toString() {
		return new StringBuffer("[").append(super.toString()).append(
				"] -context:: ").append(getName()).toString();
	}

}
