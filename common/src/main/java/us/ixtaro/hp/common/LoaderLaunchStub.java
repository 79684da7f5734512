package us.ixtaro.hp.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.velreto.common.Configuration;

import us.ixtaro.osx.DataTypes;
import us.ixtaro.osx.OSXApplication;

/**
 * Application Launch Class.
 *
 */
public class LoaderLaunchStub {
    private static LoaderLaunchStub instance = null;
    private String actualClassName = null;
    private URLClassLoader toolsLoader = null;
    private String[] args = null;
    private static boolean isWindows = false;
    private static boolean isMac = false;
    private final static String jrubyFramework = "/Library/Frameworks/JRuby.framework/Versions/Current";



    static {
        if (System.getProperty("os.name").equals("Mac OS X")) {
            OSXApplication.getApplication();
            isMac = true;
        } else if (System.getProperty("os.name").startsWith("Windows")) {
            isWindows = true;
        }
    }


    /**
     * Launching the specified application, placing it's class loader
     * in the top level chain so that it can see the surrounding classes.
     * @param args command line arguments
     */
    public static void main(String[] args) {
    	String jrubyHome = System.getProperty("jruby.home");
    	String jrubyJar = null;
    	
    	// jruby.home is resolved from the system property first, then from the framework path if
    	// it exists. When neither is found, no JRuby jar goes on the loader.
    	if (jrubyHome == null) {
    		if (new File(jrubyFramework).exists()) {
    			// sane defaults
    			jrubyHome = jrubyFramework;
    			// Setting the property lets JRuby, once loaded, find the same home.
    			System.setProperty("jruby.home", jrubyHome);
    		}
            else
                System.out.println("LoaderLaunchStub: unable to determine jruby.home, JRuby will be unavailable");
        }
        if (jrubyHome != null)
            jrubyJar = new StringBuilder(jrubyHome).append("/lib/jruby.jar").toString();

        instance = new LoaderLaunchStub(args, jrubyJar);
        instance.launch();
    }

    /**
     * Application Class Loader construction.
     * @param args Command line arguments
     * @param jrubyJar path to JRuby jar
     */
    private LoaderLaunchStub(String[] args, String jrubyJar) {
        // The launched class defaults to org.velreto.CommandLine unless main.class is set.
        actualClassName = System.getProperty("main.class", "org.velreto.CommandLine");
        toolsLoader = getToolsClassLoader(jrubyJar);
        initProperties(toolsLoader);
        
        this.args = args;
    }

    public static ClassLoader getLoader() {
    	return instance.toolsLoader;
    }

    public static void addJar(Path jar) {
		try {
			// addURL is protected on URLClassLoader, so it is reached by reflection to append a
			// jar to the loader that is already running. Requires main to have set the instance
			// first.
			final Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			addURL.setAccessible(true);
			URL addedURL = jar.toUri().toURL();
			// Jars added here are searched after every URL given when the loader was built.
			addURL.invoke(LoaderLaunchStub.getLoader(), addedURL);
		} catch (final MalformedURLException mue) {
			mue.printStackTrace();
		} catch (final NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (final IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (final InvocationTargetException ite) {
			ite.getTargetException().printStackTrace();
		}
    }
    
    private static void initProperties(ClassLoader cl) {
        // Startup properties files are read only on Mac. Each .properties file in the user folder
        // is passed to PropertiesLoader's main through the tools loader.
        if (!isMac)
            return;
        
    	Path properties = OSXApplication.getFolder(DataTypes.USER);
    	DirectoryStream<Path> stream = null;
    	try {
    		stream = Files.newDirectoryStream(properties);
    		for (Path f: stream) {
    			if (f.toString().endsWith(".properties"))
    				LoaderLaunchStub.addProperties(f, cl);
    		}
    	} catch (IOException ioex) {
    		ioex.printStackTrace();
    	} finally {
    		try {
    			if (stream != null)
    				stream.close();
    		} catch (IOException ioex) {
    			ioex.printStackTrace();
    		}
    	}
    }

    public static void addProperties(Path properties) {
    	LoaderLaunchStub.addProperties(properties, LoaderLaunchStub.getLoader());
    }
    
    private static void addProperties(Path properties, ClassLoader cl) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("org.velreto.cmds.PropertiesLoader", false, cl);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			return;
		}

		String[] args = new String[] { properties.toString() };
		LoaderLaunchStub.runMain(clazz, args);
    }
    
    /**
     * Launch the specified application.
     */
    void launch() {
        try {
            // Loading without initialization leaves the class's static initializer to run when
            // main is invoked.
            Class<?> c = Class.forName(actualClassName, false, toolsLoader);
            // The application finds the classes of the jars that only the tools loader holds.
            Thread.currentThread().setContextClassLoader(toolsLoader);
            runMain(c, args);
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
    }

    /**
     * Run the main method.
     * @param c launched class
     * @param args arguments passed to main
     */
    private static void runMain(Class<?> c, String[] args) {
        // The parameter type is String[].class, so getMethod finds only the standard
        // main(String[]) signature.
        Class<?> []cargs = {args.getClass()};
        // The array is wrapped as the single argument, so Method.invoke passes it whole rather
        // than spreading its elements.
        Object []iargs = {args};
        runStatic(c, "main", cargs, iargs);
    }

    /**
     * Run static method.
     * @param c launched class
     * @param method name
     * @param passargs parameter types
     * @param invargs invocation arguments
     */
    private static void runStatic(Class<?> c, String method, Class<?>[] passargs, Object[] invargs) {
        try {
            Method m = c.getMethod(method, passargs);
            // A null target is used because main is static.
            invoke(m, null, invargs);
        } catch(NoSuchMethodException nsme) {
            System.out.println(new StringBuilder("No such method for class ").append(c.getName()).append(" method ").append(method).toString());
        }
    }

    /**
     * Invokes a method and handles stupid exceptions.
     * @param m new Method
     * @param target object reference
     * @param args method arguments
     */
    private static void invoke(Method m, Object target, Object[] args) {
        try {
            m.invoke(target, args);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            Throwable targetX = e.getTargetException();
            // ThreadDeath from the launched code is reported as a normal exit rather than as a
            // stack trace.
            if (targetX instanceof ThreadDeath)
                System.out.println("Application: >>> Exited");
            else
                targetX.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks library path looking for jar files to form the loader classpath.
     *
     * @param jrubyJar path to JRuby jar, may be null
     * @return classloader
     */
    private URLClassLoader getToolsClassLoader(String jrubyJar) {
        ArrayList<URL> loaderList = new ArrayList<URL>();

        try {
        	// sheeesh... what a kludge!!
        	if (jrubyJar != null)
        		loaderList.add(new URL("file", "localhost", new File(jrubyJar).getAbsolutePath()));
            // Jars come from the app.lib directory, or from appLib relative to the working
            // directory when the property is unset; a folder that is not there is reported.
            String appPath = System.getProperty("app.lib", "appLib");
            String[] jars = new File(appPath).list();
            if (jars != null) {
                for (String f: jars) {
                    if (f.endsWith(".jar"))
                        loaderList.add(new URL("file", "localhost", new File(appPath, f).getAbsolutePath()));
                }
            }
            else {
                Configuration.getSysOut().println("HalfPipe: LoaderLaunchStub missing application load path");
            }
            
            Path perm = null;
            if (isMac) {
                perm = OSXApplication.getFolder(DataTypes.PERMANENT);
            }

            
            if (isMac) {
            	DirectoryStream<Path> stream = null;
            	try {
            		stream = Files.newDirectoryStream(perm);
            		for (Path f: stream) {
            			if (f.getFileName().toString().endsWith(".jar"))
            				loaderList.add(f.toUri().toURL());
            		}
            	} catch (IOException ioex) {
            		ioex.printStackTrace();
            	} finally {
            		try {
            			if (stream != null)
            				stream.close();
            		} catch (IOException ioex) {
            			ioex.printStackTrace();
            		}
            	}
            }

            // No parent is given, so the system class loader is the parent and the launched code
            // can see the launcher's own classes.
            return new URLClassLoader(loaderList.toArray(new URL[0]));
        } catch(MalformedURLException mue) {
            mue.printStackTrace();
            // A null loader is returned if any path fails to form a URL.
            return null;
        }
    }
    
    /**
     * Execute the given command
     * @param out stream for reporting failures
     * @param args typically the command and it's arguments, but free form
     * @return stdout and stderr from the external command
     */
    private String rtexec(PrintStream out, String args[]) {
    	try {
	    	StringBuffer execout = new StringBuffer();
	    	Process proc = Runtime.getRuntime().exec(args);
	    	// The process is waited on before any output is read. Stderr is then drained ahead of
	    	// stdout, so the result interleaves the two in 256-byte chunks.
	    	proc.waitFor();
	    	InputStream inout = proc.getInputStream();
	    	InputStream inerr = proc.getErrorStream();
	    	byte[] buffer = new byte[256];
	    	int stderrLen,stdoutLen;
	    	do {
		    	stderrLen = inerr.read(buffer, 0, buffer.length);
		    	if (stderrLen > 0) {
		    		execout.append(new String(buffer, 0, stderrLen));
		    	}
		    	stdoutLen = inout.read(buffer, 0, buffer.length);
		    	if (stdoutLen > 0) {
		    		execout.append(new String(buffer, 0, stdoutLen));
		    	}
	    	} while ((stderrLen >= 0) || (stdoutLen >= 0));
	    	return execout.toString();
    	} catch (Throwable tossed) {
    		tossed.printStackTrace(out);
    	}
    	// "-" is the result after any failure; the trace goes to out.
    	return "-";
    }

}
