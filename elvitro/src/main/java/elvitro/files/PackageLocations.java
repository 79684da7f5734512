/*
 * Keeps a process-wide cache of where classes of a package were found, as two parallel vectors in
 * one lazily created instance. put stores the package part of a class name with a location, unless
 * get already returns that location. get returns the location of every stored package that equals
 * or begins with the requested package. Search reads it to try known locations first and writes to
 * it after each successful search.
 */
package elvitro.files;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class PackageLocations implements Serializable {
	private static PackageLocations instance = null;

	public class CacheVector extends Vector implements Serializable {
		public CacheVector(int initialCapacity) {
			super(initialCapacity);
		}
	}

	/**
	 * Parallel lists: the package at index i of vkeys belongs to the location at index i of
	 * velements, and put and remove change both together.
	 */
	CacheVector velements;
	CacheVector vkeys;
	int capacity = 0;

	static final private int DEFAULT_CAPACITY = 25;

	public PackageLocations() {
		this(DEFAULT_CAPACITY);
	}

	public PackageLocations(int capacity) {
		velements = new CacheVector(capacity);
		vkeys = new CacheVector(capacity);
		this.capacity = capacity;
	}

	/**
	 * Every static method and the instance methods keys, elements and remove act on this single
	 * instance, not on the object they are called on.
	 */
	private static PackageLocations getInstance() {
		if (instance == null) {
			instance = new PackageLocations();
		}
		return instance;
	}

	public static String[] get(String key) throws Exception {
		PackageLocations pl = getInstance();
		String[] result = new String[0];
		Vector matches = new Vector();
		String pkgkey;
		// The package key is the text before the last dot, e.g. "org.demo.Tool" gives "org.demo";
		// a name with no dot is used whole.
		if (key.lastIndexOf(".") > -1)
			pkgkey = key.substring(0, key.lastIndexOf("."));
		else
			pkgkey = key;
		for (int i = 0; i < pl.vkeys.size(); i++) {
			String currkey = (String) pl.vkeys.elementAt(i);
			if (currkey.equals(pkgkey)) {
				matches.addElement(pl.velements.elementAt(i));
			} else {
				// A character-prefix test, so stored "org.demo.util" and "org.demox" both match
				// "org.demo"; exact matches are added even when already listed, prefix matches
				// only once.
				if (currkey.startsWith(pkgkey)) {
					if (!matches.contains(pl.velements.elementAt(i)))
						matches.addElement(pl.velements.elementAt(i));
				}
			}
		}
		if (matches.size() > 0) {
			result = new String[matches.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = (String) matches.elementAt(i);
			return result;
		}
		return result;
	}

	public static void put(String key, String value) throws Exception {
		PackageLocations pl = getInstance();
		String pkgkey;
		if (key.lastIndexOf(".") > -1)
			pkgkey = key.substring(0, key.lastIndexOf("."));
		else
			pkgkey = key;
		// A value already returned for this package or one beginning with it is not stored again.
		String[] matches = get(key);
		for (int i = 0; i < matches.length; i++)
			if (matches[i].equals(value)) return;
		pl.vkeys.addElement(pkgkey);
		pl.velements.addElement(value);
	}

	public static int size() {
		return getInstance().vkeys.size();
	}

	public Enumeration keys() {
		return getInstance().vkeys.elements();
	}

	public Enumeration elements() {
		return getInstance().velements.elements();
	}

	public void remove(Object key) {
		// Only the first matching key and the location at the same index are removed.
		int index = getInstance().vkeys.indexOf(key);
		if (index > -1) {
			getInstance().vkeys.removeElementAt(index);
			getInstance().velements.removeElementAt(index);
		}
	}
}
