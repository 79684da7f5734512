/*
 * Drives log4j entirely through reflection, so this class compiles without it: the constructors
 * fetch a logger through the static getLogger, and each level method calls the same-named method
 * on it with explicit parameter types. The String overloads cast to Object to reach the Object
 * overloads, so both forms end in one reflective call. Any failure is printed and swallowed rather
 * than thrown to the caller.
 */
package elvitro.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import elvitro.psuedoGestalt.reflect.ReflectionContainer;

public class Log4jLogger implements LoggerInterface,ReflectionContainer {
		
	/**
	 * Stays null if the logger lookup failed; each later call on it then throws a
	 * NullPointerException inside invoke, which the calling method prints and swallows.
	 */
	Object cat=null;
	/**
	 * Configuration strings already passed to configure, so each is applied at most once per
	 * logger object.
	 */
	Vector configs=new Vector();
	
	public Log4jLogger() {
		try {
			// The argument is a String, so invoke resolves getLogger(String) from the argument's
			// runtime class.
			cat=invoke(Class.forName("org.apache.log4j.Logger"),"getLogger",new Object[] { "org" });
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public Log4jLogger(String s) {
		try {
			cat=invoke(Class.forName("org.apache.log4j.Logger"),"getLogger",new Object[] { s });
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	public boolean isDebugEnabled() {
		try {
			return ((Boolean)invoke(cat,"isDebugEnabled",new Object[] {},new Class[] {} )).booleanValue();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// On failure the check reports true, so callers guarding debug output still attempt to
			// log.
			return true;
		}
	}
	
	public boolean isInfoEnabled() {
		try {
			return ((Boolean)invoke(cat,"isInfoEnabled",new Object[] {},new Class[] {} )).booleanValue();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
	
	public void debug(String s) {
		debug((Object)s);
	}
	
	public void debug(Object o) {
		try {
			invoke(cat,"debug",new Object[] { o}, new Class[] {Object.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void debug(String s, Throwable tossed) { 
		debug((Object)s,tossed);
	}
	
	public void debug(Object o, Throwable tossed) {
		try {
			invoke(cat,"debug",new Object[] { o, tossed}, new Class[] {Object.class,Throwable.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void error(String s) {
		error((Object)s);
	}
	
	public void error(Object o) {
		try {
			invoke(cat,"error",new Object[] {o}, new Class[] {Object.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void error(String s, Throwable tossed) {
		 error((Object)s,tossed);
	}
	
	public void error(Object o, Throwable tossed) {
		try { 
			invoke(cat,"error",new Object[] {o,tossed}, new Class[] {Object.class, Throwable.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void warn(String s) {
		warn((Object)s);
	} 
	
	public void warn(Object o) {
		try { 
			invoke(cat,"warn",new Object[] {o}, new Class[] {Object.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	public void warn(String s, Throwable tossed) { 
		warn((Object)s,tossed);
	}
	
	public void warn(Object o, Throwable tossed) {
		try {
			invoke(cat,"warn",new Object[] {o,tossed}, new Class[] {Object.class, Throwable.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	public void info(String s) {
		info((Object)s);
	}
	
	public void info(Object o) {
		try {
			invoke(cat,"info",new Object[] {o}, new Class[] {Object.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void info(String s, Throwable tossed) {
		info((Object)s,tossed);
	}
	
	public void info(Object o, Throwable tossed) {
		try { 
			invoke(cat,"info",new Object[] {o,tossed}, new Class[] {Object.class, Throwable.class} );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void configure(String s) {
		if (!configs.contains(s)) {
			try {
				// The string is recorded before the call, so a configuration that fails is not
				// retried on a later call with the same string.
				configs.addElement(s);
				invoke(Class.forName("org.apache.log4j.PropertyConfigurator"),
						"configure", new Object[] { s });
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/*
		Invokes a static method of the given class, looked up by the runtime types of the arguments
	*/
	
	private Object invoke(Class c, String method, Object[] args) throws Exception {
		if (c!=null) {
			try {
				// Parameter types come from each argument's runtime class, so a method is found
				// only if its declared types match those classes exactly, not their supertypes;
				// the null receiver passed to Method.invoke means the target must be static.
				Class[] carray=new Class[args.length];
				for (int i=0;i<args.length; i++) {
					carray[i]=args[i].getClass();
				}
				Method m=c.getMethod(method, carray);
				
				for (int i=0; i<args.length; i++) {
					if (args[i] == null) {
						throw new IllegalArgumentException("Log4JLogger: "+
							"invoke of "+c.getName()+"."+method+" with a null argument");
					}
				}
				
				return m.invoke(null,args);
				
			}
			catch (InvocationTargetException ite) {
				// Only the target's toString text is carried over, so the wrapped exception's
				// stack trace is not kept.
				throw new Exception("Log4jLogger: "+
					"invoke target exception...\n"+ite.getTargetException().toString());
			
			}
		}
		else {
			throw new ClassNotFoundException("Log4jLogger: invoke class not found");
		}
	}	
	
	private Object invoke(Object instance, String method, Object[] args, Class[] carray) throws Exception {

				
		try {
			// The method is looked up on the runtime class of instance with the caller's explicit
			// types, so debug(Object, Throwable) is found even when the Throwable is a subclass.
			return instance.getClass().getMethod(method,carray).invoke(instance,args);
		}
		catch (InvocationTargetException ite) {
			throw new Exception(ite.getTargetException().toString());
		
		}
	}
	
	/**
	 * Returns a new two-element array of class names on each call.
	 */
	public static String[] getReflected() {
		String[] staticlist= { "org.velreto.log4j.SysOutAppender",
					"org.velreto.log4j.ConsoleAppender"};
		
		return staticlist;
	}
}
