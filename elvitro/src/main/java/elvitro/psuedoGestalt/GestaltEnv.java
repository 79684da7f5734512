/*
 * Reports on the running JVM and host by reading system properties. Static fields capture several
 * of them once at class load, and the methods classify the platform, turn the Java version into a
 * number, list or replace system properties, repaint AWT component trees and probe the classpath
 * for optional libraries. isMac4 depends on getJavaVersion, which may trim the shared jVers
 * string.
 */
package elvitro.psuedoGestalt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

public final class GestaltEnv {

  /**
   * Read once at class load, so later changes to these properties are not seen by the methods that
   * use the fields.
   */
  static String machine = System.getProperty("os.arch");
  static String osVers = System.getProperty("os.version");
  static String jCVers = System.getProperty("java.class.version");
  static String jCompiler = System.getProperty("java.compiler");
  static String fSep = System.getProperty("file.separator");
  static String jVers = System.getProperty("java.version");
  static String osName = System.getProperty("os.name");

  /**
   * Set only by saveSysStreams; they stay null until it has run.
   */
  public static InputStream saveIn;

  public static PrintStream saveOut;

  /**
   * Constructor for GestaltEnv.
   */
  public GestaltEnv() {
    super();
    GestaltEnv.isMac();
  }

  public static boolean isUnix() {
    String path = System.getProperty("path.separator");
    // ':' is the path separator on Unix-like systems, while Windows uses ';'.
    if (path.equals(":"))
      return true;
    return false;
  }

  /** Java VERSION is stored as a string;
   *   this converts the version to a double of the major
   *   and 0.01 of the minor versions.
   **/
  public static double getJavaVersion() {
    //  1.3              -> double 1.3
    //  1.2.4            -> double 1.24
    //  1.3.0, 1.2.2_01  -> double 1.3 and 1.22
    //  17.0.15          -> double 17 (since Java 9 the feature number comes first)
    if (!jVers.startsWith("1.")) {
      return Double.parseDouble(jVers.split("[^0-9]")[0]);
    }
    if (jVers.length() < 4) {
      return Double.parseDouble(jVers);
    }
    if (jVers.indexOf("_") > -1) {
      // Overwrites the shared jVers with the text before the underscore, so later calls and
      // sayGestaltEnv see the trimmed form; "1.4.2_05" becomes "1.4.2".
      jVers = jVers.substring(0, jVers.indexOf("_"));
    }
    String vers = "0";
    String decpart = "0";
    if (jVers.length() >= 3) {
      vers = jVers.substring(0, 3);
    }
    if (jVers.length() >= 5) {
      // Keeps only the one character at index 4: "1.4.2" gives 1.4 + 2 * 0.01 = 1.42, and "1.4.10"
      // gives 1.41.
      decpart = jVers.substring(4, 5);
    }
    return Double.parseDouble(vers) + (Double.parseDouble(decpart) * .01);
  }

  public boolean isReflect() {
    return is113();
  }

  public boolean is113() {
    if (GestaltEnv.jVers.equals("1.1.3"))
      return true;
    return false;
  }

  /** simple test of system type to see if we are on a Mac
   *
   **/
  public static boolean isMac() {
    // Needs an exact match, so "Mac OS X" fails here, while isMac4 accepts any name starting with
    // "Mac".
    if (osName.equals("macos"))
      return true;
    if (osName.equals("Mac OS"))
      return true;
    return false;
  }

  /** this returns true if we're on a Mac with version 1.4 or newer of Java
   */
  public static boolean isMac4() {
    if (!osName.startsWith("Mac"))
      return false;
    if (getJavaVersion() < 1.4D)
      return false;
    return true;
  }

  /** simple test of system type to see if we are on a pc/windows
   *
   **/
  public static boolean isWindows() {
    if (osName.startsWith("Windows"))
      return true;
    return false;
  }

  /** basic info
   *
   */
  public static String currDir() {
    return System.getProperty("user.dir");
  }

  public static String homeDir() {
    return System.getProperty("user.home");
  }

  public static String javaDir() {
    return System.getProperty("java.home");
  }

  public static String currCPath() {
    return System.getProperty("java.class.path");
  }

  public static String pathSep() {
    return System.getProperty("path.separator");
  }

  public static void setSysProp(String property, String newValue) throws IllegalArgumentException {
    // The live system properties become the defaults of a new Properties object, and the new value
    // becomes its own entry. That object then replaces the system set, and lookups of other names
    // fall through to the old values.
    Properties props = new Properties(System.getProperties());
    // The property must already be set: for an unknown name, getProperty returns null and this
    // copy throws a NullPointerException before anything changes.
    String current = new String(props.getProperty(property));
    props.put(property, newValue);
    System.setProperties(props);
  }

  public static void saveSysStreams() {
    saveIn = System.in;
    saveOut = System.out;
  }

  public static void addSysProp(String property, String value) {
    Properties props = new Properties(System.getProperties());
    props.put(property, value);
    System.setProperties(props);
  }

  public static void saySysNames(String prefix) {
    Properties props = new Properties(System.getProperties());
    // propertyNames also returns the keys held as defaults, so every system property name is
    // checked against the prefix.
    Enumeration propsLister = props.propertyNames();
    while (propsLister.hasMoreElements()) {
      String t = (String) propsLister.nextElement();
      if (t.startsWith(prefix)) {
        System.out.println(t);
      }
    }
  }

  public static void saySysNames() {
    Properties props = new Properties(System.getProperties());
    Enumeration propsLister = props.propertyNames();
    while (propsLister.hasMoreElements()) {
      String t = (String) propsLister.nextElement();
      System.out.println(t);
    }
  }

  public void preallocMegs(int megs) {
    // With megs of 2048 or more, megs * 1024 * 1024 overflows int into a negative size, and the
    // array allocation throws NegativeArraySizeException.
    byte[] space = new byte[megs * 1024 * 1024];
  }

  public static void saySysProp() {
    Properties props = new Properties(System.getProperties());
    props.list(System.out);
  }

  public static String fileSep() {
    return fSep;
  }

  public static void sayGestaltEnv() {

    System.out.println("Java Version: " + jVers);
    System.out.println("Java Class API: " + jCVers);
    System.out.println("Java Compiler: " + jCompiler);
    System.out.println("Operating System: " + osName);
    System.out.println("Machine Architecture: " + machine);
    System.out.println("Operating System version: " + osVers);
    if (GestaltEnv.isMac())
      System.out.println("MRJ Version : " + System.getProperty("mrj.version"));

  }

  /* paints and lays out a container and all its children
  **
  */
  public void allPaintAll(Container c) {
    Component[] comps = c.getComponents();
    // Works depth-first: each non-text child is painted, and any child that is a Container is
    // itself handled in full before the next sibling.
    for (int i = 0; i < c.countComponents(); i++) {
      if (comps[i] instanceof TextArea | comps[i] instanceof TextField) {
        // text components are not repainted
      } else {
        Graphics g = comps[i].getGraphics();
        comps[i].paintAll(g);
      }
      if (comps[i] instanceof Container)
        allPaintAll((Container) comps[i]);
    }
    // The container is painted only after all its descendants, and is then laid out.
    Graphics g = c.getGraphics();
    c.paintAll(g);
    c.layout();
  }

  /* Checks if the JConfig library is available.
  **
  */
  public boolean JConfigAvailable() {
    try {
      // Loads the class if it is on the classpath; when it is absent, the exception is caught and
      // the method returns false instead of throwing.
      Class.forName("COM.tolstoy.jconfig.FileRegistry");
      return true;
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }

  public static boolean isXStream() {
    try {
      Class.forName("com.thoughtworks.xstream.XStream");
      return true;
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }

}
