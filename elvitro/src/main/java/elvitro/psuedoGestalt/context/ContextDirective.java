package elvitro.psuedoGestalt.context;

import elvitro.psuedoGestalt.GestaltClasses;

/**
 * Used to direct  RunnerContext to a context.
 * RunnerContext can place a file for class location, or
 * more importantly it can place a string that represents
 * which other RunnerContext this <B>Context</b> should be chained
 * to.
 */
public class ContextDirective 
{

	/**
	 * Context Class Name for chaining.
	 */
	String forClassName;

	/**
	 * Context Class name for chaining or lookup for chaining.
	 */
	String contextClassName;

	/**
	 * Loader Name that's associated with the contextClassName -
	 * helps disambiguate to the specific Context in some cases.
	 */
	String contextClassLoader;

	/**
	 * Current Class in construction - loaded by RunnerContext, hence
	 * called before context exists, so provide hook for placing context.
	 */
	String currentClass;

	/**
	 * Source of where to get context directive.
	 */
	String source;
	/**
	 * Default location for finding class.
	 */
	String defaultSource; 

	/* Chooser used for a context.
	 */
	ContextChooser chooser; 


	boolean debug = false;
	boolean verbose = true;	

	/**
	 * Constructor for ContextDirective instance.
	 * @param forClass	ctor for class
	 * @param fromClass class used in chaining
	 * @param fromLoader class loader construct chaining used
	 * @param current the current class in construction
	 * @param source source of context directive
	 * @param defaultSource default source of context directive
	 */
	public ContextDirective(String forClass, 
			String fromClass, String fromLoader, 
			String current, String source, String defaultSource) 
	{
		if ( verbose ) {
			System.out.println("ContextDirective: for " + forClass + 
					" from " + fromClass + " loader " + fromLoader + 
					" current " + current + " source " + source + 
					" default source " + defaultSource );
		}
		this.forClassName = forClass; 
		this.contextClassName = fromClass; 
		this.contextClassLoader = fromLoader; 
		this.currentClass = current; 
		this.source = source; 
		this.defaultSource = defaultSource;
	}

	/**
	 * True when the class recorded just before RunnerContext has the name currentClass, or when
	 * the last class recorded as contextClassName was loaded by a RunnerContext named
	 * contextClassLoader (or no loader name was given).
	 */
	boolean applies() 
	{

		// code for special construction time processing.
		if (currentClass != null)
		{
			if (verbose) {
				System.out.println("ContextDirective: applies - " + forClassName);
			}
			Class c = GestaltClasses.classBefore("elvitro.psuedoGestalt.context.RunnerContext");
			// When the class just before RunnerContext is ClassLoader itself, step one further
			// back and check the class before ClassLoader instead.
			if (c != null && c.getName().equals("java.lang.ClassLoader")) {
				c = GestaltClasses.classBefore("java.lang.ClassLoader");
			}
			if (debug) 
			{
				System.out.println("ContextDirective: applies " +
						"checking with class " + c); 
			}
			if (c != null && c.getName().equals(currentClass))
			{
				return true;
			}
		}

		if (contextClassName != null) // check for loadClassUsing
		{
			Class c = GestaltClasses.getLast(contextClassName);
			if (c == null) return false; 
			// Without a loader name, finding the class is enough.
			if (contextClassLoader == null) return true;

			ClassLoader loader = c.getClassLoader();
			// A bootstrap-loaded class has a null loader and can never match a named loader.
			if (loader == null) return false;

			// If this ClassLoader is also a RunnerContext
			// and its name matches the contextClassLoader,
			// then it is the right ClassLoader.
			if (loader instanceof RunnerContext) 
			{

				// Only RunnerContext loaders carry a name; any other loader type falls through to
				// false.
				RunnerContext rc = (RunnerContext)loader;
				if (rc.getName().equals(contextClassLoader)) return true;

			}

		}

		// neither the construction time check nor the contextClassName check matched.
		return false;
	}


	String getForClass()
	{
		return forClassName;
	}

	String getSource()
	{
		return this.source;
	}
}
