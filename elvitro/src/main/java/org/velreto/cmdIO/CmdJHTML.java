/*
 * Renders a non-editable HTML pane whose start page is a generated menu that links to temporary
 * pages built from one StringTemplate group file. On Mac OS X those pages include an active-task
 * list with a detail page per JVM; on other systems except Windows they include a benchmark page.
 * Process data comes from CocoaMonitor, an AppleScript process table, jps output and a shared
 * JavaScript engine that attaches to each JVM and returns thread, GC, heap and compiler data.
 * Clicks and Tab presses turn odd-numbered table cells into inline text inputs. A CmdJFormView
 * then takes the typed text, writes it back into the cell and passes the key/value pair to the
 * page's PropertyEditor. Launch and termination events from the monitor are reported once per
 * application name on the Swing event thread.
 */
package org.velreto.cmdIO;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.FormSubmitEvent;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.velreto.common.Configuration;
import org.velreto.event.MonitorEvent;
import org.velreto.event.MonitorEventListener;
import org.velreto.monitor.CocoaMonitor;
import org.velreto.monitor.GrowlNotifier;
import org.velreto.monitor.SysctlInfo;
import org.velreto.psuedoGestalt.CommandShell;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.mozilla.javascript.NativeJavaObject;

/**
 * Acts as its own mouse, key and monitor listener, so the editing handlers below and the task
 * notifications all work on this pane's current document and page URL.
 */
public class CmdJHTML extends JEditorPane implements MouseListener, KeyListener, MonitorEventListener {
	static final long serialVersionUID = 5775322630208047846L;
	/**
	 * Given to every ParserDelegator run in setPage, so one callback instance sees every local
	 * page before Swing loads it.
	 */
	private BrowserParserCallback bpc = new BrowserParserCallback();
	//task names already reported, so repeated notifications are ignored
	private static Vector<String> launched = new Vector<String>(), terminated = new Vector<String>();
	ParserDelegator pd = null;
	/**
	 * Assigned only on Mac OS X, where the constructor registers this pane for launch and
	 * termination events.
	 */
	CmdMonitor monitor = null;
	/**
	 * Temporary table-of-contents page holding the rendered menu; its path is passed to every
	 * generated page so each can link back to it.
	 */
	File contents = null;
	Object logger = null;
	/**
	 * Handles the pane's hyperlinks and supplies the PropertyEditor for each page name; created
	 * only after the Windows early return in the constructor.
	 */
	CmdJLinkFollower linker = null;
	/**
	 * Markup wrapped around a value when an input cell is turned back into plain text, so restored
	 * and newly entered values keep the same colour.
	 */
	String font = "<font color=\"#0000bb\">", endfont= "</font>";
	/**
	 * Element of the most recently created INPUT view, set by the CmdJFormView constructor; its
	 * parent is the table cell that gets replaced when editing ends.
	 */
	Element formelement = null;
	FormView view = null;
	/**
	 * Static and created once by the first constructor, so every pane shares one manager and one
	 * JavaScript engine and the state that the scripts' jmxAttach leaves in it.
	 */
	private static ScriptEngineManager mgr;
	private static ScriptEngine jsEngine;
	/**
	 * Filesystem path of the template group file; each template method re-reads it with a
	 * FileReader, which works only when the resource resolves to a plain file.
	 */
	static final String templatePath;
	
	static boolean windows = false;
	
	//initialize static final fields
	static {
		if (System.getProperty("os.name").startsWith("Windows")) {
			windows = true;
		}
		// A URLClassLoader with no URLs delegates every lookup to its parent loader, so the
		// template is found on the normal classpath.
		ClassLoader cl = new URLClassLoader(new URL[0]);
		templatePath = cl.getResource("Templates/hp/cmdjhtml.stg").getFile();
	}
	
	CmdJHTML() 
	{
		//lazy instantiation of jsengine when CmdJHTML is first used without a client class setting mgr
		if (mgr == null) {
			// Uses this class's loader so that engines packaged with the application can be
			// discovered.
			mgr = new ScriptEngineManager(this.getClass().getClassLoader());
			jsEngine = mgr.getEngineByName("mozrhino");
			if (jsEngine != null) {
				try {
					ClassLoader cl = new URLClassLoader(new URL[0]);
					BufferedReader rdr = new BufferedReader(new InputStreamReader(cl.getResourceAsStream("Scripts/loader.js")));
					// Loader script defines the functions that javaPage calls later (jmxAttach,
					// getThread10, getGCInfo, getArgs, compilerInfo, attachedHeap10); if the
					// engine is missing or this fails, those calls later throw and are caught
					// there.
					jsEngine.eval(rdr);
				} catch (Exception ex) {					
					ex.printStackTrace(Configuration.getSysOut());
				}
			}
		}

		// log4j starts true and is cleared below if the log4j Layout class cannot be loaded.
		boolean osx = System.getProperty("os.name").equals("Mac OS X"), log4j = true;
		String taskpath = "";
		if (osx) {	
			monitor = CocoaMonitor.getInstance();
			monitor.addMonitorEventListener(this);
		}
		
		setEditable(false);	
		HTMLEditorKit kit = new CmdJEditorKit();
		// With auto submission off, HTMLEditorKit delivers a FormSubmitEvent to the hyperlink
		// listeners instead of loading the form target, so the listener below only prints the form
		// data.
		kit.setAutoFormSubmission(false);
		
		//add event listener here to handle form submission
		addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e instanceof FormSubmitEvent) {
					Configuration.getSysOut().println("FormSubmitEvent data = " + ((FormSubmitEvent)e).getData());
				}
				
			}});
		 

		StyleSheet styleSheet = kit.getStyleSheet();

	     try
	     {
	         // Rules from hp.css are added to the kit's style sheet before setEditorKit installs
	         // the kit, so they apply to the first page; a missing resource leads to a failure
	         // from the reader, not to an IOException.
	         styleSheet.loadRules(new InputStreamReader(
	        		 this.getClass().getClassLoader().getResourceAsStream("hp.css"))
	                               , null);
	     }
	     catch(IOException ioex)
	     {
	    	 ioex.printStackTrace();
	     }
		
		setEditorKit(kit);
	
		try {
			// Created before any sub-page because getLog, getActiveTasks, getJRubyBenchmarks and
			// CmdJLinkFollower all take this path as the link back to the menu.
			contents = File.createTempFile("contents", ".html");
			contents.deleteOnExit();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		//if a client class doesn't have log4j than won't set a log entry in the table of contents
		try {
			Class.forName("org.apache.log4j.Layout");
		} catch (Throwable tossed) {
			log4j = false;
		}
		
		String logpath = null;
		if (log4j) {
			// getLog returns null on both of its paths, so logpath stays null and the menu's
			// logpath attribute is never set.
			logpath = getLog(contents.getPath());		
		}
		
		//if of the box on non Mac OS X no Active Tasks menu item
		if (osx) {
			// Builds the task list and every per-JVM page now, so the menu can link to a finished
			// file.
			taskpath = getActiveTasks(contents.getPath());
		}
		
		String jrubybmrk = "N/A";
		if (windows) {
			// On Windows construction stops here: no link follower, menu page, page load or mouse
			// and key listeners are set up.
			return;
		} else {
			// getJRubyBenchmarks also loads its own page into the pane; the setPage call at the
			// end of the constructor later replaces it with the menu.
			jrubybmrk = getJRubyBenchmarks(contents.getPath());
		}
		
		linker = new CmdJLinkFollower(this, contents.getPath());
		addHyperlinkListener(linker);
		StringTemplateGroup stgCmdJHTML = null;
		try {			
			// A missing template file leaves the group null, and getInstanceOf on the next line
			// then throws from the constructor.
			stgCmdJHTML = new StringTemplateGroup(new FileReader(templatePath), DefaultTemplateLexer.class);
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		}
		// The menu template gets the flags that decide which entries appear, plus the paths of the
		// pages built above.
		StringTemplate menuT = stgCmdJHTML.getInstanceOf("menu");
		menuT.setAttribute("log4j", log4j);		
		if (logpath != null) menuT.setAttribute("logpath", logpath);
		menuT.setAttribute("osx", osx);
		menuT.setAttribute("taskpath", taskpath);
		menuT.setAttribute("jrubybmrk", jrubybmrk);
		
		try {
			FileWriter writer = new FileWriter(contents);
			String doc = menuT.toString();
			writer.write(doc, 0, doc.length());
			writer.flush();
			writer.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		try {
			// Goes through the overridden setPage, so the menu is first parsed by
			// BrowserParserCallback and then displayed.
			this.setPage(new URL("file:///" + contents.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.addMouseListener(this);
		this.addKeyListener(this);
		// Tab reaches keyPressed only when it does not move the focus.
		setFocusTraversalKeysEnabled(false);
	}
	
	public String getTOC() {
		// Gives other classes the menu page path so their pages can link back to it.
		return contents.getPath();
	}
	
	/**
	 * Creates a temporary log page marked for deletion and returns null whether or not creation
	 * succeeds; the contents argument is not read.
	 */
	private String getLog(String contents) {				
		File log = null;
		try {
			log = File.createTempFile("log", ".html");
			log.deleteOnExit();
			return null;
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}
	}
	
	/** returns the id of the cell at (x, y); -2 if a link was followed or the pane is editable, otherwise -1 */
    int where(int x, int y, PropertyEditor propedit) {
    	// Returns -2 after following a link or when the pane is editable, the numeric ID of the
    	// cell element when the point lies inside it, otherwise -1.
    	final JEditorPane htmlpane = this;
        HTMLDocument htmldoc = (HTMLDocument)htmlpane.getDocument();
        Position.Bias[] bias = new Position.Bias[1];
        // viewToModel reports in bias which side of the position the point fell on; a Backward
        // bias means the character before the offset was hit.
        int offset = htmlpane.getUI().viewToModel(htmlpane, new Point(x, y), bias);
		// Example: a click on the right half of the last glyph of a word may give the offset after
		// it with Backward bias; stepping back to that glyph makes getCharacterElement return its
		// element, not the next one.
		if (offset > 0 && bias[0] == Position.Bias.Backward) {
			offset--;
		}
        Element e = htmldoc.getCharacterElement(offset);
		if (e != null) {
			AttributeSet as = e.getAttributes();   //quick and dirty -> lightweight hyperlinks
			Enumeration<?> names = as.getAttributeNames();
			while (names.hasMoreElements()) {
				Object name = names.nextElement();
				Object val = as.getAttribute(name);
				String attrib = val.toString();
				if (attrib.startsWith("href=")) {
					try {
						// The link follower is called directly with an ACTIVATED event, so the
						// click acts as a link activation without a HyperlinkEvent from the pane.
						linker.hyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, new URL(attrib.substring(attrib.indexOf("file:///")))));
					} catch (MalformedURLException mue) {
						mue.printStackTrace();
					}
					return -2; 
				}
			}
		}
		if(e != null) {
			try {
			    // The bounds of the character element are the union of the rectangles at its start
			    // and end offsets; the ID is returned only when the point falls inside them.
			    Rectangle bounds = htmlpane.getUI().modelToView(htmlpane, e.getStartOffset(), Position.Bias.Forward);
			    bounds = bounds.union(htmlpane.getUI().modelToView(htmlpane, e.getEndOffset(), Position.Bias.Backward));
		    	if(bounds.contains(x, y)) {
		    		Object tblloc = e.getAttributes().getAttribute(HTML.Attribute.ID);
			    	if (tblloc != null) {
			    		try {
			    			// Cell IDs are parsed as decimal integers; a non-numeric ID is printed
			    			// and the search falls through to -2 or -1.
			    			return Integer.parseInt((String)tblloc);
			    		} catch (NumberFormatException nfe) {
			    			nfe.printStackTrace();
			    		}
			    	}
		    	}
			} catch (BadLocationException ble) {
				ble.printStackTrace();
			}
	    }
		if (this.isEditable()) {
			return -2;
		}
        return -1;
    }
    
	private String getJRubyBenchmarks(String contents) {
		
		// Prints the classpath and the template path as stack traces on standard error before the
		// page is built.
		Exception ex = new Exception("CmdJHTML: getJRubyBenchmarks cp " + System.getProperty("java.class.path"));
		ex.printStackTrace();
		
		ex = new Exception("CmdJHTML: getJRubyBenchmarks template path " + templatePath);
		ex.printStackTrace();
				
		File bmrk = null;
		try {
			// If creating the temp file fails, bmrk stays null and deleteOnExit below throws.
			bmrk = File.createTempFile("jrbmrk", ".html");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		bmrk.deleteOnExit();

        StringTemplateGroup stgCmdJHTML = null;
        try {			
        	stgCmdJHTML = new StringTemplateGroup(new FileReader(templatePath), DefaultTemplateLexer.class);
        } catch (FileNotFoundException fnf) {
        	fnf.printStackTrace();
        }
        StringTemplate bmrkT = stgCmdJHTML.getInstanceOf("bmrk");
        // The benchmark template receives only the menu path, used for its back link.
        bmrkT.setAttribute("contents", contents);
        
		try {
			FileWriter writer = new FileWriter(bmrk);
			String page = bmrkT.toString();
			writer.write(page, 0, page.length());
			writer.flush();
			writer.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		try {
			// Loads the benchmark page into the pane as a side effect; callers that want another
			// page must set it afterwards.
			this.setPage(new URL("file:///" + bmrk.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// The menu links to this path.
		return bmrk.getPath();
	}

	private String getActiveTasks(String contents) {
		
		File tasks = null;
		try {
			tasks = File.createTempFile("tasks", ".html");
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}
		tasks.deleteOnExit();

		Hashtable<String, Vector<String>> procmgr = new Hashtable<String, Vector<String>>();
		// The AppleScript process table is skipped when the specification version is exactly
		// "1.9"; then procmgr stays empty and no process gets name, creator, path or bundle ID
		// from it.
		if (!System.getProperty("java.specification.version").equals("1.9")) {
			procmgr = mps();
		}
		//list of java tasks
		ArrayList<String> jps = jps(null);
		// Each jps line starts with the pid followed by a space, so the first token gives the pid;
		// for "4123 Main" that is 4123.
		Integer[] javaPids = new Integer[jps.size()];
		for (int i = 0; i < javaPids.length; i++) {
			javaPids[i] = new Integer(jps.get(i).split(" ")[0]);			
		}
		// List.contains compares with equals, so the Integer pids from jps match the pids below by
		// value.
		List<Integer> javaTasks = Arrays.asList(javaPids);

		SysctlInfo[] info = CocoaMonitor.getProcessList();	
		for (int i = 0; i < info.length; i++) {
			Integer pid = new Integer(info[i].getProcessID());
			// procmgr is keyed by the pid as a string, matching the keys written in mps.
			Vector<?> process = procmgr.get(pid.toString());			
			if (process != null) {
				// Vector order set by mps is name, creator, path, bundle ID.
				info[i].setName((String)process.elementAt(0));
				info[i].setCreator((String)process.elementAt(1));
				info[i].setPath((String)process.elementAt(2));
				info[i].setBundleID((String)process.elementAt(3));
			}			
			if (javaTasks.contains(pid)) {
				info[i].setJavaProcess(true);
				//generate data sheet
				try {
					// Each JVM gets its own temporary detail page; its URL is stored on the info
					// object before the page is written so the task list can link to it.
					File f = File.createTempFile("javatask", ".html");
					info[i].setPage(new URL("file:///" + f.getPath()));
					// The detail page links back to both the task list and the menu; the task list
					// file already exists because it was created above.
					javaPage(tasks.getPath(), contents, info[i], f);
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
			// Java processes without a name from the process table get one from jps output.
			if (info[i].isJavaProcess() && (info[i].getName() == null || info[i].getName().equals(""))) {
				// Each jps line is "pid name".
				int idx = line(jps, pid.toString());
				// Takes the text after the pid; for the line "4123 Main" and pid "4123" the name
				// becomes "Main".
				if (idx > -1) info[i].setName(jps.get(idx).substring(pid.toString().length()).trim());
			}		
		}
		//create taskList						
        StringTemplateGroup stgCmdJHTML = null;
        // The template group is re-read from templatePath on every call; a missing file leaves it
        // null and getInstanceOf throws.
        try {			
        	stgCmdJHTML = new StringTemplateGroup(new FileReader(templatePath), DefaultTemplateLexer.class);
        } catch (FileNotFoundException fnf) {
        	fnf.printStackTrace();
        }
        StringTemplate taskListT = stgCmdJHTML.getInstanceOf("taskList");
        taskListT.setAttribute("contents", contents);
        List<SysctlInfo> l = Arrays.asList(info);
		// The template iterates the whole process list, with Java processes marked and linked.
		taskListT.setAttribute("info", l);		
		try {
			FileWriter writer = new FileWriter(tasks);
			String tasksdoc = taskListT.toString();
			writer.write(tasksdoc, 0, tasksdoc.length());
			writer.flush();
			writer.close();	
			// Returns the task list path for the menu, or null if creating or writing the file
			// fails.
			return tasks.getPath();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Builds the detail page for one JVM from jps -l output and data gathered by the shared
	 * JavaScript engine, then writes it to page; back is the task list path.
	 */
	private void javaPage(String back, String contents, SysctlInfo info, File page) {
        StringTemplateGroup stgCmdJHTML = null;
        try {			
        	stgCmdJHTML = new StringTemplateGroup(new FileReader(templatePath), DefaultTemplateLexer.class);
        } catch (FileNotFoundException fnf) {
        	fnf.printStackTrace();
        }
		// jps -l lists the main class or jar (and jps option text when present) after each pid;
		// line finds this JVM's entry.
		ArrayList<String> mains = jps(new String[] {"-l"});
		String pid = Integer.toString(info.getProcessID());
		int idx = line(mains, pid);

		ArrayList<ArrayList<String>> threadInfo = null;
		try {
		// The pid is spliced into a script call; each later eval works on whatever attachment this
		// leaves in the shared engine.
		jsEngine.eval(new StringBuilder("jmxAttach('").append(pid).append("');").toString());
    	// unwrap returns the Java object behind the script result; any failure here leaves
    	// threadInfo null, which the template then receives.
    	threadInfo = (ArrayList<ArrayList<String>>)((NativeJavaObject)CmdJHTML.jsEngine.eval("getThread10()")).unwrap();
    	} catch (ScriptException scex) {
		    scex.printStackTrace(Configuration.getSysOut());
		} catch (Throwable tossed) {
			tossed.printStackTrace(Configuration.getSysOut());
		}
		
		String mainClass = "";
		if (idx > -1) { //see if MainClass and args present
			// Drops the leading pid and keeps the rest of the jps -l line; for "4123
			// com.example.Main" and pid "4123" it gives "com.example.Main".
			mainClass = mains.get(idx).substring(pid.length()).trim();
		}

		ArrayList<ArrayList<String>> gcInfo = null;
		ArrayList<String> options = null;
		JITInfo jitinfo = null;
		try {
			// Attaches again before the GC, options and compiler calls; any failure in this block
			// leaves the values not yet assigned as null.
			jsEngine.eval(new StringBuilder("jmxAttach('").append(pid).append("');").toString());
			gcInfo = (ArrayList<ArrayList<String>>)((NativeJavaObject)jsEngine.eval("getGCInfo()")).unwrap();
			options = (ArrayList<String>)((NativeJavaObject)jsEngine.eval("getArgs()")).unwrap();
			jitinfo = new JITInfo((ArrayList)((NativeJavaObject)jsEngine.eval("compilerInfo()")).unwrap());			
		} catch (ScriptException scex) {
			scex.printStackTrace(Configuration.getSysOut());
		} catch (Throwable tossed) {
			tossed.printStackTrace(Configuration.getSysOut());
		}

		ArrayList<ArrayList<String>> heapInfo = null;
		try {
			// Runs without its own jmxAttach and relies on the attachment made just above.
			heapInfo = (ArrayList<ArrayList<String>>)((NativeJavaObject)jsEngine.eval("attachedHeap10()")).unwrap();
		} catch (ScriptException scex) {
			scex.printStackTrace(Configuration.getSysOut());	
		} catch (Throwable tossed) {
			tossed.printStackTrace(Configuration.getSysOut());
		}
		
		StringTemplate javaTaskT = stgCmdJHTML.getInstanceOf("javaTask");
		javaTaskT.setAttribute("back", back);
		javaTaskT.setAttribute("contents", contents);
		// All gathered values go to the template as they are, including nulls from failed script
		// calls.
		javaTaskT.setAttribute("info", info);
		javaTaskT.setAttribute("tinfo", threadInfo);
		javaTaskT.setAttribute("gcinfo", gcInfo);
		javaTaskT.setAttribute("heapinfo", heapInfo);
		javaTaskT.setAttribute("mainClass", mainClass);
		javaTaskT.setAttribute("options", options);
		javaTaskT.setAttribute("jitinfo", jitinfo);
		try {
			FileWriter writer = new FileWriter(page);
			String pageSource = javaTaskT.toString();
			writer.write(pageSource, 0, pageSource.length());
			writer.flush();
			writer.close();	
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}		
	}
	
	public void taskLaunched(MonitorEvent evt) {
		Map<String, ?> userInfo = evt.getUserInfo();
		String name = (String) userInfo.get("NSApplicationName");
		String path = (String) userInfo.get("NSApplicationPath");
		// The pid arrives as a Long in the monitor's user info; a missing or differently typed
		// value throws here.
		String pid = ((Long)userInfo.get("NSApplicationProcessIdentifier")).toString();
		
		//report each launch only once until the task terminates
		if (launched.contains(name)) {
			// A name already reported as launched is skipped until taskTerminated removes it, so a
			// second instance of the same application is not reported.
			return;
		} else {
			launched.addElement(name);
			// Clearing the name from terminated lets its next termination be reported.
			terminated.removeElement(name);
		}
		
		// The message is built and sent on the Swing event thread; name, path and pid are captured
		// as effectively final locals.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String message = "CmdJHTML: launched " + name + " " + path + " pid " + pid;
				
				// Falls back to standard output when the Growl notification is not delivered.
				if (!GrowlNotifier.notify(message)) {
					System.out.println(message);
				}
                try {
                	if (logger != null) {
                		// The logger is called by reflection through its info(Object) method, so
                		// no logging library is needed at compile time.
                		GestaltReflection.invoke(logger, "info", new Object[]{name + " at " + path + " launched"}, new Class[]{Object.class});
                	}
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
			}
		});		
	}

	public void taskTerminated(MonitorEvent evt) {
		Map<String, ?> userInfo = evt.getUserInfo();
		String name = (String) userInfo.get("NSApplicationName");
		String path = (String) userInfo.get("NSApplicationPath");
		String pid = ((Long)userInfo.get("NSApplicationProcessIdentifier")).toString();
		
		// Mirrors taskLaunched: a name is reported as terminated once, until a new launch removes
		// it from terminated.
		if (terminated.contains(name)) {
			return;
		} else {
			terminated.addElement(name);
			launched.removeElement(name);
		}
	
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String message = "CmdJHTML: terminated " + name + " " + path + " pid = " + pid;
				
				if (!GrowlNotifier.notify(message)) {
					System.out.println(message);
					
				}
			
                try {
                	if (logger != null) {
                		GestaltReflection.invoke(logger, "info", new Object[]{name + " at " + path + " terminated"}, new Class[]{Object.class});
                	}
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
			}
		});			
	}
	//runs jps with the given arguments and returns its output
	private ArrayList<String> jps(final String[] args) {
		// Builds "exec jps" plus any arguments and runs it through CommandShell; the same
		// ArrayCmdOut is passed for both output arguments and its collected lines are returned.
		CommandShell cmdShell = new CommandShell();
		ArrayCmdOut out = null;
		try {
			out = new ArrayCmdOut();
		} catch (IOException ioex) {
			// If the collector cannot be created, out stays null and is passed to the shell as
			// null.
			ioex.printStackTrace();
		}
		StringBuilder cmd = new StringBuilder("exec jps");
		if (args != null) {
			for (String arg: args) {
				cmd.append(" ").append(arg);
			}
		}
		cmdShell.command(cmd.toString(), true, out, out);
		return out.getOutput();	
	}
	
	//index of the jps line for the pid, or -1
	private static int line(ArrayList<String> jps, String pid) {
		// Matching on pid plus a space keeps pid "12" from matching a line for pid "123".
		for (int i = 0; i < jps.size(); i++) {
			if (jps.get(i).startsWith(pid + " ")) return i;
		}
		return -1;
	}

	//process table from the Scripts/mps.as AppleScript, keyed by pid
	private Hashtable<String, Vector<String>> mps() {
		// Maps each pid string to a vector of name, creator, path and bundle ID, in the order
		// getActiveTasks reads them.
		Hashtable<String, Vector<String>> procmgr = new  Hashtable<String, Vector<String>> (); 
		
		ClassLoader cl = new URLClassLoader(new URL[0]);
		String scriptPath = cl.getResource("Scripts/mps.as").getFile();
		
		// Uses the shared manager, so the constructor must have run first; the AppleScript engine
		// comes from that manager.
		ScriptEngine engine = mgr.getEngineByName("AppleScript");
		FileReader rdr;
		try {
			rdr = new FileReader(scriptPath);
			// Each row of the script result is read as pid, name, creator, path, bundle ID at
			// indexes 0 to 4.
			ArrayList<ArrayList<?>> procs = (ArrayList<ArrayList<?>>)engine.eval(rdr);
			for (ArrayList<?> proc : procs) {
				Vector<String> process = new Vector<String>();
				String name = proc.get(1).toString();
				process.addElement(name);
				String creator = proc.get(2).toString();
				process.addElement(creator);
				String path = proc.get(3).toString();
				process.addElement(path);
				String bundleid = proc.get(4).toString();
				process.addElement(bundleid);
				String pid = proc.get(0).toString();
				procmgr.put(pid, process);
			}			
			// On a read or script error the table returned is empty or partly filled.
			return procmgr;
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}catch (ScriptException exception) {
			exception.printStackTrace();
		}
		return procmgr;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		// Only the last path segment of the current page, with its leading slash, is used to pick
		// the handling and the PropertyEditor.
		String pagefile = this.getPage().getFile();
		String filesrc = pagefile.substring(pagefile.lastIndexOf("/"));
		// The menu page has no editable cells; profile pages pass mouse events to the linker's
		// profile handler.
		if (filesrc.startsWith("/contents")) return;
		if (filesrc.startsWith("/profile")) {
			linker.getProfile().mouseReleased(evt);
			return;
		}
		
	    HTMLDocument htmldoc = (HTMLDocument)this.getDocument();
	    PropertyEditor propedit = linker.getEditor(filesrc);

		// Negative results end handling here; -2 also consumes the event so the followed link is
		// not handled again.
		int id = where(evt.getX(), evt.getY(), propedit); 
	    
		if (id == -2) {
			evt.consume();
			return;
		}
		if (id == -1) {
			return;
		}
	    // Even IDs, and clicks outside any numbered cell, return here, so only odd IDs become
	    // editable; the key for an odd value cell is the cell with the ID one lower.
	    if ((id & 1) == 0) {//bitwise and with 1 to detect if odd
	    	return;
	    }
	    Element evalue = htmldoc.getElement(Integer.toString(id));
	    
	    //if currently editing reset original value 
	    try {
	    	// An active ID other than -1 means another cell is still an input; its stored original
	    	// value is written back before the new cell is opened.
	    	int priorid = propedit.getActiveID();
	    	if (priorid != -1) {
	 	    	String value = propedit.getValue();
	 	    	// Cell text read from the document ends with a newline, which is dropped before
	 	    	// the value is wrapped in the font markup.
	 	    	if (value.endsWith("\n")) 	value = value.substring(0, value.lastIndexOf("\n"));
	 	    	String reset = new StringBuffer(font).append(value).append(endfont).toString();

	 	    	// formelement belongs to the INPUT view created for the open form, so its parent
	 	    	// is the cell that holds that form.
	 	    	Element tbldata = formelement.getParentElement();

	 	    	try {
	 	    		htmldoc.setInnerHTML(tbldata, reset);
	 	    	} catch (BadLocationException ble) { ble.printStackTrace(); } catch (IOException ioex) { ioex.printStackTrace();}
	 	    	propedit.setActiveID(-1);
	 	    	propedit.setValue(null);
	    	}
    	
	 	    // The cell's current text is kept in the editor so it can be restored if editing moves
	 	    // elsewhere.
	 	    String currvalue = htmldoc.getText(evalue.getStartOffset(), evalue.getEndOffset() - evalue.getStartOffset());
	 	    propedit.setActiveID(id);
	 	    propedit.setValue(currvalue);
	 	    StringBuffer selform = new StringBuffer("<FORM><INPUT type=\"text\" value=\"").append(currvalue).append("\"></INPUT></FORM>");
	 	    	 	    
	 	    // Replacing the cell with a form makes the view factory create a CmdJFormView, which
	 	    // updates formelement to the new input.
	 	    htmldoc.setInnerHTML(evalue, selform.toString());

	    	} catch (BadLocationException ble) { ble.printStackTrace(); } catch (IOException ioex) {ioex.printStackTrace();}
	}

	
	@Override
	public void keyTyped(KeyEvent kevt) {
	}

	@Override
	public void keyPressed(KeyEvent kevt) {
		// Only Tab is handled; the constructor disables focus traversal keys, so Tab reaches this
		// method.
		if (kevt.getKeyChar() != '\t') {
			return;
		}
		kevt.consume();
		String pagefile = this.getPage().getFile();
		String filesrc = pagefile.substring(pagefile.lastIndexOf("/"));
        HTMLDocument htmldoc = (HTMLDocument)this.getDocument();
        PropertyEditor propedit = linker.getEditor(filesrc);
		
	    try {
	    	int priorid = propedit.getActiveID();
	    	// With no active cell Tab does nothing; otherwise the open cell is restored and
	    	// editing moves on.
	    	if (priorid != -1) {
	 	    	String value = propedit.getValue();
	 	    	if (value.endsWith("\n")) 	value = value.substring(0, value.lastIndexOf("\n"));
	 	    	String reset = new StringBuffer(font).append(value).append(endfont).toString();
	 	    	Element tbldata = formelement.getParentElement();
	 	     	try {
	 	    		htmldoc.setInnerHTML(tbldata, reset);
	 	    	} catch (BadLocationException ble) { ble.printStackTrace(); } catch (IOException ioex) { ioex.printStackTrace();}	
	 	    	
	 	    	// Value cells are every second ID, so Tab from value cell 5 opens cell 7, skipping
	 	    	// key cell 6.
	 	    	int id = priorid + 2;    //next editable value
	 	 	    Element evalue = htmldoc.getElement(Integer.toString(id));    	
	 	 	    // After the last value, editing ends.
	 	 	    if (evalue == null) { propedit.setActiveID(-1); return; }
	 	    	// Opens the next value cell the same way mouseReleased does, storing its original
	 	    	// text and replacing it with a one-field form.
	 	    	String currvalue = htmldoc.getText(evalue.getStartOffset(), evalue.getEndOffset() - evalue.getStartOffset());
	 	 	    propedit.setActiveID(id);
	 	 	    propedit.setValue(currvalue);
	 	 	    StringBuffer selform = new StringBuffer("<FORM><INPUT type=\"text\" value=\"").append(currvalue).append("\"></INPUT></FORM>");
	 	 	    	 	    
	 	 	    htmldoc.setInnerHTML(evalue, selform.toString());
	 	    }
	    } catch (BadLocationException ble) { ble.printStackTrace(); } catch (IOException ioex) { ioex.printStackTrace();}		
	}

	@Override
	public void keyReleased(KeyEvent kevt) {
	}

	@Override
	public void setPage(URL url) throws IOException {		
		// Only URLs that name an existing local file are pre-parsed with BrowserParserCallback;
		// the pane then loads every URL normally.
		if (new File(url.getFile()).exists()) {
	        Reader reader = new FileReader(url.getFile());
	        pd = new ParserDelegator();
	           
	        // The third argument makes the parser ignore charset declarations in the page.
	        pd.parse(reader, bpc, true);		
		}
        super.setPage(url);
	}

	private class CmdJEditorKit extends HTMLEditorKit {
		
		public ViewFactory getViewFactory() {
			// Returns a new factory on each call; each factory creates views for this pane,
			// because it is an inner class.
			return new CmdJFactory();
		}
	}
	
	private class CmdJFactory extends HTMLEditorKit.HTMLFactory {
		public View create(Element e) {
	        Object o = e.getAttributes().getAttribute(StyleConstants.NameAttribute);

	        // Only INPUT elements get the custom form view; it is also stored in the view field,
	        // which keeps the last one created.
	        if (o == HTML.Tag.INPUT)
	            return view = new CmdJFormView(e);

	        return super.create(e);
	    }
	}
	
	private class CmdJFormView extends FormView {
		
		CmdJFormView(Element e) {
			super(e);
			// Recording the element here is what lets the enclosing pane find the table cell of
			// the form that is currently displayed.
			formelement = e;
		}
		
        private void printDocument(HTMLDocument htmlDoc) {
            // Walks every element in the document and prints the text content of H1, H2 and H3
            // headings.
            ElementIterator iterator = new ElementIterator(htmlDoc);
            Element element;
            while ((element = iterator.next()) != null) {
                AttributeSet attributes = element.getAttributes();
                Object name = attributes.getAttribute(StyleConstants.NameAttribute);

                if ((name instanceof HTML.Tag) &&
                    ((name == HTML.Tag.H1) || (name == HTML.Tag.H2) || (name == HTML.Tag.H3))) {

                    StringBuffer text = new StringBuffer();
                    int count = element.getElementCount();
                    for (int i = 0; i < count; i++) {
                        Element child = element.getElement(i);
                        AttributeSet childAttributes = child.getAttributes();
                        // Only direct CONTENT children are collected, so heading text inside
                        // nested elements is not printed.
                        if (childAttributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CONTENT) {
                            int startOffset = child.getStartOffset();
                            int endOffset = child.getEndOffset();
                            int length = endOffset - startOffset;
                            try {
                                text.append(htmlDoc.getText(startOffset, length));
                            } catch (BadLocationException ble) {
                                ble.printStackTrace();
                            }
                        }
                    }
                    Configuration.getSysOut().println(name + ": " + text.toString());
                }
            }
        }
		
		public void actionPerformed(ActionEvent ae) {

			Configuration.getSysOut().println("CmdJFormView event " + ae);
			String pagefile = CmdJHTML.this.getPage().getFile();
			String filesrc = pagefile.substring(pagefile.lastIndexOf("/"));
	        HTMLDocument htmldoc = (HTMLDocument)getDocument();
            // The "submit" command prints the headings and then uses FormView's normal submission,
            // which with auto submission off ends in a FormSubmitEvent.
            if (ae.getActionCommand().equals("submit")) {
            	printDocument(htmldoc);
            	super.actionPerformed(ae);
            	return;
            }
            Configuration.getSysOut().println("other command " + ae.getActionCommand());
	        // For a text field, Swing uses the field's text as the action command unless one is
	        // set, so anything other than "submit" is taken as the entered value.
	        PropertyEditor propedit = linker.getEditor(filesrc);
            //the key cell precedes the active value cell
            Element ekey = htmldoc.getElement(Integer.toString(propedit.getActiveID() - 1));

            // The key element is looked up before the active ID is cleared, because the key's ID
            // comes from it; for value cell 5 the key is cell 4.
            propedit.setActiveID(-1);
            propedit.setValue(null);
            String newvalue = new StringBuffer(font).append(ae.getActionCommand()).append(endfont).toString();
            // The cell holding the input is replaced with the new value in the same font markup
            // used when a cell is restored.
            Element tbldata = formelement.getParentElement();
            try {
            	htmldoc.setInnerHTML(tbldata, newvalue);
            	
            	String key = htmldoc.getText(ekey.getStartOffset(), ekey.getEndOffset() - ekey.getStartOffset());
    	    	// The key text drops its trailing newline; the value is trimmed before both go to
    	    	// the PropertyEditor.
    	    	if (key.endsWith("\n")) 	key = key.substring(0, key.lastIndexOf("\n"));

            	String value = ae.getActionCommand().trim();
            	propedit.setProperty(key, value);
            } catch (BadLocationException ble) { ble.printStackTrace(); } catch (IOException ioex) { ioex.printStackTrace();}
		}
	}
	
	/**
	 * Receives parser events for each local page before it is shown; it prints the attributes of
	 * script tags and ignores comments, errors and end tags.
	 */
	public class BrowserParserCallback extends HTMLEditorKit.ParserCallback
	{
	    boolean script = false;
	    public void handleStartTag( HTML.Tag t, MutableAttributeSet a, int pos ) 
	    {
	        // The script flag is cleared at every start tag and set only for a script tag, so it
	        // reflects only the most recent start tag.
	        script = false;
	        if ( t.toString().equals( "script" ) )
	        {
	            script = true;
	   		    Enumeration<?> names = a.getAttributeNames();
			    while (names.hasMoreElements()) {
				    Object name = names.nextElement();
				    System.out.println(name + " " + a.getAttribute(name));
			    }
	            return;
	        }
	        if ( t.toString().equals( "applet" ) )
	        {
			    // Applet attributes are read one by one and nothing is done with them.
			    Enumeration<?> names = a.getAttributeNames();
			    while (names.hasMoreElements()) {
				    names.nextElement();
			    }
	            return;
	        }
	    }

	    public void handleComment( char[] data, int pos )
	    {
	        return;
	    }

	    public void handleEndTag(HTML.Tag t, int position) {
	    }

	    public void handleError ( String err, int position )
	    {
	    	return;
	    }
	}

}
