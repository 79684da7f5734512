package elvitro.psuedoGestalt;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipFile;

import elvitro.files.FileUtils;
import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.context.ContextDirective;
import elvitro.psuedoGestalt.context.ContextResourceHandler;
import elvitro.psuedoGestalt.context.RunnerContext;
import elvitro.psuedoGestalt.context.RunnerSystemContext;

/** maintains named contexts of loaded classes; requests for resources
 *   are indexed to the context of the given name, and contexts can be
 *   loaded from zip files.
 *
 **/
public class GestaltLoader implements Serializable {
  
  private Hashtable contexts = new Hashtable();
  private static GestaltLoader instance = null;
  RunnerContext def;

  private static final String PROPSEP = ":";

  private String defaultContext;
  private String currentContext;
  
  private static LoggerInterface logger = Logger.getInstance("root.org.utils");

  /**
   * Starts with two contexts: "extended", which is both default and current, and "system". A
   * failure is only printed, which can leave the map partly filled.
   */
  GestaltLoader() {
    try {
      this.currentContext = "extended";
      this.defaultContext = "extended";
      RunnerContext def = new RunnerContext(currentContext);
      contexts.put("extended", def);
      RunnerContext sys = new RunnerSystemContext("system");
      contexts.put("system",sys);
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }
  
  /**
   * The instance is created on the first call, and later calls return the same object.
   */
  public static GestaltLoader getInstance(){
    if(instance == null)
      instance = new GestaltLoader();
    return instance;
  }
  
  /**
   * These helpers fetch the logger again when the static field is null before using it.
   */
  private boolean isDebugEnabled(){
    if(logger == null)
      logger = Logger.getInstance("root.org.utils");
    return logger.isDebugEnabled();
  }  
  
  private void debug(String s){
    if(logger == null)
      logger = Logger.getInstance("root.org.utils");
    logger.debug(s);
  }  

  private boolean isInfoEnabled(){
    if(logger == null)
      logger = Logger.getInstance("root.org.utils");
    return logger.isInfoEnabled();
  }  
  
  private void info(String s){
    if(logger == null)
      logger = Logger.getInstance("root.org.utils");
    logger.info(s);
  }  

  private void error(String s){
    if(logger == null)
      logger = Logger.getInstance("root.org.utils");
    logger.error(s);
  }  

  private void error(String s, Throwable tossed){
    if(logger == null)
      logger = Logger.getInstance("root.org.utils");
    logger.error(s, tossed);
  }  

  public static final String[] list() {
   GestaltLoader instance = getInstance();
   // The array is sized from the map first, and keys fill it in Hashtable order, which is
   // unspecified.
   String[] keysout = new String[instance.contexts.size()];
   Enumeration keys = instance.contexts.keys();
   for(int i=0;i<keysout.length;i++)
    keysout[i] = (String) keys.nextElement();
   return keysout;
  }

  /**
   * Searches classes for the specified class and returns the Object.
   * @param context  the context name.
   * @param className  the name of the class.
   */
  public Object getLoaded(String context, String className) {
    return getContext(context).getLoaded(className);
  }

  /**
   * Loads class with the specified name into the particular context.
   *
   * @param context  the context name.
   * @param className  the name of the class.
   *
   */
  public Class loadClass(String context, String className, Boolean bestMatch) throws ClassNotFoundException {    
    return getContext(context).loadClass(className, bestMatch);
  }  

  /**
   * Loads class with the specified name from the named context.
   *
   * @param className  the name of the class.
   *
   * @return A Class object for the loaded class.
   *
   */
  public Class loadClass(String context, String className) throws ClassNotFoundException {
    return getContext(context).loadClass(className);
  }

  /**
   * Loads class with the specified name from the classpath of the context.
   *
   * @param context  the context name.
   * @param className  the name of the class.
   *
   */
  public Class fileFromClasspath(String context, String className) throws ClassNotFoundException {
    return getContext(context).fileFromClasspath(className);
  }
  
  public static String getDefaultContext(){
    return getInstance().defaultContext;
  }
  
  public static String getCurrentContext(){
    return getInstance().currentContext;
  }

  public static void setCurrentContext(String context){
    getInstance().currentContext = context;
  }
  
  public static void addDirective(String context, ContextDirective direct){
    getInstance().getContext(context).addDirective(direct);
  }
  
  public static void registerResourceHandler(String context, ContextResourceHandler handler){
    // Because init is set, any context already under this name is replaced by a fresh one before
    // the handler is added.
    getInstance().getContext(context, true).registerResourceHandler(handler);
  }
  
  /** returns the context by name
  *
  */
 public RunnerContext getContext(String name){
  return getContext(name, false);
 }
 
 
  /** returns the context by name; with init set, the context is
  *   created anew from the zip named by the context.<name> property
  *
  */
 public RunnerContext getContext(String name, boolean init){
  if(!init){
	  RunnerContext byname = (RunnerContext) contexts.get(name);
	  if (byname != null)
	    return byname;
  }
  // A missing property yields the literal "null", which then falls back to the default context
  // name.
  String contextProp = System.getProperty("context."+name, "null");
  if(contextProp.equals("null"))
    contextProp = defaultContext;
  try{
    // If the property names an existing file that is not already a registered context, a new
    // context is built from that zip and stored under name.
    if(contexts.get(contextProp) == null){
      if(new File(contextProp).exists()){
        RunnerContext context = new RunnerContext(name);
        context.loadZipFile(new ZipFile(contextProp));
        contexts.put(name, context);
        return context;
      }
    }
    if(init){
      RunnerContext context = new RunnerContext(name);
      if(new File(contextProp).exists()){
        context.loadZipFile(new ZipFile(contextProp));
      }
      contexts.put(name, context);
      return context;
    }
  } catch (Throwable tossed){
    logger.error("GestaltLoader: getContext", tossed);
  }
  // Without init, an unknown name with no property returns the "extended" context. After an error,
  // this lookup by the property value can return null.
  return (RunnerContext) contexts.get(contextProp);
 }

 public void setContext(String name, String path){
   if (new File(path).exists() && FileUtils.isZip(path)){
    try{
      RunnerContext updcontext = getContext(name);
      // Zips are added into an existing non-default context. When the name resolves to the default
      // context, the zip goes into a new context stored under name instead.
      if (!updcontext.getName().equals(defaultContext)){
	      updcontext.loadZipFile(new ZipFile(path));
      } else {
        RunnerContext newzip = new RunnerContext(name);
        newzip.loadZipFile(new ZipFile(path));
        contexts.put(name, newzip);
      }
    } catch (IOException ioex){
      ioex.printStackTrace();
    } catch (ClassNotFoundException cnfe){
      cnfe .printStackTrace();
    }
   } else
    System.out.println("GestaltLoader: set of invalid context "+name+" path "+path);
 }

 // One caller at a time checks and registers, so two callers with one new name build one context.
 public synchronized void setContext(String name){
  if (contexts.get(name)!= null){
    // This empty block waits until a load holding this context's monitor, started by a concurrent
    // call below, has finished.
    synchronized(contexts.get(name)){
    }
    return;
  }
  RunnerContext set = new RunnerContext(name);
  synchronized(set){
    // The context is registered before loading, so concurrent callers find it and wait on its
    // monitor above.
    contexts.put(name, set);
    String src = System.getProperty("context."+name,"none");
    if(!src.equals("none") ){
 	    // The property may list several zips separated by ":". Missing or non-zip entries are
 	    // skipped, and one failing zip does not stop the rest.
 	    StringTokenizer initzips = new StringTokenizer(src,PROPSEP);
      if(isDebugEnabled())
        debug("GestaltLoader: setContext - source is "+src);
 	    while (initzips.hasMoreElements()) {
          String zipsource = (String)initzips.nextElement();
          try {
          	if(isDebugEnabled())
          	  debug("GestaltLoader: setContext - checking source "+zipsource);
          	if(new File(zipsource).exists() && FileUtils.isZip(zipsource)){
              if(isDebugEnabled())
          	    debug("GestaltLoader: setContext - source "+zipsource+" loading...");
              try{
                set.loadZipFile(new ZipFile(zipsource));
              } catch (IOException ioex){
               ioex.printStackTrace();
              } catch (ClassNotFoundException cnfe){
               cnfe .printStackTrace();
              }
          	}
          } catch (Throwable tossed){
              error("GestaltLoader: setContext error loading "+zipsource, tossed);
          }
          if(isDebugEnabled())
            debug("GestaltLoader: setContext - finished "+zipsource);
   	 	  }
   	 	}
    }
    if(isDebugEnabled())
     debug("GestaltLoader: setContext - "+ name+" COMPLETE");
 }

 /**
  * No field data is written or read, so a deserialized copy has null fields and is separate from
  * the getInstance singleton.
  */
 private void writeObject(ObjectOutputStream out)
     throws IOException {
  System.out.println("GestaltLoader - writeObject");
 }

 private void readObject(ObjectInputStream in)
     throws IOException, ClassNotFoundException{
  System.out.println("GestaltLoader - readObject");
 }

}
