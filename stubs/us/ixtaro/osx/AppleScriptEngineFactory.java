/*
 * Stand-in for the "AppleScript" script engine of Mac OS X. It runs no AppleScript: the one script
 * the console gives it, Scripts/mps.as, asks System Events for the process table, and it answers
 * with this machine's, read from /proc: {unix id, name, creator (the owner here), path, bundle id
 * (empty here)} for each process.
 */
package us.ixtaro.osx;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.SimpleBindings;

import org.velreto.monitor.CocoaMonitor;
import org.velreto.monitor.SysctlInfo;

public class AppleScriptEngineFactory implements ScriptEngineFactory {

	public String getEngineName() {
		return "AppleScript stand-in";
	}

	public String getEngineVersion() {
		return "1.0";
	}

	public List<String> getExtensions() {
		return Arrays.asList("as");
	}

	public List<String> getMimeTypes() {
		return Arrays.asList();
	}

	public List<String> getNames() {
		return Arrays.asList("AppleScript");
	}

	public String getLanguageName() {
		return "AppleScript";
	}

	public String getLanguageVersion() {
		return "none";
	}

	public Object getParameter(String key) {
		return null;
	}

	public String getMethodCallSyntax(String obj, String m, String... args) {
		return null;
	}

	public String getOutputStatement(String toDisplay) {
		return null;
	}

	public String getProgram(String... statements) {
		return null;
	}

	public ScriptEngine getScriptEngine() {
		return new AbstractScriptEngine() {
			public Object eval(String script, ScriptContext context) {
				ArrayList<ArrayList<Object>> procs = new ArrayList<ArrayList<Object>>();
				for (SysctlInfo info : CocoaMonitor.getProcessList()) {
					Path proc = Paths.get("/proc", Integer.toString(info.getProcessID()));
					String owner = "";
					try {
						owner = Files.getOwner(proc).getName();
					} catch (IOException ioex) {
						// ended meanwhile
					}
					procs.add(new ArrayList<Object>(Arrays.asList(Integer.valueOf(info.getProcessID()),
							info.getCommand(), owner, info.getPath() == null ? "" : info.getPath(), "")));
				}
				return procs;
			}

			public Object eval(Reader reader, ScriptContext context) {
				return eval("", context);
			}

			public Bindings createBindings() {
				return new SimpleBindings();
			}

			public ScriptEngineFactory getFactory() {
				return AppleScriptEngineFactory.this;
			}
		};
	}
}
