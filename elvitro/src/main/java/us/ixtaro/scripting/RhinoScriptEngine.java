/*
 * Runs JavaScript for the javax.script API. Each eval enters a Rhino context, copies the
 * engine-scope bindings into the shared scope, evaluates the reader and converts the result. A
 * Rhino error becomes a ScriptException that carries the source name and line. A read failure is
 * wrapped as the cause.
 */
package us.ixtaro.scripting;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * JavaScript through Rhino. The engine keeps one top-level scope, so functions a script defines
 * stay for later evaluations; the engine bindings are set in it before each. Java objects come
 * back wrapped, as Rhino hands them.
 */
public class RhinoScriptEngine extends AbstractScriptEngine {
	/**
	 * This scope is built once in the constructor and reused. Each eval therefore sees properties
	 * left by earlier ones, including bindings that have since been dropped from the context.
	 */
	private ScriptableObject scope;

	public RhinoScriptEngine() {
		// Every Context.enter is paired with a Context.exit in finally, so the context never stays
		// attached to the thread after the call.
		Context cx = Context.enter();
		try {
			scope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	public Object eval(String script, ScriptContext context) throws ScriptException {
		return eval(new StringReader(script), context);
	}

	public Object eval(Reader reader, ScriptContext context) throws ScriptException {
		Context cx = Context.enter();
		try {
			bind(context);
			// The "<eval>" name and the starting line of 1 are what a ScriptException reports for
			// errors found in the script text.
			return result(cx.evaluateReader(scope, reader, "<eval>", 1, null));
		} catch (RhinoException rex) {
			throw new ScriptException(rex.getMessage(), rex.sourceName(), rex.lineNumber());
		} catch (IOException ioex) {
			throw new ScriptException(ioex);
		} finally {
			Context.exit();
		}
	}

	private void bind(ScriptContext context) {
		Bindings bindings = context.getBindings(ScriptContext.ENGINE_SCOPE);
		if (bindings == null)
			return;
		// Each binding is converted with javaToJS and written into the scope, overwriting any
		// property of the same name.
		for (Map.Entry<String, Object> entry : bindings.entrySet())
			ScriptableObject.putProperty(scope, entry.getKey(), Context.javaToJS(entry.getValue(), scope));
	}

	/**
	 * Undefined becomes null and any CharSequence becomes a Java String. For example, "'a'+'b'"
	 * yields "ab", while other values, such as numbers, pass through unchanged.
	 */
	private static Object result(Object value) {
		if (value instanceof Undefined)
			return null;
		if (value instanceof CharSequence)
			return value.toString();
		return value;
	}

	public Bindings createBindings() {
		return new SimpleBindings();
	}

	public ScriptEngineFactory getFactory() {
		// Creates a new factory object on every call.
		return new RhinoScriptEngineFactory();
	}
}
