/*
 * Searches one class-path root, a directory tree or an archive (.zip, .jax, .jar, .jxe), for a
 * class, a resource, or every name matching a wildcard pattern. It runs either on the caller's
 * thread or as a long-lived daemon thread. find(Search, ...) stores a request and sets pending;
 * the run loop takes it, clears old results, calls find() to pick searchDir or searchZip, reports
 * to search.complete(this) and then release() frees the searcher. The single hit goes to result,
 * wildcard hits go to listResult, both read through getResult(), and the chosen location is
 * recorded on the RunnerContext. setDone(true) makes either scan give up at its next entry.
 */
package elvitro.files;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import elvitro.classes.ClassFile;
import elvitro.classes.MethodInfo;
import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.context.RunnerContext;
import elvitro.strings.PatternMatcher;

/**
 * Search for a type on disk, either a java class based on a type name or a
 * resource referenced from that class. The search can run on its own thread.
 */
public class Searcher extends Thread {
    /**
     * The Search that owns the current request; null while the searcher is free, and find(...)
     * from a different Search waits until it is null again.
     */
    Search search = null;
    /**
     * Counts searchers created, only to number thread names.
     */
    static int searches = 0;
    /**
     * When set, a class is accepted only if it declares a public static void main(String[]).
     */
    private boolean load = false;
    private boolean resource = false;
    private boolean exact = false;
    /**
     * Set by start(); only then does find(...) wait for another search's request and notify the
     * run loop.
     */
    private boolean threaded = false;
    private boolean ziptype = false;
    private boolean packaged = false;
    private boolean done = false;
    /**
     * One class-file parser reused by both hasMain methods for every parse.
     */
    ClassFile cf = new ClassFile();
    /**
     * Trimmed one path level at a time by resetPackagePosition().
     */
    String packDelta = "";
	RunnerContext context;
    String fName;
    /**
     * Name searched for: for packaged class names the part after the last dot, otherwise the name
     * as given.
     */
    String cName;
    /**
     * The name exactly as requested, used for wildcard and packaged matching.
     */
    String fullName;
    String result = null;
    ArrayList<String> listResult = null;
    /**
     * Set when block() is interrupted; ends the run loop.
     */
    boolean term = false;
    /** a request stored by find(...) and not yet taken by the run loop */
    private boolean pending = false;
    static final String fs = System.getProperty("file.separator");
    private static final LoggerInterface logger = Logger.getInstance("root.org.utils.search");

    public Searcher(String fName) {
        this.fName = fName;
        String nameLower = fName.toLowerCase();
        if (nameLower.endsWith(".zip")
                || nameLower.endsWith(".jax")
                || nameLower.endsWith(".jar")
                || nameLower.endsWith(".jxe")) {
            ziptype = true;
        }
        // The pre-increment numbers the first searcher 1.
        setName("Searcher - [" + ++searches + "] " + fName);
        // A pooled searcher waits for its next request; it must not keep the program alive.
        setDaemon(true);
    }

    public void start() {
        threaded = true;
        super.start();
    }

    public void run() {
        while (!term) {
            try {
                if (take()) {
                    // Results of the previous request are cleared first, so getResult() reflects
                    // only this one.
                    result = null;
                    listResult = null;
                    find();
                    search.complete(this);
                    release();
                }
                block();
            } catch (Throwable tossed) {
                // Any failure is printed and the loop goes on to the next wait.
                tossed.printStackTrace();
            }
        }
    }

    public synchronized void block() {
        try {
            // A request stored while the last one ran is taken at once.
            if (!pending)
                wait();
        } catch (InterruptedException ix) {
            // In the shown code this is the only place term is set, so interrupting the thread is
            // what stops it.
            term = true;
        }
    }

    synchronized boolean take() {
        boolean taken = pending;
        pending = false;
        return taken;
    }

    /**
     * The request is complete: the searcher is free for the next search, unless its search has
     * stored another meanwhile.
     */
    synchronized void release() {
        if (!pending)
            search = null;
        // Wakes find(...) calls waiting for this searcher to become free.
        notifyAll();
    }

    public synchronized void find(Search search, RunnerContext context, String cName, boolean load, boolean resource, boolean exact) {
        // A request of another search still in hand is completed before this one is stored.
        while (threaded && this.search != null && this.search != search) {
            try {
                // Woken by release() or by another find(...)'s notifyAll; the loop re-checks the
                // owner.
                wait();
            } catch (InterruptedException ix) {
                ix.printStackTrace();
            }
        }
        this.search = search;
        // A searcher told to stop by an earlier search searches again.
        this.done = false;
        this.context = context;
        this.cName = cName;
        this.load = load;
        this.resource = resource;
        this.exact = exact;
        this.fullName = cName;
        this.packaged = false;
        // Example: class name "a.b.Main" gives cName "Main", fullName "a.b.Main" and packaged;
        // resources and ".properties" names keep their full form, and a dot only at index 0 does
        // not count.
        if (resource == false && cName.lastIndexOf(".") > 0 && cName.endsWith(".properties") == false) {
            packaged = true;
            this.cName = cName.substring(cName.lastIndexOf(".") + 1);
        }
        pending = true;
        if (threaded) {
            // Wakes the run loop waiting in block().
            notifyAll();
        }
    }

    public void find() {
        try {
            if (ziptype) {
                searchZip(context, fName, cName);
            } else {
                searchDir(context, fName, cName);
            }
        } catch (Throwable tossed) {
            logger.debug("Searcher: find exception", tossed);
        }
    }

    public Object getResult() {
        // Wildcard hits take precedence; otherwise the single matched name, or null if nothing
        // matched.
        if (listResult != null) {
            return listResult;
        }
        return result;
    }

    public String getPath() {
        return fName;
    }

    public void setDone(boolean done) {
        // Both scans check this before each file or entry, so a running scan stops at its next
        // step and returns false.
        this.done = done;
    }

    /*
     * search the class-path directory for the class, by the rules of searchZip
     */
    public boolean searchDir(RunnerContext context, String fName, String cName) throws InterruptedIOException {
        if (done) {
            return false;
        }
        File root = new File(fName);
        if (logger.isDebugEnabled())
            logger.debug("Searcher: searchDir - directory " + fName + " class " + cName + " exact is " + exact);
        // The extra 1 skips the separator after the root: for root "/cp", "/cp/a/B.class" becomes
        // "a/B.class".
        boolean found = searchDir(context, root, root.getPath().length() + 1, cName);
        // A wildcard search succeeds if it collected anything.
        return found || listResult != null;
    }

    private boolean searchDir(RunnerContext context, File dir, int rootLength, String cName) {
        // listFiles gives null for a path it cannot list, treated as no match.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        String clazzname = new StringBuffer(cName).append(".class").toString();
        for (int i = 0; i < files.length; i++) {
            if (done) {
                return false;
            }
            if (files[i].isDirectory()) {
                // Depth-first: a hit anywhere below returns true at once; otherwise scanning
                // continues with the next sibling.
                if (searchDir(context, files[i], rootLength, cName)) {
                    return true;
                }
                continue;
            }
            // The name below the directory, with '/' as an archive entry has it.
            String name = files[i].getPath().substring(rootLength).replace(File.separatorChar, '/');
            // A resource, or any .properties name, matches only by its full relative path.
            if (cName.equals(name) && (resource || name.endsWith(".properties"))
                    && dirCheck(context, files[i], name)) {
                return true;
            }
            // With * or ? in the request every matching name is collected and the scan never stops
            // early; the leading "*" variant lets the pattern match the tail of a longer name.
            if (fullName.indexOf("*") > -1 || fullName.indexOf("?") > -1) {
                String pname = FileUtils.transp2p(name);
                if (PatternMatcher.match(fullName, pname) || PatternMatcher.match("*" + fullName, pname)) {
                    if (listResult == null)
                        listResult = new ArrayList<String>();
                    listResult.add(pname);
                }
            } else if (files[i].getName().equals(clazzname)) {
                String pname = FileUtils.transp2p(name);
                if (packaged && pname.endsWith(fullName)) {
                    if ((!exact || pname.equals(fullName)) && dirCheck(context, files[i], fullName)) {
                        return true;
                    }
                } else if (!packaged && (!exact || name.equals(clazzname))
                        && dirCheck(context, files[i], name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * accept the class file as the result, requiring a main method when loading
     */
    boolean dirCheck(RunnerContext context, File file, String name) {
        // Without load, any candidate is accepted.
        if (load && !hasMain(file)) {
            if (logger.isInfoEnabled())
                logger.info("Searcher: dirCheck - Class " + name + " had no main method");
            return false;
        }
        result = name;
        // Only the file path goes to the context; searchZip records the archive and entry instead.
        context.setFilePath(file.getPath());
        return true;
    }

    public boolean hasMain(File file) {
        try (InputStream is = new FileInputStream(file)) {
            // A failed parse falls through to false.
            if (cf.read(is)) {
                MethodInfo mic[] = cf.getMethods();
                for (int i = 0; i < mic.length; i++) {
                    // The method is recognised only by this exact rendering of its signature from
                    // MethodInfo.toString().
                    if (mic[i].toString().equals("public static void main(java.lang.String a[]);"))
                        return true;
                }
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        return false;
    }

    void resetPackagePosition() {
        // Drops the last separator and what follows, e.g. "a/b" becomes "a" with '/' as separator;
        // a name with no separator, or one only at index 0, becomes empty.
        if (packDelta.lastIndexOf(fs) < 1) {
            packDelta = "";
        } else {
            packDelta = packDelta.substring(0, packDelta.lastIndexOf(fs));
        }
    }

    /*
     * search the zip file for the class
     */
    public synchronized boolean searchZip(RunnerContext context, String fName, String cName) {
        ZipFile theZip = null;
        // For cName "Main": pkgname "/Main/" picks class entries under a directory named Main,
        // clazzname "Main.class" a root entry, inpkgname "/Main.class" that class at any depth.
        String pkgname = new StringBuffer("/").append(cName).append("/").toString();
        String clazzname = new StringBuffer(cName).append(".class").toString();
        String inpkgname = new StringBuffer("/").append(cName).append(".class").toString();
        if (logger.isDebugEnabled())
            logger.debug("Searcher: searchZip - file name " + fName + " class " + cName + " exact is " + exact);
        try {
            theZip = new ZipFile(fName);
            Enumeration<? extends ZipEntry> zipLister = theZip.entries();
            while (zipLister.hasMoreElements()) {
                // Each return path closes the archive first.
                if (done) {
                    theZip.close();
                    return false;
                }
                ZipEntry thisEntry = zipLister.nextElement();
                String name = thisEntry.getName();
                if (cName.equals(name) &&
                        (resource || name.endsWith(".properties")) &&
                        zipCheck(context, fName, theZip, thisEntry, name)) {
                    theZip.close();
                    return true;
                }
                if (fullName.indexOf("*") > -1 || fullName.indexOf("?") > -1) {
                    String pname = FileUtils.transp2p(name);
                    if (PatternMatcher.match(fullName, pname)
                        || PatternMatcher.match("*" + fullName, pname)) {
                        if (listResult == null)
                            listResult = new ArrayList<String>();
                        listResult.add(pname);
                    }
                } else if ((name.lastIndexOf(pkgname) != -1 && name.endsWith(".class")) ||
                        name.equals(clazzname) ||
                        name.endsWith(inpkgname)) {
                    String pname = FileUtils.transp2p(name);
                    // A packaged name must end with the full dotted name; exact further requires
                    // the whole converted name to match.
                    // exact is tested before zipCheck, since zipCheck records the entry as the
                    // result.
                    if (packaged && pname.endsWith(fullName)) {
                        if ((!exact || pname.equals(fullName))
                                && zipCheck(context, fName, theZip, thisEntry, fullName)) {
                            theZip.close();
                            return true;
                        }
                    } else if (!packaged && (!exact || name.equals(clazzname)) &&
                            zipCheck(context, fName, theZip, thisEntry, name)) {
                        // Unpackaged with exact, only the root entry "Main.class" reaches here.
                        theZip.close();
                        return true;
                    }
                }
            }
            theZip.close();
        } catch (Exception iox) {
            // Any failure, including a file that is not a readable archive, lands here; the
            // archive is closed and wildcard hits gathered so far still count.
            logger.debug("Searcher: searchZip - Exception: file " + fName + " for class " + cName, iox);
            if (logger.isDebugEnabled())
                iox.printStackTrace();
            try {
                if (theZip != null)
                    theZip.close();
            } catch (Exception x) {
            }
        }
        // A wildcard scan reports success if it collected any name.
        if (listResult != null)
            return true;
        return false;
    }

    /*
     * accept the entry as the result, requiring a main method when loading
     */
    boolean zipCheck(RunnerContext context, String fName, ZipFile zf, ZipEntry thisEntry, String name) {
        if (logger.isDebugEnabled())
            logger.debug("Searcher: zipCheck - context " + context + " filename " + fName + " class name " + name + " load " + load);
        // Without load the entry is accepted with no parse.
        if (!load) {
            result = name;
            context.setZipFile(fName);
            context.setZipEntry(thisEntry);
            return true;
        }
        if (hasMain(zf, thisEntry)) {
            if (logger.isInfoEnabled())
                logger.info("Searcher: zipCheck - Class " + name + " success");
            result = name;
            context.setZipFile(fName);
            context.setZipEntry(thisEntry);
            return true;
        } else {
            if (logger.isInfoEnabled())
                logger.info("Searcher: zipCheck - Class " + name + " had no main method");
            return false;
        }
    }

    /**
     * Check for a main method in file
     */
    public boolean hasMain(ZipFile zf, ZipEntry ze) {
        try {
            // The whole entry is read into memory, sized by its recorded size; if that size is
            // unknown (-1) the allocation throws and the catch returns false.
            DataInputStream dis = new DataInputStream(zf.getInputStream(ze));
            byte uncompressed[] = new byte[(int)ze.getSize()];
            dis.readFully(uncompressed);
            InputStream is = new ByteArrayInputStream(uncompressed);
            if (cf.read(is) == true) {
                MethodInfo mic[] = cf.getMethods();
                for (int i = 0; i < mic.length; i++) {
                    if (mic[i].toString().equals("public static void main(java.lang.String a[]);"))
                        return true;
                }
            } else System.out.println("failed to read input stream for " + ze.getName());
        } catch (Throwable tossed) {
            // Any read or parse error yields false.
            tossed.printStackTrace();
        }
        return false;
    }
}
