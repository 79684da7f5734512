package elvitro.psuedoGestalt.context;

import java.util.StringTokenizer;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

public class PropertyParser {

	/**
	 * Logger for class loading.
	 */
	private static final LoggerInterface logger = 
	Logger.getInstance("root.org.utils.load");

	/**
	 * The lookup order is "*.name", then "contextName.name", then package prefixes. For context
	 * "ctx" and name "a.b.C", the prefixes checked are "ctx.a.", "ctx.a.b." and "ctx.a.b.C."; the
	 * longest one that is set wins.
	 */
	public static String parseProp(String contextName, String name) {

	if (logger != null)

	if (logger.isDebugEnabled()) {
		logger.debug("RunnerContext: " + "context " + contextName + " checking for load property for " + name);
	}

	// wildcard match for any context.
	String wildcard = System.getProperty("*." + name);
	if (wildcard != null) return wildcard;	

	//this is set for an exact match.
	String exact = System.getProperty(contextName + "." + name);
	if (exact != null) return exact;	

	String currname = null;
// check each package prefix; the longest one with a value wins.
	StringTokenizer t = new StringTokenizer(name, ".");
	int pkgnum = t.countTokens();
	String prop = null;

	for (int i = 0; i < pkgnum; i++) {

		String token = t.nextToken();

		if (currname == null) 
			currname = token + "." ;
		else
			currname = currname + token + ".";


		String curr = System.getProperty(contextName + "." + currname);
		if (curr != null) prop = curr;					

	}

	// Null when no prefix property is set.
	return prop;
	}
}
