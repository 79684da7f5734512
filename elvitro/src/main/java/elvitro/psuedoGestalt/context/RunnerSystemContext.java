package elvitro.psuedoGestalt.context;

/**
 * A context that loads every class through the system class loader.
 */

public class RunnerSystemContext extends RunnerContext {

	/**
	 * Debug and verbose output come from the system properties "<name>.debug" and
	 * "<name>.verbose", which must equal "true" exactly.
	 */
	public RunnerSystemContext(String name) {
		super(name);

	}

	/**
	 * load the class given the name
	 * 
	 * @param className
	 *            name of class
	 * @param resolveIt
	 *            whether to resolve the class
	 * @return Class
	 */

	public synchronized Class loadClass(String className, boolean resolveIt)
			throws ClassNotFoundException {

		Class result = null;

		if ((debug) || (verbose)) {
			System.out.println("        >>>>>> Context " + contextName
					+ "  - Load class : " + className);
		}

		result = super.findSystemClass(ContextUtils.pkg(className));

		if ((debug) || (verbose)) {
			System.out
					.println("        >>>>>> returning system class (in CLASSPATH).");
		}

		return result;
	}

}
