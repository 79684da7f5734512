/*
 * Finds and loads classes by scanning search paths built from the current classpath, the files in
 * the extension directories and the boot class path, handing the loading itself to the shared
 * GestaltLoader. init records a baseline list of path entries once, in the static original vector.
 * newPath compares that baseline with the current classpath and, when they differ, searches the
 * current path, then the extension archives, then the boot path, stopping at the first hit. Each
 * scan goes through searchPath, which wraps one Search object. findClass asks the loader first and
 * only falls back to a path scan when that throws ClassNotFoundException, turning the file name
 * found into a dotted class name with transp2p.
 */
package elvitro.files;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltEnv;
import elvitro.psuedoGestalt.GestaltLoader;
import elvitro.psuedoGestalt.context.RunnerContext;

/* loop through classpaths and return a resource
 * using the first matching classpath
 *
 * */
public class FileUtils {

    /**
     * One loader instance serves every static method here, so context switches made through
     * setContext affect all later lookups.
     */
    private static final GestaltLoader loader = GestaltLoader.getInstance();
    /**
     * Classpath as read by the first init; it is also published as the system property
     * "java.class.path.old".
     */
    private static String initCPath = null;
    static final String pSep = System.getProperty("path.separator");
    static final String fs = System.getProperty("file.separator");
    /**
     * Baseline path entries captured by init; null means init has not run yet, and newPath clones
     * it as the exclusion list for its searches.
     */
    protected static Vector original = null;
    private static StringBuffer syspaths;
    static boolean debug = false;
    /**
     * Set only from the app.verbose property in newPath; it turns on console tracing of the
     * six-argument newPath.
     */
    static boolean verbose = false;
    private static final LoggerInterface logger = Logger.getInstance("root.org.utils.search");

    public static void init() {
        // Once the baseline exists, later calls return at once, so a classpath changed after the
        // first call is never folded into it.
        if (original != null) return;
        initCPath = System.getProperty("java.class.path");
        GestaltEnv.addSysProp("java.class.path.old", initCPath);

        StringBuffer init = new StringBuffer(initCPath);
        String sep = GestaltEnv.pathSep();

        // add the boot class path when it is not already on java.class.path
        String boot = System.getProperty("sun.boot.class.path");
        // A plain substring test: the boot path is appended only when its whole string is absent,
        // e.g. classpath "a.jar" and boot "rt.jar" give "a.jar" + sep + "rt.jar".
        if ((boot != null) && (initCPath.indexOf(boot) == -1)) {
            init.append(sep).append(boot);
        }
        String ext = getExtDirs();
        if (ext != null) {
            init.append(sep).append(ext);
        }

        // The baseline holds one element per classpath entry, plus the boot entries and each
        // extension archive.
        original = new Vector();
        FileUtils.parsePath(init.toString(), original);
    }

    /**
     * Joins the names from listExtDirs with path.separator, e.g. {"/ext/a.jar","/ext/b.jar"} gives
     * "/ext/a.jar:/ext/b.jar" where the separator is ":"; it returns null rather than an empty
     * string, so callers can skip the append.
     */
    public static String getExtDirs() {
        String[] exts = listExtDirs();
        if ((exts == null) || (exts.length == 0)) return null;
        StringBuffer archives = new StringBuffer(exts[0]);
        if (exts.length > 1) {
            for (int i = 1; i < exts.length; i++) {
                archives.append(pSep).append(exts[i]);
            }
        }
        return archives.toString();
    }


    /**
     * Resolve the java.ext.dirs path string into an array of platform
     * dependent paths and list the files in those paths.
     * @return String array of absolute filenames, null if java.ext.dirs is not set.
     */
    public static String[] listExtDirs() {
        String[] paths;
        String path = System.getProperty("java.ext.dirs");
        if (path == null) return null;

        int i = 0;
        // separate path into token list
        if (path.indexOf(FileUtils.pSep) != -1) {
            StringTokenizer t = new StringTokenizer(path, FileUtils.pSep);
            paths = new String[t.countTokens()];
            while (t.hasMoreElements()) {
                paths[i++] = (String) t.nextElement();
            }
        } else {
            paths = new String[]{path};
        }

        Vector v = new Vector();
        for (i = 0; i < paths.length; i++) {
            File extdirs = new File(paths[i]);
            // Directories that do not exist are skipped; every name listed in an existing one,
            // file or subdirectory, is added as directory + file.separator + name.
            if (extdirs.exists()) {
                String[] files = extdirs.list();
                for (int j = 0; j < files.length; j++) {
                    v.addElement(paths[i] + FileUtils.fs + files[j]);
                }
            }
        }
        // With no existing directory this is an empty array, which getExtDirs turns into null.
        String[] fullpaths = new String[v.size()];
        for (i = 0; i < v.size(); i++) {
            fullpaths[i] = (String) v.elementAt(i);
        }
        return fullpaths;
    }

    /**
     * Looks up a class the loader already holds for the named context; the one-argument form uses
     * the current context.
     */
    public static Class getLoaded(String contextname, String classname) {
        return (Class) loader.getLoaded(contextname, classname);
    }

    public static Class getLoaded(String classname) {
        return getLoaded(GestaltLoader.getCurrentContext(), classname);
    }

    /**
	 * Tries to load a class from the classpath of the named context.
	 *
	 * @param contextName name of the context to load the class in.
	 * @param classname name of the class to load.
	 * @return Class loaded class.
	 * @throws ClassNotFoundException
	 */
	public static Class fileFromClasspath(String contextName, String classname)
			throws ClassNotFoundException {
		return loader.fileFromClasspath(contextName, classname);
	}


    public static void setContext(String name) {
        loader.setContext(name);
    }

	public static void setContext(String name, String path) {
		loader.setContext(name, path);
	}

    /**
	 * Size a path
	 *
	 * @param pPaths paths whose size is to be determined
	 * @return size of paths
	 */
	public static int pathSize(Vector pPaths) {
		return pPaths.size();
	}

    /**
     * Tokens are appended to v without clearing it, and empty entries between adjacent separators
     * are dropped by StringTokenizer.
     */
    public static void parsePath(String s, Vector v) {
        StringTokenizer t = new StringTokenizer(s, pSep);
        while (t.hasMoreElements()) {
            v.addElement(t.nextElement());
        }
    }

    public static Class findClass(String name, boolean all) {
        // The flag is passed on as the bestMatch argument.
        return findClass(GestaltLoader.getCurrentContext(), name, all);
    }

	public static Class findClass(String context, String name, boolean bestMatch) {
		try {
			// The flag is boxed because loader.loadClass takes it as a Boolean.
			return loader.loadClass(context, name, new Boolean(bestMatch));
		} catch (ClassNotFoundException e) {
			if (logger.isInfoEnabled())
				logger.info("FileUtils: findClass - context " + context + " name " + name + " had class not found exception");

			// Fallback search order is current classpath, current directory, boot path, then
			// extension archives, all joined into one path string.
			String sep = GestaltEnv.pathSep();
			StringBuffer paths = new StringBuffer(GestaltEnv.currCPath())
					.append(sep).append(GestaltEnv.currDir());
			logger.info("FileUtils: find class paths initial = " + paths.toString());
			String boot = System.getProperty("sun.boot.class.path");
			if (boot != null) paths.append(sep).append(boot);
			String ext = getExtDirs();
			if (ext != null) paths.append(sep).append(ext);
			logger.info("FileUtils: find class paths final = " + paths.toString());
			RunnerContext rc = loader.getContext(context);
			// The search hands back the name it found, "X.class" in a folder, and leaves the
			// class's file with the context, which loads it from there.
			Object found = FileUtils.searchPath(paths.toString(), rc, name, true, new Vector(), false, bestMatch);
			if (found == null) return null;
			try {
				// The found name is converted before loading, e.g. "org/demo/Tool.class" becomes
				// "org.demo.Tool".
				return rc.fileLoad(transp2p((String) found));
			} catch (ClassNotFoundException cnfe) {
				logger.error("FileUtils: findClass - " + found + " found but not loaded", cnfe);
				return null;
			}
		}
	}

    public static Object newPath(RunnerContext context, String className, boolean load, boolean bestMatch) {
        // Only the exact value "true" enables tracing; any other value disables it, and an absent
        // property leaves the flag as it was.
        String setVerbose = System.getProperty("app.verbose");
		if (setVerbose != null) {
			if (setVerbose.equals("true"))
				verbose = true;
			else
				verbose = false;
		}
        if (original == null) init();
        Vector cpath = new Vector();
        // A copy is handed to the searches so the baseline vector itself is not shared with them.
        Vector exclude = (Vector) original.clone();
        StringBuffer curr = new StringBuffer(GestaltEnv.currCPath());

        parsePath(curr.toString(), cpath);

        // Vector.equals compares element by element in order, so an unchanged path, boot and
        // extension entries included, returns an empty Vector; callers get this, null for no
        // match, or the found object.
        if (exclude.equals(cpath)) return new Vector();

        // Every baseline entry is excluded, so the searches only try path entries that were not
        // present when init ran.
        Object o = newPath(context, className, load, exclude, false, bestMatch);
        if (o == null) logger.info(
				"FileUtils: new path initial " + curr.toString());
        return o;
    }

    /**
     * Class search with resource and bestMatch both false.
     */
    public static Object newPath(RunnerContext context, String className, boolean load, Vector exclude) {
        return newPath(context, className, load, exclude, false, false);
    }

    public static Object newPath(RunnerContext context, String className, boolean load, Vector exclude, boolean resource,boolean bestMatch) {

        if (verbose) System.out.println("FileUtils: newPath(" + className + "," + load + "," + exclude + ")");
        String cpath = GestaltEnv.currCPath();
        // Current classpath first, then extension archives, then the boot path; the first non-null
        // result returns, and the boot result, possibly null, is returned last.
        Object o = searchPath(cpath, context, className, load, exclude, resource, bestMatch);
        if (o != null) return o;
        String ext = getExtDirs();
        if (ext != null) {
            o = searchPath(ext, context, className, load, exclude, resource, bestMatch);
            if (o != null) return o;
        }

        String boot = System.getProperty("sun.boot.class.path");
        if (boot != null) {
            o = searchPath(boot, context, className, load, exclude, resource, bestMatch);
        }
        return o;
    }

    /**
     * Any Throwable from building or running the Search is printed and turned into null, so null
     * means either nothing found or a failed search.
     */
    public static Object searchPath(String cpath, RunnerContext context, String cName, boolean load, Vector exclude, boolean resource, boolean bestMatch) {
        try {

            Search search = new Search(cpath, context, cName, load, exclude, resource, bestMatch);
            Object result = search.find();
            if (result == null) {
                if (logger.isInfoEnabled()) logger.info("FileUtils: searching for " + cName + " in " + cpath);
            }
            if (logger.isDebugEnabled()) logger.debug(
					"FileUtils: searchPath returning " + result + " for " + cName);
            return result;
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }

        return null;

    }

    public static boolean isZip(String path) {
        // The double negation is an OR: true when the lowercased path ends in ".zip", ".jar",
        // ".jxe" or ".jax".
        return !(!path.toLowerCase().endsWith(".zip") && !path.toLowerCase().endsWith(".jar") && !path.toLowerCase().endsWith(".jxe") && !path.toLowerCase().endsWith(".jax"));
    }

    /**
     * Splits on the file separator, and also on "/" where the separator is something else, then
     * joins the pieces with dots and strips a trailing ".class"; "Tool.class" alone gives "Tool",
     * and a path with no tokens makes nextToken throw NoSuchElementException.
     */
    public static String transp2p(String path) {
        String delim = FileUtils.fs;
        if (!delim.equals("/"))
            delim = delim + "/";
        StringTokenizer p2ptok = new StringTokenizer(path, delim);
        int num_p2p = p2ptok.countTokens();
        // The first token seeds the buffer, so the loop appends the remaining count minus one
        // tokens.
        StringBuffer packout = new StringBuffer(p2ptok.nextToken());
        --num_p2p;
        for (int i = 0; i < num_p2p; i++)
            packout.append(".").append(p2ptok.nextToken());
        String pkgout = packout.toString();
        if (pkgout.endsWith(".class"))
            pkgout = pkgout.substring(0, pkgout.lastIndexOf(".class"));
        return pkgout;
    }

   public static String getFullPath(String path) {
        // Every call throws, with a message naming the method to use instead.
        throw new NullPointerException("OBSOLETE: Use -> file.FFSFileUtils.getFullPath");
    }

    public static File fullPath(String path) {
        throw new NullPointerException("OBSOLETE: Use -> String file.FFSFileUtils.fullPath");
    }

}
