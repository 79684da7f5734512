package elvitro.logging;

import java.util.Hashtable;

public class Logger {
	
	static LoggerInterface instance=null;
	static final LoggerInterface generic=new PrintlnLogger("root");
	static Hashtable loggers=new Hashtable();
	
	/**
	 * The first choice is cached: log4j if its class loads, otherwise the shared PrintlnLogger
	 * named root.
	 */
	public static LoggerInterface getInstance() {
		if (instance!=null)
			return instance;
		
		try { 
			Class.forName("org.apache.log4j.Logger"); // test the vm... if the class exists, use log4j
			instance=new Log4jLogger();
			return instance;
		}
		catch (Exception ex) { 
			instance=generic;
			return instance;
		}
		
	
	}
	
	public static LoggerInterface getInstance(String s) {
		LoggerInterface logger=(LoggerInterface)loggers.get(s);
		if (logger!=null) {
			return logger;
		}
		
		try { 
			Class.forName("org.apache.log4j.Logger"); // test the vm... if the class exists, use log4j
			logger=new Log4jLogger(s);
			loggers.put(s,logger);
			return logger;
		}
		catch (Exception ex) { 
			// Fallback loggers are not cached; each call returns a new one.
			return new PrintlnLogger(s);
		}
	}
}
