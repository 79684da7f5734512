/*
 * Prints log messages to System.out, deciding per call from a static table that maps category
 * names to level strings, filled by configure from a properties-style file. The level-filtered
 * methods look up the logger's own category, fall back to the "root" entry, and when no entry
 * applies use the instance flags isDebug and isInfo, which start false. Because the table is
 * static, configuring through one instance affects all of them.
 */
package elvitro.logging;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class PrintlnLogger implements LoggerInterface {

	boolean isDebug=false,isInfo=false;
	/**
	 * Keys are category names or "root"; values are level text as cut from the file, compared
	 * exactly and case-sensitively.
	 */
	static Hashtable cats=new Hashtable();
	String category=null;
	String prefix=null;
	
	public PrintlnLogger(String cat) {
		category=cat;
	}
	
	public boolean isDebugEnabled() {
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if (level!=null && level.equals("DEBUG"))
			return true;
		else
			return isDebug;
	}
	
	public boolean isInfoEnabled() {
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if (level!=null && (level.equals("DEBUG") || level.equals("INFO")))
			return true;
		else
			return isInfo;
	}
	public void debug(String s) {
		s=new StringBuffer("[DEBUG] ").append(s).toString();
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		// Debug output needs the level to be exactly DEBUG; any other configured level falls
		// through to the isDebug flag.
		if  (level!=null && level.equals("DEBUG"))
			System.out.println(s);
		else
		if (isDebug)
			System.out.println(s);
	}
	
	public void debug(Object o) {
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if (level!=null && level.equals("DEBUG")) { 
			System.out.println("*** [DEBUG] ***");
			((Throwable)o).printStackTrace();
		}
		else
		if (isDebug) {
			System.out.println("*** [DEBUG] ***");
			((Throwable)o).printStackTrace();
		}
	}
	
	public void debug(String s, Throwable tossed) {
		s=new StringBuffer("[DEBUG] ").append(s).toString();
	
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if  (level!=null && level.equals("DEBUG")) {
			System.out.println(s);
			tossed.printStackTrace();
		}
		else
		if (isDebug) {
			System.out.println(s);
			tossed.printStackTrace();
		}
	}
	
	/**
	 * Error output is never filtered by level.
	 */
	public void error(String s) {
		System.out.println(new StringBuffer("[ERROR] ").append(s).toString());
	}
	
	public void error(Object o) {
		System.out.println("*** [ERROR] ***");
		if (o instanceof Throwable)
			((Throwable)o).printStackTrace();
		else
			System.out.println(o.toString());
	}
	
	public void error(String s, Throwable tossed) {
		System.out.println(new StringBuffer("[ERROR] ").append(s).toString());
		tossed.printStackTrace();
	}
	
	public void warn(String s) {
		s=new StringBuffer("[WARN] ").append(s).toString();
		
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		// Any configured level other than ERROR lets warnings through, including unknown text;
		// with no level or ERROR, output depends on isDebug, as there is no separate warn flag.
		if (level!=null && !level.equals("ERROR"))
			System.out.println(s);
		else
		if (isDebug)
			System.out.println(s);
	} 
	
	public void warn(Object o) {
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if (level!=null && !level.equals("ERROR")) { 
			System.out.println("*** [WARN] ***");
			if (o instanceof Throwable)
				((Throwable)o).printStackTrace();
			else 
				System.out.println(o.toString());
		}
		else
		if (isDebug) {
			System.out.println("*** [WARN] ***");
			if (o instanceof Throwable)
				((Throwable)o).printStackTrace();
			else 
				System.out.println(o.toString());
		}
	}
	
	/**
	 * Unlike warn(String), the message is printed without a [WARN] prefix; the instanceof test
	 * fails only for a null tossed, which then prints "null" in place of a trace.
	 */
	public void warn(String s, Throwable tossed) {
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if (level!=null && !level.equals("ERROR")) {
			System.out.println(s);
			if (tossed instanceof Throwable)
				tossed.printStackTrace();
			else 
				System.out.println(tossed);
		}
		else
		if (isDebug) {
			System.out.println(s);
			if (tossed instanceof Throwable)
				tossed.printStackTrace();
			else 
				System.out.println(tossed);
		}
	}
	
	public void info(String s) { 
		s=new StringBuffer("[INFO] ").append(s).toString();
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		// Info passes for DEBUG or INFO, so a category at DEBUG also shows info messages.
		if (level!=null && (level.equals("DEBUG")||level.equals("INFO")))
			System.out.println(s);
		else
		if (isInfo)
			System.out.println(s);
	}
	
	public void info(Object o) {
		String level=(String)cats.get(category);
		if (level==null) { 
			level=(String)cats.get("root");
		}
		if (level!=null && (level.equals("DEBUG") || level.equals("INFO"))) {
			System.out.println("*** [INFO] ***");
			if (o instanceof Throwable)
				((Throwable)o).printStackTrace();
			else 
				System.out.println(o.toString());
		}
		else
		if (isInfo) { 
			System.out.println("*** [INFO] ***");
			if (o instanceof Throwable)
				((Throwable)o).printStackTrace();
			else 
				System.out.println(o.toString());
		}
	}
	
	public void info(String s, Throwable tossed) {
		// The header and the throwable are checked separately; the second call resolves to
		// info(Object), which prints a stack trace for a Throwable.
		info(s);
		info(tossed);
	}
	
	public void configure(String f) {
		try {
		// Each line is scanned on its own and later lines for the same category overwrite earlier
		// ones; an I/O error stops the scan and keeps entries already read.
		BufferedReader rdr=new BufferedReader(new FileReader(f));
		String line=rdr.readLine();
		while (line!=null) {
			// search for "category" and "="..
			if (line.indexOf(".category.")>-1 && line.indexOf("=")>-1) {
				System.out.println(""+line.indexOf(".category.")+" "+line.indexOf("="));
				// For log4j.category.elvitro.imaging=DEBUG, A1, the 10 characters of ".category."
				// are skipped, giving category elvitro.imaging and level DEBUG.
				String category=line.substring(line.indexOf(".category.")+10,line.indexOf("="));
				// The level ends at the first comma, or at the end of a line without appenders.
				// Spaces around the level are kept and then fail the exact comparisons.
				String level=line.substring(line.indexOf("=")+1,line.indexOf(",")>-1?line.indexOf(","):line.length());
				
				System.out.println(category+" "+level);
				
				cats.put(category,level);
			}
			else 
			if (line.indexOf("rootCategory")>-1) { 
				String level=line.substring(line.indexOf("=")+1,line.indexOf(",")>-1?line.indexOf(","):line.length());
				System.out.println("root level="+level);
				cats.put("root",level);
			}
			line=rdr.readLine();
		}
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
}
