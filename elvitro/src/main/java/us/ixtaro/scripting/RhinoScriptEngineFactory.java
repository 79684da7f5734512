/*
 * Describes the Rhino JavaScript engine to javax.script and creates RhinoScriptEngine instances.
 * Names, extension and MIME type are fixed lists. The language version is looked up in a table,
 * built once when the class loads, that maps the value of each VERSION field of Context to the
 * field's name. Each factory enters a Context when it is constructed and keeps it for
 * getLanguageVersion and getContext.
 */
package us.ixtaro.scripting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

import org.mozilla.javascript.Context;

public
class RhinoScriptEngineFactory
		implements
			ScriptEngineFactory {
			
	/**
	 * Context.enter binds this context to the thread that constructs the factory.
	 */
	Context cx = Context.enter();		
    static HashMap<Integer, String> versions = new HashMap<Integer, String>();

    static {
        // Scan named fields to resolve version constants to
        // version names
        Context vcx = Context.enter();
        try {
            Class<? extends Context> cxClass =
                Class.forName("org.mozilla.javascript.Context").
                    asSubclass(Context.class);
            Field fields[] = cxClass.getDeclaredFields();
            // Field.get ignores vcx for a static field. Any failure, such as a field that is not
            // an Integer, is swallowed and leaves the map as far as it had got.
            for (Field field: fields) {
                String name = field.getName();
                if (name.startsWith("VERSION"))
                    versions.put((Integer)field.get(vcx), name);
            }    
        } catch (Throwable e) {} finally {
            // Balances the enter above, so the class-loading thread keeps no context from this
            // scan.
            Context.exit();
        }
    }
			
	public static ScriptEngineFactory getFactory(){
		return new RhinoScriptEngineFactory();
	}
			
	public
	String getEngineName(){
		return "Rhino JavaScript Script Engine";
	}
	
	public
	String getEngineVersion() {
		return "1.0.0";
	}
	
	public
	ScriptEngine getScriptEngine(){
		return new RhinoScriptEngine();
	}
	
	public
	List<String> getExtensions(){
		ArrayList<String> extList = new ArrayList<String>();
		extList.add("js");
		return extList;
	}
	
    public
    String getLanguageName(){
		return "JavaScript";
	}
    public
    String getLanguageVersion(){
		// Null when the context's version is not one of the scanned constants.
		return versions.get(cx.getLanguageVersion());
	}
    public
    Object getParameter(String key){
		// NAME answers the whole list of names, and any unknown key gives null.
		if(ScriptEngine.ENGINE.equals(key)){
			return getEngineName();
		}else if(ScriptEngine.ENGINE_VERSION.equals(key)){
			return getEngineVersion();
		}else if(ScriptEngine.NAME.equals(key)){
			return getNames();
		}else if(ScriptEngine.LANGUAGE.equals(key)){
			return getLanguageName();
		} else if(ScriptEngine.LANGUAGE_VERSION.equals(key)){
			return getLanguageVersion();
		}
		return null;
	}
	
    public
    List<String> getNames(){
		ArrayList<String> extList = new ArrayList<String>();
		extList.add("javascript");
		extList.add("js");
		extList.add("mozrhino");
		return extList;
	}
    public
    String getOutputStatement(String toDisplay){
		// toDisplay is inserted as code without quotes, so x gives System.out.print(x).
		return new StringBuilder("System.out.print(")
						.append(toDisplay).append(")").toString();
	}
	
    public
    List<String> getMimeTypes(){
		ArrayList<String> extList = new ArrayList<String>();
		extList.add("application/javascript");
		return extList;
	}
	
    public
    String getProgram(String... statements){
		return "";
	}
    public
    String getMethodCallSyntax(String obj, String m, String... args){
		// For example, obj a, m f and args 1 and 2 give a.f(1, 2), while no args give a.f().
		String callSyntax = obj;
		callSyntax += "." + m +"(";
		for(int j = 0; j < args.length; j++){
			callSyntax += args[j];
			if(j < args.length-1)
				callSyntax += ", ";
		}
		callSyntax += ")";
		return callSyntax;
	}
	
	Context getContext(){
		return cx;
	}
}
