/*
 * Finds a class or resource by handing the request to Searcher objects, one per path entry, and
 * waiting on this object's monitor until it is notified. complete, given a finished Searcher,
 * records success or failure and notifies the waiting thread. find tries, in order, the location
 * of the last success, the locations recorded in PackageLocations, every Searcher already pooled,
 * and finally each entry of the path string in turn. The pool and lastFound are static and shared
 * by all Search instances. A success stores its location in PackageLocations, marks the other
 * dispatched Searchers done and wakes the waiter.
 */
package elvitro.files;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltLoader;
import elvitro.psuedoGestalt.context.ContextUtils;
import elvitro.psuedoGestalt.context.RunnerContext;
import elvitro.strings.StringUtils;

public class Search {
	static final String fs = System.getProperty("file.separator");
	static final String ps = System.getProperty("path.separator");

	String path;
	String cName;
	RunnerContext context;
	/**
	 * One "search" context shared by every instance, fetched on first construction; loadClass sets
	 * its zip file and entry under its lock so concurrent loads cannot mix those settings.
	 */
	static RunnerContext loader = null;
	/**
	 * Path of the most recent successful Searcher; cleared when find moves past the shortcut and
	 * when every Searcher of a search has failed.
	 */
	static String lastFound = null;
	/**
	 * Searchers kept by path and reused by later searches, so a path is scanned by the same
	 * Searcher object each time it is pooled.
	 */
	private static Hashtable searcherPool = new Hashtable();
	/** Tracks the searches that are inprogress by searcher */
	Hashtable searchers = new Hashtable();
	boolean packaged = false;
	boolean load = false;
	boolean complete = false;
	boolean resource = false; // search for a resource
	boolean exact = false; // exact match
	/**
	 * Set when the system property "ordered." + class name is "true".
	 */
	boolean ordered = false;
	/**
	 * Paths already tried; findInPath skips any token found here.
	 */
	Vector searched = new Vector();
	Searcher result = null; // track the winning searcher
	Vector<String> exclude; // paths excluded from the search
	private static final LoggerInterface logger = Logger.getInstance("root.org.utils.search");

	public Search(String path, RunnerContext context, String cName, boolean load, Vector<String> exclude, boolean resource, boolean exact) {
		this.path = path;
		this.context = context;
		this.load = load;
		this.resource = resource;
		this.exact = exact;
		this.exclude = exclude;
		this.cName = cName;
		System.out.println("Search for " + cName);
		if (loader == null) {
			loader = GestaltLoader.getInstance().getContext("search");
		}
	}

	public Search(String path, RunnerContext context, String cName, boolean load, Vector<String> exclude, boolean resource) {
		this(path, context, cName, load, exclude,resource, false);
	}

	public Object getFound() {
		return getFound(result);
	}

	public String getPath() {
		if (result != null) {
			return result.getPath();
		}
		return null;
	}

	public String resultAsPath() {
		if (result == null) return null;
		return getPath() + fs + foundAsPath();
	}

	public String foundAsPath() {
	    String found = (String) getFound(result);
	    if (found.endsWith(".class"))
			found = found.substring(0, found.lastIndexOf(".class"));
		found = StringUtils.tokenSwap(found, ".", fs, false);
		found = found + ".class";
	    return found;

	}

	Object getFound(Searcher searcher) {
		// The first searcher passed in becomes the result, and its own result, possibly null, is
		// returned.
		if (searcher == null) {
			return null;
		} else if (result == null) result = searcher;
		return searcher.getResult();
	}

	/**
	 * resolve via direct load, then descend logic
	 */
	public synchronized Object find() {
		System.out.println("Search: find...");
		String orderprop = System.getProperty("ordered." + cName);
		if ((orderprop != null) && (orderprop.equals("true"))){
			ordered = true;
		}
		if (!ordered) {
			// try to load the resource if we have a matching lastfound marker
			if ((lastFound != null) && !exclude.contains(lastFound)) {
				synchronized (lastFound) {
					Searcher last = (Searcher) searcherPool.get(lastFound);
					last.find(this, context, cName, load,resource, exact);
					try {
						wait();
					} catch (InterruptedException iex) {
						iex.printStackTrace();
					}
					// if we got a valid answer then return it else continue processing
					if (last.getResult() != null) return getFound(last);
				}
			}
		}
		// The last location counts as tried and is cleared before the later phases run.
		searched.addElement(lastFound);
		lastFound = null;
		// try for location
		Object location = findLocation();
		if (location != null)
			return location;
		// try the searcherPool
		Object pooled = findInPool(ordered);
		if (pooled != null) return pooled;
		// fall back to scanning the path
		return findInPath();
	}

	/**
	 * Dispatches every recorded location for this name not yet tried or excluded, then waits once
	 * when any was dispatched.
	 * The first success or the last failure wakes it.
	 */
	synchronized Object findLocation() {
		String[] paths = new String[0];
		try {
			paths = PackageLocations.get(cName);
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}
		boolean dispatched = false;
		if (paths.length > 0) {
			for (int i = 0; i < paths.length; i++) {
				if (!searched.contains(paths[i]) && !exclude.contains(paths[i])) {
					Searcher finder;
					// A new Searcher is given its job before it starts and is then pooled; a
					// pooled one is just handed the new job.
					if ((finder = (Searcher) searcherPool.get(paths[i])) == null) {
						finder = new Searcher(paths[i]);
						finder.find(this, context, cName, load, resource, exact);
						finder.start();
						searcherPool.put(paths[i], finder);
					} else {
						finder.find(this, context, cName, load, resource, exact);
					}
					searched.addElement(finder);
					searchers.put(finder, "context " + context + " path " + paths[i] + " class " + cName);
					dispatched = true;
				}
			}
			// Only a dispatched searcher completes and wakes this thread.
			if (dispatched) {
				try {
					wait();
				} catch (InterruptedException iex) {
					iex.printStackTrace();
				}
			}
		}
		return getFound();
	}

	/**
	 * Hands the job to every pooled Searcher, excluded paths included, and waits when the
	 * searchers map holds any entry, including those left from findLocation.
	 */
	synchronized Object findInPool(boolean ordered) {
		Enumeration paths = searcherPool.keys();
		while (paths.hasMoreElements()) {
			String path = (String) paths.nextElement();
			Searcher finder = (Searcher) searcherPool.get(path);
			finder.find(this, context, cName, load, resource, exact);
			searched.addElement(path);
			searchers.put(finder, "context" + context + " path " + path + " class " + cName);

		}
		if (searchers.size() > 0) {
			try {
				wait();
			} catch (InterruptedException iex) {
				iex.printStackTrace();
			}
		}
		return getFound();
	}

	synchronized Object findInPath() {
		StringTokenizer t = new StringTokenizer(path, ps);
		int num_t = t.countTokens();
		// Runs each Searcher in this thread through find() and returns the first non-null result;
		// Searchers created here are not added to the pool, and an exception only moves on to the
		// next token.
		for (int i = 0; i < num_t; i++) {
			String tStr = t.nextToken();
			if (!exclude.contains(tStr) && !searched.contains(tStr)) {
				try {
					if (logger.isDebugEnabled()) logger.debug(
					        "Search: find - " + tStr);

					if (!isClassPath(tStr)) {
						if (logger.isInfoEnabled() && !tStr.endsWith("jnilib") && !tStr.endsWith(".DS_Store")) logger.info(
								"Search: " + tStr + " is not a classpath");
						continue;
					}  // check for searchers

					Searcher finder;
					if ((finder = (Searcher) searcherPool.get(tStr)) == null) {
						finder = new Searcher(tStr);
					}
					finder.find(this, context, cName, load, resource, exact);
					finder.find();
					if (finder.getResult() == null) continue;
					return getFound(finder);
				} catch (Throwable tossed) {
					tossed.printStackTrace();
					logger.error("Search: exception in searching", tossed);
				}
			}
		}
		return null;
	}

	synchronized void wakeup() {
		notify();
	}

	synchronized void complete(Searcher searcher) {
		// A failure only wakes the waiter once no dispatched Searcher remains, or after each
		// failure when ordered is set.
		if (searcher.getResult() == null) {
			searchers.remove(searcher);
			if (logger.isInfoEnabled()) logger.info(
					"Search for " + cName + " failed " + searcher.getPath() + " searchers remaining " + searchers.size());
			if (searchers.size() == 0) {
				lastFound = null;
				wakeup();
			}
			if (ordered) {wakeup();}
		} else {
			if (logger.isDebugEnabled()) logger.debug(
					"Search: succeeded " + searcher.getPath());
			try {
				PackageLocations.put(cName, searcher.getPath());
			} catch (Throwable tossed) {
				tossed.printStackTrace();
			}
			lastFound = searcher.getPath();
			result = searcher;
			// terminate any searchers that are executing
			Enumeration active = searchers.keys();
			while (active.hasMoreElements()) {
				Searcher s = (Searcher) active.nextElement();
				if (logger.isInfoEnabled()) logger.info(
						"Search setting " + s.getPath() + " for termination");
				s.setDone(true);
			}
			// Keyed by path, replacing any earlier Searcher for the same path.
			searcherPool.put(searcher.getPath(), searcher);
			wakeup();
		}
	}



	/**
	 * Accepts every string, so findInPath's check passes each token on to a Searcher.
	 */
	public boolean isClassPath(String cPath) {
		return true;
	}


	void checked(String str) {
		searched.addElement(str);
	}

	boolean alreadyChecked(String str) {
		return searched.contains(str);
	}

	/**
	 * The name is converted with ContextUtils.pkg before the shared context loads it from the
	 * given zip entry.
	 */
	static Class loadClass(String name, String zippath, ZipEntry entry)
			throws ClassNotFoundException {
		synchronized (loader) {
			loader.setZipFile(zippath);
			loader.setZipEntry(entry);
			return loader.loadClass(ContextUtils.pkg(name));
		}
	}
}
