/*
 * Reads and edits a ZIP archive in place through one RandomAccessFile. Opening finds the end
 * record and the central directory, then scans the local entries from offset 0; if the directory
 * can't be read, its headers are rebuilt from the local headers. The state lives in three
 * structures: fileList maps entry names to local headers, dirList maps them to central directory
 * headers with their offsets, and names keeps the entries in file order. Adding, deleting,
 * updating and renaming all follow the same order: seek to where the change begins, lookAhead to
 * read the entries that will move, finishWrite to rewrite them back to back, and finish to write
 * the directory and footer where the pointer ends. In virtual mode the directory write is skipped
 * until flush.
 */
package org.lanrimex.file;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import org.lanrimex.ffs.ForeignFSContainer;
import org.lanrimex.logging.FileLoggingConstants;

/**
 * Calls such as createNewFile(String), delete, renameTo, lastModified and length take entry names
 * inside the archive. Edits go through rafzip, so an instance from the no-argument constructor
 * needs create before any of them.
 */
public class ZipFile extends ForeignFSContainer implements FileLoggingConstants
  {
  /**
   * First character of the platform separator; usePath turns it into '/' so that names match the
   * entries the archive stores.
   */
  private static final char fSep = System.getProperty("file.separator").charAt(0);
  /**
   * Record signatures for the central directory header, local file header, data descriptor and
   * end-of-directory record, as readInt returns their stored bytes in big-endian order; read and
   * readCentralDir compare the first int of each record against them.
   */
  public static final int DIR = 0x504b0102;
  public static final int FILE = 0x504b0304;
  public static final int FILE_END = 0x504b0708;
  public static final int DIR_END = 0x504b0506;
  public static final int ZIPENTRY = 0x80;
  public static final int GZIP = 0x40;

  // service values
  public static final short STORED  = 0x0000;
  /**
   * detail compares a header's compressionMethod against STORED and DEFLATED to print a name, and
   * shows any other value as a number.
   */
  public static final short DEFLATED = 0x0800;
  public static final short DEFAULT_METHOD = 0x0800;
  /**
   * addFile and update pick this level for any method other than STORED, which goes with level 0.
   */
  public static final int DEFAULT_LEVEL = -1;
  /**
   * Size in bytes of the end-of-directory record without its trailing comment; findDirFooter
   * starts its backward search this far from the end of the file.
   */
  public static final long FixedSizeOfDirFooter = 22;

  public static final int ZPIT = 0x5a504954;

  // data fields
  private Hashtable<String,ZipFileHeader> fileList = new Hashtable<String,ZipFileHeader>();
  /**
   * fileList and dirList share the same keys: the first holds each local header with its data
   * image, the second the central directory header with the entry's offset. names gives the order
   * in which entries lie in the file, and that order drives every rewrite.
   */
  private Hashtable<String,ZipDirHeader> dirList = new Hashtable<String,ZipDirHeader>();
  /**
   * Null on a new instance until create, read or a rebuild fills it; finish and the add paths read
   * its central directory offset.
   */
  ZipDirFooter footer = null;
  // created for regular file access
  String zipPath;

  // permissions
  public static final int INACCESSIBLE  = 0;
  public static final int READ_PERMISSION  = 1;
  public static final int WRITE_PERMISSION  = 2;
  /**
   * Starts read-only; setPermissions raises it to WRITE_PERMISSION for "rw" or drops it to
   * INACCESSIBLE for null, and canWrite decides from it whether a rebuilt directory is written
   * back.
   */
  int permissions = READ_PERMISSION;
  boolean explicit = false;
  Logger logger = Logger.getLogger("root.org.file");

  // files
  protected RandomAccessFile rafzip = null; // for regular file access

  // virtual file system
  private boolean virtual = false;

  // working variables
  Vector<String> names = new Vector<String>();
  /**
   * With isJar set, new entries are inserted just before the last name; dirList must then hold
   * META-INF/MANIFEST.MF, whose offset addFile and appendFile read.
   */
  boolean isJar = false;
  public static final String DEFAULT_ENCODING = "UTF8";
  /**
   * Static, so one setEncoding call changes how usePath round-trips names for every instance.
   */
  public static String encoding = DEFAULT_ENCODING;
  short fileMethod = DEFAULT_METHOD;
  int fileLevel = DEFAULT_LEVEL;
  /**
   * Bit tested by close(int); error passes it so that a failure checkpoints before its exception
   * is thrown.
   */
  int CHECK_POINT = 1;
  /**
   * Reflective handle for setLength, looked up on first use by the private setLength and cached
   * here.
   */
  private Method setter = null;
  boolean verbose = false;
  boolean debug = false;
  static final float version=1.1f;

  /**
   * Leaves zipPath and rafzip null; the other constructors start here, and create fills both in.
   */
  public ZipFile() {zipPath = null;rafzip=null;}
  public ZipFile(short method) {this(); fileMethod = method;}
  public ZipFile(short method, String perms) {this(method); setPermissions(perms);}
  public ZipFile(String path) throws IOException
    {
    this();

    zipPath = path;
    // Setting the system property trz.virtual. followed by the path to true puts this instance in
    // virtual mode: finish then skips the directory write and finishWrite defers completion until
    // flush.
    String virtualProp = System.getProperty("trz.virtual."+zipPath,"false");
    if(virtualProp != null && virtualProp.equals("true")) virtual = true;
    logger.info("ZipFile: new path is "+path);
    
    // create system file
    rafzip = new RandomAccessFile(path,"r");
    // read runs under the lock on rafzip, the same lock the reading and editing methods take.
    synchronized(rafzip)
        {
        // The file is opened read-only and permissions stay at the read default, so a directory
        // rebuilt by read is kept only in memory, because canWrite is false.
        read(rafzip,false);
        }
    }
  public ZipFile(String path, String perms) throws IOException
    {
    this();

    zipPath = path;
    String virtualProp = System.getProperty("trz.virtual."+zipPath,"false");
    if(virtualProp != null && virtualProp.equals("true")) virtual = true;
    logger.info("ZipFile: new path is "+path);
    // perms is both checked and used as the RandomAccessFile mode, so only "r" or "rw" reach it;
    // null makes the archive inaccessible and leads to the IOException below.
    setPermissions(perms);
    if(permissions != INACCESSIBLE)
        {
        rafzip = new RandomAccessFile(path,perms);

        // read directory from file
        synchronized(rafzip)
            {
            read(rafzip,false);
            }
        }
    else throw new IOException("ZipFile: "+path+" inaccessible with permission "+perms);
    }
  /**
   * fileMethod is set after the archive is read, so it only affects later appendFile calls that
   * pass no method.
   */
  public ZipFile(String path, short method) throws IOException {   this(path); fileMethod = method;}
  public ZipFile(String path, short method, String perms) throws IOException {this(path,perms);   fileMethod = method;}

  public ZipFile(String path, boolean readImage) throws IOException { this(path,readImage, "r");}
  public ZipFile(String path, boolean readImage, String perms) throws IOException
    {
    this();

    zipPath = path;
    logger.info("ZipFile: new path is "+path+" read image "+readImage);
    setPermissions(perms);
    // Here the file mode follows whether the path is writable, not perms, so an "r" permission can
    // still open the file "rw", while canWrite still reports from perms.
    if(permissions != INACCESSIBLE)
        {
        // create system file
        if(new File(path).canWrite())
            rafzip = new RandomAccessFile(path, "rw");
        else rafzip = new RandomAccessFile(path, "r");
    
        // read central directory from file
        synchronized(rafzip)
            {
            read(rafzip,readImage);
            }
        }
    else throw new IOException("ZipFile: "+path+" inaccessible with permission "+perms);
    }

  public ZipFile(String path, boolean readImage, short method) throws IOException {   this(path,readImage); fileMethod = method;}
  public ZipFile(String path, boolean readImage, short method, String perms) throws IOException {this(path,readImage,perms);   fileMethod = method;}

  /**
   * Both getters return the maps themselves, so a caller's changes show up in the next rewrite.
   */
  public Hashtable<String,ZipFileHeader> getFileList() {return fileList;}
  public Hashtable<String,ZipDirHeader> getDirList() {return dirList;}

  /**
   * "r" keeps the read default and "rw" gives write permission; null makes the archive
   * inaccessible and any other string throws IllegalArgumentException. explicit is set in every
   * case that doesn't throw.
   */
  private void setPermissions(String val)
    {
    if(val == null) {explicit = true; permissions = INACCESSIBLE; return;}
    if(! val.equals("r"))
        {
        if(! val.equals("rw")) throw new IllegalArgumentException("ZipFile: permissions - "+val+" is an invalid permission {use 'r' or 'rw')");
        else  permissions = WRITE_PERMISSION;
        }
    explicit = true;
    }

  public boolean canWrite()
    {
    if(permissions == WRITE_PERMISSION) return true;
    else return false;
    }

  public boolean canRead()
    {
    if(permissions != INACCESSIBLE) return true;
    else return false;
    }

  public String getPath() { return zipPath;}
  /**
   * Refuses an existing path, creates the empty file, opens it "rw" and writes a fresh
   * end-of-directory record, so the new archive has a footer and no entries. Permissions on the
   * returned instance stay at the read-only default and virtual mode is off.
   */
  public static ZipFile create(String path) throws IOException
    {
    ZipFile instance = null;
    File newfile = new File(path);
    if(newfile.exists())
        throw new IOException("ZipFile: file "+path+" exists. Can't create.");
    else newfile.createNewFile();
    instance = new ZipFile();
    instance.zipPath = path;

    // write footer
    instance.footer = new ZipDirFooter();

    instance.rafzip = new RandomAccessFile(path,"rw");
    synchronized(instance.rafzip)
      {
      instance.footer.write(instance.rafzip,instance.zipPath);
      }
    return instance;
    }
  // This object takes the new archive's footer and file.
  public void create() throws IOException { ZipFile created = create(zipPath); footer = created.footer; rafzip = created.rafzip;}
  /**
   * Throws IOException instead of returning false when the file already exists, because create
   * refuses existing paths.
   */
  public boolean createNewFile() throws IOException
    {
    create();
    return true;
    }

  // create a directory entry so the name
  // will show up in list
  public boolean createNewFile(String file) throws IOException
    {
    // add to directory list
    ZipDirHeader newdir = new ZipDirHeader(file,-1);
    // The lists take it with offset -1, then it joins the names ahead of a jar's manifest, as
    // appendFile places an entry, and is written with what follows it.
    ZipFileHeader newfile = new ZipFileHeader(rafzip, newdir);
    dirList.put(file,newdir);
    fileList.put(file,newfile);
    // Without isJar the entry goes after the last name. Example with names [a, b]: addpos is 2 and
    // names becomes [a, b, file]. No entry follows it, so the seek below goes to the central
    // directory offset.
    int addpos = isJar ? names.size()-1 : names.size();
    names.insertElementAt(file, addpos);
    synchronized(rafzip)
      {
      // Writing starts where the entry now after it began, or at the directory if it is last;
      // finishWrite then writes it and moves every later entry further into the file.
      rafzip.seek(addpos+1 < names.size() ? dirList.get(names.elementAt(addpos+1)).getRelativeOffset() : footer.getCentralDirOffset());
      lookAhead(addpos);
      finishWrite(addpos);
      finish();
      }
    return true;
    }
    
  public static float getVersion() {return version;}

  /**
   * Provides list of members of ZipFile
   * with the same format as java.io.File.list
   */
  public synchronized String[] list()
    {
    // Names come from the local headers in Hashtable order, not file order; an empty archive gives
    // null here, while entries gives an empty array.
    int size = getFileList().size();
    if(size == 0) return null;
    String[] list = new String[size];
    int index = 0;

    // collect names from the file header list
    Enumeration<ZipFileHeader> e = getFileList().elements();
    while(e.hasMoreElements())
      {
      ZipFileHeader fileHeader = e.nextElement();
      list[index] = fileHeader.filename;
      index++;
      }
    return list;
    }

  public Enumeration<ZipFileHeader> getFileHeaders() {Enumeration<ZipFileHeader> e = getFileList().elements(); return e;}
  /**
   * Built from the central directory header, so a name held only in fileList gives null.
   */
  public synchronized UtilZipEntry getEntry(String name)
    {
    ZipDirHeader dirhdr = dirList.get(name);
    if(dirhdr == null) return null;
    return new UtilZipEntry(dirhdr);
    }
  /**
   * One UtilZipEntry per directory header, in Hashtable order.
   */
  public synchronized UtilZipEntry[] entries()
    {
    int size = dirList.size();
    if(size == 0) return new UtilZipEntry[0];
    UtilZipEntry[] entries = new UtilZipEntry[size];
    int index = 0;

    Enumeration<ZipDirHeader> e = dirList.elements();
    while(e.hasMoreElements())
      {
      entries[index] = new UtilZipEntry(e.nextElement());
      index++;
      }
    return entries;
    }

  /**
   * Picks the write position first: the manifest when isJar is set and the manifest's offset is
   * not 0, else the dead-space entry, else the central directory. The new header takes its
   * contents from raf and its offset from that position, and finishWrite rewrites it and every
   * entry after it. An IOException goes to error, which checkpoints and throws a new IOException.
   */
  public void addFile(RandomAccessFile raf, String path, int level) throws IOException
    {
    try
      {
      ZipDirHeader deaddir = dirList.get("DEAD_SPACE");
      logger.info("ZipFile: addFile - Adding file "+path+" jar is "+isJar+" current manifest is "+dirList.get("META-INF/MANIFEST.MF"));
      if(isJar)
          {
          logger.log(DEBUG,"ZipFile: addFile - manifest header "+dirList.get("META-INF/MANIFEST.MF")+" at "+dirList.get("META-INF/MANIFEST.MF").getRelativeOffset());
          }
      else if(deaddir != null)
          {
          logger.log(DEBUG,"ZipFile: addFile - appending at dead space "+deaddir.getRelativeOffset());
          }
      else logger.log(DEBUG,"ZipFile: addFile - not a jar and no dead space appending at directory "+footer.getCentralDirOffset());
      if(isJar && (dirList.get("META-INF/MANIFEST.MF").getRelativeOffset() != 0)) rafzip.seek(dirList.get("META-INF/MANIFEST.MF").getRelativeOffset());
      else if(deaddir != null) rafzip.seek(deaddir.getRelativeOffset());
      else if(rafzip.getFilePointer() != footer.getCentralDirOffset()) rafzip.seek(footer.getCentralDirOffset());
    
      // create new file header from contents of input stream
      String hdrpath = usePath(path);
      ZipFileHeader fileHeader = new ZipFileHeader(raf, hdrpath,level);
      ZipDirHeader dirHeader = new ZipDirHeader(fileHeader);
  
      // add header to file list
      fileList.put(fileHeader.getFileName(),fileHeader);
      dirHeader.relativeOffset = (int)rafzip.getFilePointer();
    
      // add header to directory list
      dirList.put(hdrpath,dirHeader);
    
      // add file to working list (ahead of the jar manifest and dead space)
      int addpos = names.size();
      // Index arithmetic: in a jar with names [a, b, MANIFEST], addpos is 3-1 = 2, so the entry
      // lands before the manifest. Dead space lowers addpos once more, and the pad shrinks by the
      // new entry's compressed length; removeDeadSpace drops the pad once that reaches zero.
      if(isJar) addpos--;
      if(deaddir != null)
          {
          if(fileHeader.length() > 0)
              {
              removeDeadSpace(fileHeader.length());
              deaddir = dirList.get("DEAD_SPACE");
              }
          addpos--;
          }
      names.insertElementAt(fileHeader.getFileName(), addpos);

      // The new entry goes over the manifest or dead space, so what follows it is read first.
      lookAhead(addpos);
      // update file list, directory list, and write out changes
      // to file header, directory header, and directory footer
      finishWrite(addpos);
      finish();
      }
    catch(IOException ioex) {error(ioex.toString());}
    }
  /**
   * STORED maps to level 0 and any other method to DEFAULT_LEVEL; only the level is passed on.
   */
  public void addFile(RandomAccessFile raf, String path, short method) throws IOException { if(method == STORED) addFile(raf, path, 0); else addFile(raf, path, DEFAULT_LEVEL); }
  public void addFile(RandomAccessFile raf, String path) throws IOException { addFile(raf, path, DEFAULT_LEVEL); }

  /**
   * Same placement as addFile, but the header and its data come from an output stream's state, and
   * the entry is keyed by the name that header carries.
   */
  public void appendFile(ZipIOOutStream zstate) throws IOException
    {
    try
      {
      ZipDirHeader deaddir = dirList.get("DEAD_SPACE");
      if(isJar)
          {
          logger.log(DEBUG,"ZipFile: appendFile - manifest header "+dirList.get("META-INF/MANIFEST.MF")+" at "+dirList.get("META-INF/MANIFEST.MF").getRelativeOffset());
          }
      else if(deaddir != null)
          {
          logger.log(DEBUG,"ZipFile: appendFile - appending at dead space "+deaddir.getRelativeOffset());
          }
      else logger.log(DEBUG,"ZipFile: appendFile - not a jar and no dead space appending at directory "+footer.getCentralDirOffset());
      if(isJar && (dirList.get("META-INF/MANIFEST.MF").getRelativeOffset() != 0)) rafzip.seek(dirList.get("META-INF/MANIFEST.MF").getRelativeOffset());
      else if(deaddir != null) rafzip.seek(deaddir.getRelativeOffset());
      else if(rafzip.getFilePointer() != footer.getCentralDirOffset()) rafzip.seek(footer.getCentralDirOffset());
    
      ZipFileHeader fhdr = new ZipFileHeader(zstate);
      fileList.put(fhdr.getFileName(),fhdr);
      ZipDirHeader dirHeader = new ZipDirHeader(fhdr);
      dirList.put(fhdr.getFileName(),dirHeader);
      logger.info("ZipFile: appendFile - "+fhdr.getFileName()+" is jar "+isJar+" current manifest is "+dirList.get("META-INF/MANIFEST.MF"));

      int addpos = names.size();
      if(isJar) addpos--;
      if(deaddir != null)
          {
          if(fhdr.length() > 0)
              {
              removeDeadSpace(fhdr.length());
              deaddir = dirList.get("DEAD_SPACE");
              }
          addpos--;
          }
      names.insertElementAt(fhdr.getFileName(), addpos);
    
      lookAhead(addpos);
      // update file list, directory list, and write out changes
      // to file header, directory header, and directory footer
      finishWrite(addpos);
      finish();
      }
    catch(IOException ioex) {error(ioex.toString());}
    }

  public void appendFile(String filepath) throws IOException { appendFile(filepath, fileMethod);}
  public void appendFile(String filepath, short method) throws IOException {      appendFile(filepath, method, fileLevel); }
  public void appendFile(String filepath, int level) throws IOException {   appendFile(filepath, fileMethod, level);  }
  /**
   * Opens the source read-only and names the entry after its own path through usePath, so
   * "/tmp/a.txt" is stored as "tmp/a.txt".
   */
  public void appendFile(String filepath, short method, int level) throws IOException
    {
    RandomAccessFile ze = new RandomAccessFile(filepath,"r");
    appendFile(ze, usePath(filepath), method, level);
    }
  /**
   * Holds the lock on rafzip for the whole add.
   */
  public void appendFile(RandomAccessFile ze, String usepath, short method, int level) throws IOException
    {
    synchronized(rafzip)
        { addFile(ze, usepath, method); }
    }

  /**
   * Rewrites from the deleted entry's index. Example with names [a, b, c], deleting b: the pointer
   * goes to b's offset, lookAhead(2) reads c, and b leaves the lists. finishWrite(1) then finds c
   * at index 1 and writes it where b began, finish writes the directory after it, and setLength
   * cuts the file at the footer's end. Returns false for an unknown name or an IOException.
   */
  public boolean delete(String entry)
    {
    String name = usePath(entry);
    int delidx = names.indexOf(name);
    try
      {
      synchronized(rafzip)
          {
          ZipDirHeader dirhdr = dirList.get(name);
          if(dirhdr == null) return false;
          rafzip.seek(dirhdr.getRelativeOffset());
          // What follows the entry is read before it moves down over it.
          lookAhead(delidx+1);
          fileList.remove(name);
          dirList.remove(name);
          names.removeElement(name);
          finishWrite(delidx);
          finish();
          setLength(footer.getEOF());
          }
      return true;
      }
    catch(IOException ioex) {ioex.printStackTrace(); return false;}
    }

  /**
   * Walks fileList in Hashtable order under the lock; each target path is filepath, then the
   * platform separator, then the entry name with its '/' separators.
   */
  public void extractAll(String filepath) throws IOException
    {
    synchronized(rafzip)
      {
      Enumeration<ZipFileHeader> e = fileList.elements();
      while(e.hasMoreElements())
        {
        ZipFileHeader fileHeader = e.nextElement();
        // Each entry goes below the folder filepath; a folder entry is made by its files.
        if(!fileHeader.getFileName().endsWith("/"))
            extractFile(filepath+File.separator+fileHeader.getFileName(), fileHeader.getFileName());
        }
      }
    }

  // to-path is the actual path to which files are to be 
  // written
  public void extractFile(String filepath, String filename) throws IOException
    {
    // A failure of any type while reading the image goes to error, which throws an IOException.
    // That exception, like any failure while writing, is caught below and passed to error again,
    // so the caller always gets an IOException.
    try
      {
      byte[] result = null;
      try { result = getFileImage(usePath(filename)); } catch(Throwable tossed) { tossed.printStackTrace(); error(filename+" not extracted: "+tossed); }
      if(result != null) // really do it
        {
        RandomAccessFile raf = null;
        try
          {
          File file = new File(filepath);
          // An existing target is deleted first, because opening it "rw" would leave any old bytes
          // past the new end.
          if(file.exists()) file.delete();
          // Parent folders come from the text before the last separator; a path with none, or with
          // a parent of one character, skips mkdirs. Example: "out/x/a.txt" makes "out/x".
          int sepidx = filepath.lastIndexOf(File.separator);
          String dirs = (sepidx >= 0) ? filepath.substring(0,sepidx) : "";
          if(dirs.length() > 1)
            {
            File dir = new File(dirs);
            dir.mkdirs();
            }

          // open to-file for output
          raf = new RandomAccessFile(filepath, "rw");

          // write out entire extract in one request
          raf.write(result);
          }
        finally
          {
          // close file
          if(raf != null) raf.close();
          }
        }
      }
    catch(IOException ioex) {error(ioex.toString());}
    }

  /**
   * An unknown name goes to error, which checkpoints and throws, so fileHeader is never null past
   * that check. The image is read only when the archive has a path; an instance with no zipPath
   * returns null.
   */
  public byte[] getFileImage(String filename) throws IOException
    {
    try
      {
      ZipFileHeader fileHeader = fileList.get(usePath(filename));
      if(fileHeader == null) error(filename+" not found in .zip");
      byte[] result = null;
      if(zipPath != null) // read from file on disk
          {
          synchronized(rafzip) // use regular access methods 
            {
            ZipDirHeader dirhdr = dirList.get(fileHeader.getFileName());
            result = fileHeader.readImage(rafzip, dirhdr);
            }
          }
      return result;
      }
    catch(IOException ioex) {error(ioex.toString());}
    return null;
    }

  public void update(ZipIOOutStream zstate) throws IOException
    {
    // create new file header from the output stream state
    ZipFileHeader updated = new ZipFileHeader(zstate);
    // In append mode the stream's data is added to the existing entry through its directory
    // header; otherwise the entry is replaced in full.
    if(zstate.isAppend()) updated.append(zstate, dirList.get(updated.getFileName()));
    else update(updated, zstate.getMethod(), zstate.getLevel());
    }

  /**
   * update a single zip file entry
   */
  public void update(String entry, String frompath) throws IOException { update(entry,frompath,(short)-1, 0); }
  /**
   * Level 0, the value of STORED, selects STORED; any other level uses DEFAULT_METHOD.
   */
  public void update(String entry, String frompath, int level) throws IOException { if(level == STORED) update(entry,frompath,STORED, level); else update(entry,frompath,DEFAULT_METHOD, level); }
  /**
   * Opens the source read-only and builds the replacement header from its contents under the
   * normalized entry name.
   */
  public void update(String entry, String frompath, short method, int level) throws IOException
    {
    RandomAccessFile ze = new RandomAccessFile(frompath,"r");
    ZipFileHeader filehdr = new ZipFileHeader(ze, usePath(entry), level);
    update(filehdr, method, level);
    }

  /**
   * Replaces an entry in place and moves everything after it. Before Java 1.2 the file length is
   * kept: the dead-space entry grows or shrinks by the difference in compressed size. From 1.2 on,
   * the file is cut to the footer's end instead. Example: old 100 bytes and new 60 add 40 bytes of
   * dead space on an old runtime; on a newer one, later entries move 40 bytes earlier and
   * setLength trims the tail.
   */
  public void update(ZipFileHeader newhdr, short method, int level) throws IOException
    {
    String entry = newhdr.getFileName();
    try
      {
      // find update point
      synchronized(rafzip)
          {
          int oldlen = 0, newlen = 0;
          ZipDirHeader dirhdr = dirList.get(entry);
          if(dirhdr == null) throw new IOException("ZipFile: update - entry "+entry+" nout found");
          rafzip.seek(dirhdr.getRelativeOffset());
          oldlen = dirhdr.getCompressedSize();
          dirhdr = new ZipDirHeader(newhdr);
          newlen = dirhdr.getCompressedSize();
          if(getJavaVersion() < 1.2)
              {
              if(newlen < oldlen)
                  addDeadSpace(oldlen-newlen);
              else if(newlen > oldlen)
                  removeDeadSpace(newlen-oldlen);
              }
          // Still the old entry's start, because the dead-space changes touch only the lists and
          // the pointer hasn't moved since the seek.
          dirhdr.setRelativeOffset((int)rafzip.getFilePointer());
          fileList.put(entry,newhdr);
          dirList.put(entry,dirhdr);
            
          // lookAhead and finishWrite both start at the entry's own index, so it and every later
          // entry are written again in order.
          lookAhead(names.indexOf(entry));
          finishWrite(names.indexOf(entry));
          finish();
          if(getJavaVersion() >= 1.2) setLength(footer.getEOF());
          }
      }
    catch(IOException ioex) {error(ioex.toString());}
    }

  /**
   * from is looked up as given, while to passes through usePath, and the entry keeps its index in
   * names. The local header holds the name, so renaming "a.txt" to "ab.txt" makes that header 1
   * byte longer and everything after it moves 1 byte later. Returns false on an IOException.
   */
  public boolean renameTo(String from, String to)
    {
    String topath = usePath(to);
    int renidx = names.indexOf(from);
    try
      {
      // find update point
      synchronized(rafzip)
          {
          int oldlen = 0, newlen = 0;
          ZipDirHeader dirhdr = dirList.get(from);
          if(!virtual)rafzip.seek(dirhdr.getRelativeOffset());
          oldlen = from.length();
          ZipFileHeader filehdr = fileList.get(from);
          filehdr.setFileName(topath);
          dirhdr = new ZipDirHeader(filehdr);
            
          // update maps and names list
          dirList.remove(from);
          fileList.remove(from);
          names.setElementAt(topath, renidx);
          fileList.put(topath,filehdr);
          dirList.put(topath,dirhdr);
            
          // manage dead space
          newlen = topath.length();
          // Before 1.2, dead space balances the change in name length, as update does for
          // compressed size.
          if(getJavaVersion() < 1.2)
              {
              if(newlen < oldlen)
                  addDeadSpace(oldlen-newlen);
              else if(newlen > oldlen)
                  removeDeadSpace(newlen-oldlen);
              }
          dirhdr.setRelativeOffset((int)rafzip.getFilePointer());
            
          lookAhead(names.indexOf(topath));
          finishWrite(names.indexOf(topath));
          finish();
          if(getJavaVersion() >= 1.2) setLength(footer.getEOF());
          }
      return true;
      }
    catch(IOException ioex) {ioex.printStackTrace(); return false;}
    }

  /**
   * Builds the in-memory lists with one scan. The central directory is read first for the entry
   * sizes; if that throws, rebuild is set and the directory headers are later made from the local
   * headers. The scan then walks the local records from offset 0 until a directory record appears,
   * adding each name to names in file order.
   */
  protected void read(RandomAccessFile raf, boolean readImage) throws IOException
    {
    boolean rebuild = false;
    long fileLength = raf.length();

    synchronized(rafzip)
       {
       try { readCentralDir(raf,fileLength);}
       catch(IOException ioex) {ioex.printStackTrace(); logger.severe("ZipFile: read - Directory error - attempting rebuild..."); rebuild = true; if(footer == null) footer = new ZipDirFooter();}
       raf.seek(0);
    
       ZipFileHeader fileHeader = null;
       while(raf.getFilePointer() < fileLength)
         {
         // get header
         int header = raf.readInt();
         if(header == FILE)
           {
           fileHeader = new ZipFileHeader(raf, false, null);

           // seek to next header
           long loc = rafzip.getFilePointer();
           ZipDirHeader dirhdr = dirList.get(fileHeader.getFileName());
           // A rebuild takes the size from the local header.
           int csize = (rebuild || dirhdr == null) ? fileHeader.length() : dirhdr.getCompressedSize();
           raf.seek(loc+csize);

           // add new header to current header list
           fileList.put(fileHeader.filename,fileHeader);
           // Only a rebuild derives directory headers from the local headers; otherwise dirList
           // keeps what readCentralDir read.
           if(rebuild) dirList.put(fileHeader.filename,new ZipDirHeader(fileHeader));
           names.addElement(fileHeader.getFileName());
           }
         else if(header == FILE_END)
           {
           // finish up the current header
           fileHeader.setGeneral(DEFAULT_METHOD);
           // A data descriptor follows the entry's data; its CRC and both sizes are byte-reversed
           // from ZIP order and stored on the header just read.
           fileHeader.setCRC(ZipFile.shuffleInt(raf.readInt()));
           fileHeader.setCompressedSize(ZipFile.shuffleInt(raf.readInt()));
           fileHeader.setUncompressedSize(ZipFile.shuffleInt(raf.readInt()));
           }
         // The pointer goes back to the record, where a rebuild writes the directory.
         else if((header == DIR) || (header == DIR_END)) {raf.seek(raf.getFilePointer()-4); break;}
         else
           {
           // unexpected header - report the last entry read
           long where = rafzip.getFilePointer();
           // Dumps 32 bytes from a 32-aligned position just before the bad signature: a pointer at
           // 1000 gives (1000-8)/32*32 = 992.
           ZipFileUtils.dump(rafzip, (rafzip.getFilePointer()-8)/32*32, 32);
           ZipFileHeader lastfile = fileList.get(names.lastElement());
           ZipDirHeader lastsdir = dirList.get(names.lastElement());
           // If the last entry's location is -1, setImage is called with its directory header
           // before the length of its fileImage is logged.
           if(lastfile.getLocation() == -1) lastfile.setImage(rafzip, lastsdir);
           logger.log(DEBUG, "ZipFile: read - from "+where+" last file entry "+lastfile.getFileName()+" header at "+lastfile.getLocation()+" entry at "+lastfile.getFileLoc()+" compressed "+lastfile.length()+" per dir "+lastsdir.getCompressedSize()+" actual "+lastfile.fileImage.length);
           // During a rebuild, fewer than 16 bytes left past the bad signature ends the scan
           // quietly; anything else goes to error and stops the opening.
           if(rebuild && (fileLength - raf.getFilePointer() < 16)) break; // expecting corruption at the end
           else error("ZipFile: read - corrupt ZIP file "+zipPath+" at file position "+(where-4));
           }
         }
       }

    // finish rebuilding and update disk directory, when the archive is open for writing
    if(rebuild && canWrite())
        {
        // The pointer stands where the scan stopped, at the directory record it backed up to or at
        // the end of the data, so the rebuilt directory and footer are written there.
        finish();
        System.out.println("ZipFile: Directory rebuild complete\nVerify nothing lost or altered");
        }
    }

  /**
   * The OutputStream must be a ZipIOOutStream, or the cast throws ClassCastException.
   */
  public void read(String entry, OutputStream os) throws IOException { read(entry,(ZipIOOutStream)os); }
  /**
   * Stores what a ZipIOOutStream collected. A name in neither list is appended as a new entry,
   * starting at the directory offset; a name found in either list goes to update, which appends or
   * replaces depending on the stream.
   */
  public void read(String entry, ZipIOOutStream zstate) throws IOException
    {
    synchronized(rafzip)
      {
      ZipFileHeader fhdr = fileList.get(usePath(entry));
      logger.info("ZipFile: read - "+usePath(entry)+" found "+fhdr);
      if(fhdr == null)
          {
          ZipDirHeader dhdr = dirList.get(entry);
          if(dhdr == null)
              {
              rafzip.seek(footer.centralDirOffset);
              appendFile(zstate);
              return;
              }
          }
      update(zstate);
      }
    }

  public void write(String entry, InputStream is) throws IOException { write(entry,(ZipIOInStream)is); }
  /**
   * Fills a ZipIOInStream with the entry's whole image, read through its directory header. A
   * missing entry throws an IOException whose text contains "null file header", which the handler
   * below checks to skip its debug line. Other throwables that are not IOException are printed and
   * wrapped in a new IOException.
   */
  public void write(String entry, ZipIOInStream zstate) throws IOException
    {
    try
      {
      synchronized(rafzip)
        {
        ZipFileHeader fhdr = fileList.get(usePath(entry));
        if(fhdr == null) throw new IOException(zipPath+" null file header for "+entry);
        logger.log(DEBUG, "ZipFile: write - reading file image for "+entry+" from "+zipPath);
        zstate.setBytes(fhdr.readImage(rafzip, dirList.get(fhdr.getFileName())));
        }
      }
    catch(Throwable tossed)
      {
      if(tossed.toString().indexOf("null file header") == -1) logger.log(DEBUG, "ZipFile: write - ZipIOInStream write error for "+entry);
      if(tossed instanceof IOException) throw (IOException)tossed;
      else { tossed.printStackTrace(); throw new IOException("ZipIOInStream write error for "+entry);}
      }
    }

  /**
   * Rewrites every entry into rafzip from offset 0 in names order, recording each new offset;
   * flush uses it in virtual mode before the directory is written.
   */
  public final void write(RandomAccessFile raf) throws IOException
    {
    // Every entry's data is read before the rewrite moves any of them.
    lookAhead(0);
    rafzip.seek(0);
    synchronized(rafzip)
      {
      for(int i = 0; i<names.size(); i++)
        {
        ZipFileHeader fileHeader = fileList.get(names.elementAt(i));
        ZipDirHeader dirHeader = dirList.get(names.elementAt(i));
        dirHeader.relativeOffset = (int)rafzip.getFilePointer();
        fileHeader.write(rafzip);
        }
      }
    }

  /**
   * Prints one line per entry in file order, taking the compressed size from length() and the
   * uncompressed size from getLength(); a null stream prints to System.out.
   */
  public final void detail(PrintStream ps)
    {
    PrintStream out = ps;
    if(out == null) out = System.out;
    out.println("*** Zip File: "+zipPath+" ***");
    out.println("*** Local Entry Information: ");
    for(int i = 0; i<names.size(); i++)
      {
      ZipFileHeader fhdr = fileList.get(names.elementAt(i));
      String name = fhdr.getName();
      int csize = fhdr.length();
      int ucsize = fhdr.getLength();

      String method;
      if(fhdr.compressionMethod == STORED) method = "Stored";
      else if(fhdr.compressionMethod == DEFLATED) method = "Deflated";
      else method = Short.toString(fhdr.compressionMethod);

      out.println(name+":- METHOD: "+method+"  COMPRESSED: "+csize+" UNCOMPRESSED: "+ucsize);
      }
    }

  /**
   * Logs the message, runs a checkpoint through close(CHECK_POINT), which writes only in virtual
   * mode, then throws; callers use it both to report a failure and to stop.
   */
  private void error(String msg) throws IOException
    {
    logger.severe("ZipFile: error - "+msg);
    close(CHECK_POINT);
    throw new IOException("ZipFile: "+msg);
    }

  /**
   * Searches backwards one byte at a time, from 22 bytes before the end, until the end-record
   * signature is read, so a trailing comment is stepped over. Example: a 1000-byte file with a
   * 10-byte comment starts at 978 and finds the record at 968. A file under 22 bytes throws at
   * once, and a search that passes the start ends in an IOException from seek.
   */
  private void findDirFooter(RandomAccessFile raf, long length) throws IOException
    {
    long seekPos = length - FixedSizeOfDirFooter;
    if(seekPos < 0) throw new IOException("ZipFile: "+zipPath+" central directory footer not found");
    raf.seek(seekPos);
    while(raf.readInt() != DIR_END) raf.seek(--seekPos);
    footer = new ZipDirFooter(raf);
    }

  private void readCentralDir(RandomAccessFile raf, long length) throws IOException
    {
    // An EOFException during the search is taken to mean an archive without a directory: nothing
    // is added to dirList and the local-header scan does the rest.
    try { findDirFooter(raf,length); } catch(EOFException eofex) {logger.info("ZipFile: "+zipPath+" appears to have no directory"); return;}
    long dirpos = footer.centralDirOffset;
    // A recorded offset of 0 returns without reading any entries.
    if(dirpos == 0) return;
    raf.seek(dirpos);
    int dirtest = raf.readInt();
    if(dirtest != DIR)   // check for nonsense at end of file
      {
      boolean found = false;
      // Scans forward a byte at a time for the directory signature and corrects the footer's
      // offset to where it is found; finding none before the last four bytes throws, which read
      // turns into a rebuild.
      while((++dirpos)<(raf.length()-4))
        {
        raf.seek(dirpos);
        dirtest = raf.readInt();
        if(dirtest == DIR)
            {
            footer.setCentralDirOffset((int)dirpos);
            System.out.println("ZipFile: misplaced directory header found at "+dirpos+" for "+zipPath);
            found = true;
            break;
            }
        }
      if(!found) throw new IOException("Directory header not found for "+zipPath);
      }
    raf.seek(dirpos);
    // Each entry counted by the footer must begin with the directory signature. Any other value,
    // an early end record included, is logged with a 128-byte dump starting 64 bytes back and then
    // thrown, which makes read rebuild.
    int entries = footer.getDirEntriesCnt();
    for(int i = 0; i<entries; i++)
      {
      int header = raf.readInt();
      if(header != DIR)
        {
        if(header == DIR_END) System.out.println("ZipFile: "+zipPath+" - Early directory end with "+(i+1)+" of "+entries+" entries");
        long savepos = rafzip.getFilePointer();
        logger.severe("ZipFile: "+zipPath+" - Error reading directory got "+Integer.toHexString(header)+" instead of DIR at "+Long.toHexString(savepos-4));
        ZipFileUtils.dump(rafzip, (rafzip.getFilePointer()-64)/32*32, 128);
        rafzip.seek(savepos);
        throw new IOException("Directory header not found");
        }
      ZipDirHeader dirHeader = new ZipDirHeader(raf);
      dirList.put(dirHeader.getFileName(),dirHeader);
      }
    logger.log(DEBUG, "ZipFile: "+zipPath+" read central dir complete");
    }

  /**
   * moves to start of the directory
   */
  public void skipToDir() throws IOException
    {
    int pos = footer.getCentralDirOffset();
    rafzip.seek(pos);
    }

  /**
   * Must be called with the pointer just past the last entry written, since that position becomes
   * the central directory offset. Entry counts are narrowed to short for the 16-bit footer fields.
   * In virtual mode only the footer fields in memory change.
   */
  void finish() throws IOException
    {
    synchronized(rafzip)
      {
      // set offsets
      short entries = (short)dirList.size();

      // update footers
      footer.diskCentralDirEntries = entries;
      footer.centralDirEntries     = entries;
    
      // update location of directory start
      footer.setCentralDirOffset((int)rafzip.getFilePointer());
      if(!virtual)finishDir();
      }
    }

  /**
   * update the central directory with current values
   * for record size, entry size etc
   */
  void finishDir() throws IOException
    {
    logger.info("ZipFile: finishDir");
    short entries = (short)dirList.size();
    // An empty directory writes no directory headers, only the footer.
    if(entries == 0)
      {
      footer.centralDirSize = 0;
      footer.write(rafzip,zipPath);
      return;
      }

    // write for all entries
    synchronized(rafzip)
      {
      // Each directory header gets its local header and the ZipDirBOS, which is sized from the
      // previous directory size; the buffer's bytes are then written in one call at the directory
      // offset, in names order.
      ZipDirBOS dbos = new ZipDirBOS(footer.centralDirSize);
      for(int i= 0; i<names.size(); i++)
        {
        ZipDirHeader dirHeader = dirList.get(names.elementAt(i));
        dirHeader.write(rafzip,fileList.get(names.elementAt(i)), dbos);
        }
      rafzip.write(dbos.toByteArray());

      // write footer
      footer.centralDirSize = (int)rafzip.getFilePointer()-footer.centralDirOffset;
      footer.write(rafzip,zipPath);
      }
    }

  /**
   * Adds a pseudo-entry named DEAD_SPACE, an image of zero bytes at the end of names, or grows it:
   * an existing 40-byte pad plus 20 becomes a 60-byte image. Only the lists change; the rewrite
   * that follows writes the pad as an ordinary entry.
   */
  void addDeadSpace(int size) throws IOException
    {
    ZipFileHeader deadhdr = fileList.get("DEAD_SPACE");
    if(deadhdr == null)
          {
          deadhdr = new ZipFileHeader();
          deadhdr.setFileName("DEAD_SPACE");
          deadhdr.setCompressedSize(size);
          deadhdr.setUncompressedSize(size);
          deadhdr.setImage(new byte[size],0);
          names.addElement("DEAD_SPACE");
          fileList.put("DEAD_SPACE",deadhdr);
          ZipDirHeader deaddir = new ZipDirHeader(deadhdr);
          dirList.put("DEAD_SPACE",deaddir);
          }
    else
          {
          int newsize = deadhdr.length()+size;
          deadhdr.setCompressedSize(newsize);
          deadhdr.setUncompressedSize(newsize);
          deadhdr.setImage(new byte[newsize],0);
          fileList.put("DEAD_SPACE",deadhdr);
          ZipDirHeader deaddir = new ZipDirHeader(deadhdr);
          dirList.put("DEAD_SPACE",deaddir);
          }
    }

  /**
   * Shrinks the pad and drops it from all three lists once nothing is left: 60 minus 100 clamps to
   * 0 and removes it, while 60 minus 20 leaves a 40-byte image. With no pad there is nothing to
   * do.
   */
  void removeDeadSpace(int size) throws IOException
    {
    ZipFileHeader deadhdr = fileList.get("DEAD_SPACE");
    if(deadhdr == null)
          {
          return;
          }
    else
          {
          int newsize = Math.max(deadhdr.length()-size, 0);
          if(newsize == 0)
                 {
                 fileList.remove("DEAD_SPACE");
                 dirList.remove("DEAD_SPACE");
                 names.removeElement("DEAD_SPACE");
                 return;
                 }
          deadhdr.setCompressedSize(newsize);
          deadhdr.setUncompressedSize(newsize);
          deadhdr.setImage(new byte[newsize],0);
          fileList.put("DEAD_SPACE",deadhdr);
          ZipDirHeader deaddir = new ZipDirHeader(deadhdr);
          dirList.put("DEAD_SPACE",deaddir);
          }
    }

  /**
   * Cuts or extends the archive through RandomAccessFile.setLength, found by reflection on
   * rafzip's class and cached in setter. Lookup and call failures are printed, not thrown, so the
   * file keeps its length when either fails.
   */
  private void setLength(long length)
    {
    if(setter == null)
        {
        try { setter = rafzip.getClass().getDeclaredMethod("setLength", new Class[]{long.class});} catch(Throwable tossed) {tossed.printStackTrace();}
        }
    try { setter.invoke(rafzip, new Object[]{new Long(length)});}
    catch(InvocationTargetException ite) {ite.getTargetException().printStackTrace();}
    catch(Throwable tossed) {tossed.printStackTrace();}
    }

  /**
   * Does work only in virtual mode: all entries are rewritten from offset 0, then virtual is
   * cleared while finish runs so the directory and footer reach the file, and it is set again
   * afterwards.
   */
  public void flush() throws IOException
    {
    if(!virtual) return;
    synchronized(rafzip)
      {
      write(rafzip);
      virtual = false;
      finish();
      virtual = true;
      }
    }

  public void checkPoint() throws IOException { flush();}

  /**
   * Flag bits: with CHECK_POINT set a flush runs, and no other bit is checked.
   */
  public void close(int options) throws IOException
    {
    synchronized(rafzip)
      {
      if ((options & CHECK_POINT) != 0) checkPoint();
      }
    }

  public void close() throws IOException
    {
    if(debug) logger.log(DEBUG, "ZipFile: "+zipPath+" close");
    // The lists are cleared after the checkpoint has written the pending changes.
    if(rafzip == null) {erase(); return;}
    // After the checkpoint the file is closed and rafzip becomes null.
    synchronized(rafzip)
      {
      checkPoint();
      rafzip.close();
      rafzip = null;
      }
    erase();
    }

  /**
   * Clears fileList and dirList.
   */
  private void erase() throws IOException
    {
    if(debug) logger.log(DEBUG, "ZipFile: "+zipPath+" erase");
    fileList.clear();
    dirList.clear();
    }

  /**
   * look ahead of the modifications to keep the directory relative
   * offsets straight
   */
  void lookAhead(int la) throws IOException
    {
    // From index la to the end, each entry's image is set from rafzip through its directory
    // header, whose offset still gives the old position. This must happen before finishWrite
    // writes over those bytes.
    for(int i = la; i<names.size(); i++)
          {
          ZipDirHeader ckdir = dirList.get(names.elementAt(i));
          ZipFileHeader ckfile = fileList.get(names.elementAt(i));
          ckfile.setImage(rafzip,ckdir);
          }
    }

  /**
   * Writes the entries from fileidx to the end back to back from the current pointer, giving each
   * its new offset first. Example: with the pointer at 500, entries of 80 and 120 bytes land at
   * 500 and 580 and leave the pointer at 700 for finish. In virtual mode each header is written
   * with its finish flag off, then the flag is restored for a later flush.
   */
  public void finishWrite(int fileidx) throws IOException
    {
    for(int i = fileidx; i<names.size(); i++)
       {
       ZipDirHeader dirhdr = dirList.get(names.elementAt(i));
       ZipFileHeader filehdr = fileList.get(names.elementAt(i));
       dirhdr.relativeOffset = (int)rafzip.getFilePointer();
       filehdr.setImage(rafzip,dirhdr);

       if(!virtual)
           {
           filehdr.setFinish(true);
           filehdr.write(rafzip);
           }
       else
           {
           filehdr.setFinish(false);
           filehdr.write(rafzip); // finish at CLOSE
           filehdr.setFinish(true);
           }
       }
    }

  public ZipDirHeader getDirHeader(String filename) { return dirList.get(filename);}
  public ZipFileHeader getFileHeader(String filename) { return fileList.get(filename);}

  /**
   * 0 for an unknown name.
   */
  public long lastModified(String name)
    {
    ZipDirHeader hdr = dirList.get(name);
    if(hdr == null) return 0;
    return hdr.getLastModified();
    }

  /**
   * Sets the time on whichever headers exist and returns true without touching the file when
   * either is missing. skipToDir puts the pointer back at the directory, so finish keeps the
   * directory offset.
   */
  public boolean setLastModified(String name, long time)
    {
    ZipDirHeader dhdr = dirList.get(name);
    ZipFileHeader fhdr = fileList.get(name);
    if(dhdr != null) dhdr.setLastModified(time);
    if(fhdr != null) fhdr.setLastModified(time);
    if(fhdr == null || dhdr == null) return true;
    // Rewrite the entry in place, its length unchanged, then the directory.
    try
      {
      synchronized(rafzip)
          {
          rafzip.seek(dhdr.getRelativeOffset());
          fhdr.setImage(rafzip,dhdr);
          fhdr.write(rafzip);
          skipToDir();
          finish();
          }
      return true;
      }
    catch(IOException ioex) {ioex.printStackTrace(); return false;}
    }

  /**
   * Uncompressed length from the local header, falling back to the directory header when that is
   * 0; an unknown name gives 0.
   */
  public long length(String name)
    {
    if(fileList.get(name) == null) return 0;
    long length = fileList.get(name).getLength();
    if(length == 0) length = dirList.get(name).getLength();
    return length;
    }

  public void setMethod(short method) { fileMethod = method; }
  public void setLevel(int level) {fileLevel = level;}

  /**
   * Unpacks the ZIP format's packed time and date after byte-reversing each 16-bit value. Time
   * holds hours in 5 bits, minutes in 6 and halved seconds in 5; date holds the year in 7 bits,
   * the month in 4 and the day in 5. Example: time 0xCA73, reversed to 0x73CA, gives 14:30:20.
   * Date counts months from 0, hence the decrement.
   */
  static Date timeAndDate(int time, int date)
    {
    time = shuffleShort(time);
    date = shuffleShort(date);
    int seconds =  (time & 0x1f) << 1;
    int minutes =  (time & 0x7e0) >> 5;
    int hours   =  (time & 0xf800) >> 11;
    int day     =  date & 0x1f;
    int month   =  (date & 0x1e0) >> 5;
    int year    =  ((date & 0xfe00) >> 9);

    return new Date(year+80, --month, day, hours, minutes, seconds); // java date has years from 1900
    }

  /**
   * Packs a Date's local time the same way and byte-reverses it: 14:30:20 gives 0x73CA, returned
   * as 0xCA73; odd seconds round down.
   */
  static int zipTime(Date date)
    {
    int seconds = date.getSeconds();
    int minutes = date.getMinutes();
    int hours = date.getHours();
    int time = ((seconds >> 1) & 0x1f) + ((minutes<<5) & 0x7e0) + ((hours<<11) & 0xf800);
    return shuffleShort(time);
    }

  /**
   * Packs the day, the 1-based month and Date's year less 80 into the 16-bit layout that
   * timeAndDate reads, then byte-reverses it.
   */
  static int zipDate(Date date)
    {
    int day = date.getDate();
    int month = date.getMonth()+1;
    int year = date.getYear() - 80;  // java date has years from 1900
    int newDate = (day & 0x1f) + ((month<<5) & 0x1e0)+ ((year<<9) & 0xfe00);
    return shuffleShort(newDate);
    }
    
  public static void setEncoding(String enc) { encoding = enc;  }
  public static String getEncoding() { return encoding; }

  /**
   * Turns a platform path into an entry name: separators become '/', one leading '/' is dropped,
   * and the text is round-tripped through the shared encoding. On Windows "\dir\a.txt" becomes
   * "dir/a.txt". A failure such as an unknown encoding returns the path with its separators
   * changed and nothing dropped.
   */
  public static String usePath(String path)
    {
    try
      {
      // reverse file separator
      if(fSep != '/') path = path.replace(fSep, '/');
      if(path.startsWith("/")) return new String(path.substring(1).getBytes(encoding), encoding);

      // encode
      return new String(path.getBytes(encoding), encoding);
      }
    catch(Throwable tossed) { return path; }
    }

  /**
   * Reverses all four bytes, converting between the little-endian order that ZIP stores and the
   * big-endian order of RandomAccessFile.readInt: 0x11223344 becomes 0x44332211.
   */
  static int shuffleInt(int val)
    {
    int shortLow = val & 0xffff;
    int shortHigh = val >> 16 & 0xffff;
    shortLow = shuffleShort(shortLow);
    shortHigh = shuffleShort(shortHigh);
    return (shortLow<<16)+shortHigh;
    }

  /**
   * Swaps the low two bytes and drops any higher ones: 0x1234 becomes 0x3412.
   */
  static int shuffleShort(int val)
    {
    return ((val & 0xff)<<8)+((val>>8) & 0xff);
    }

  /**
   * Gives a number that update and renameTo compare with 1.2. For the old "1.x" form, the first
   * three characters give the base and the fifth adds hundredths: "1.4.2" gives 1.42 and
   * "1.8.0_292" gives 1.8. A string shorter than four characters is parsed whole.
   */
  public static double getJavaVersion()
    {
    String jVers = System.getProperty("java.version");
    // Since Java 9 the version starts with its feature number: "17.0.15" gives 17.
    if(!jVers.startsWith("1.")) return Double.parseDouble(jVers.split("[^0-9]")[0]);
    if(jVers.length()<4) return Double.parseDouble(jVers);
    String vers = "0";
    String decpart = "0";
    if(jVers.length()>=3) vers = jVers.substring(0,3);
    if(jVers.length()>=5) decpart = jVers.substring(4,5);
    return Double.parseDouble(vers) + Double.parseDouble(decpart)*0.01d;
    }

  }
