package elvitro.psuedoGestalt;

import java.lang.StackWalker.StackFrame;
import java.util.List;
import java.util.stream.Collectors;

import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.psuedoGestalt.Runner;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.context.PropertyParser;
import elvitro.psuedoGestalt.context.RunnerContext;

/**
 * Class services for the console and the loader contexts: finding the context for a class,
 * loading from a context, reading the call stack, building runners and reflective calls.
 */
public class GestaltClasses {
	private static final LoggerInterface logger = Logger.getInstance("root.org.utils");
	private static final StackWalker walker = StackWalker
			.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/**
	 * The context that names a source for the class through its properties, otherwise the
	 * current context.
	 */
	public static String sniff(String className) {
		String[] contexts = GestaltLoader.list();
		for (int i = 0; i < contexts.length; i++) {
			if (PropertyParser.parseProp(contexts[i], className) != null)
				return contexts[i];
		}
		return GestaltLoader.getCurrentContext();
	}

	public static RunnerContext getContext(String name) {
		return GestaltLoader.getInstance().getContext(name);
	}

	/**
	 * Loads the class through the named context; null when it has no such class.
	 */
	public static Class load(String context, String className) {
		try {
			return GestaltLoader.getInstance().loadClass(context, className);
		} catch (ClassNotFoundException cnfe) {
			if (logger.isDebugEnabled())
				logger.debug("GestaltClasses: load " + className + " from " + context, cnfe);
		}
		return null;
	}

	/**
	 * The class of the nearest caller on the stack above the innermost frame of className.
	 */
	public static Class classBefore(String className) {
		List<StackFrame> frames = walker.walk(s -> s.collect(Collectors.toList()));
		boolean seen = false;
		for (StackFrame frame : frames) {
			String name = frame.getDeclaringClass().getName();
			if (name.equals(className)) {
				seen = true;
			} else if (seen) {
				return frame.getDeclaringClass();
			}
		}
		return null;
	}

	/**
	 * The class named className from the innermost stack frame that runs its code, or null when
	 * none does.
	 */
	public static Class getLast(String className) {
		return walker.walk(s -> s.map(StackFrame::getDeclaringClass)
				.filter(c -> c.getName().equals(className)).findFirst().orElse(null));
	}

	public static void exit() {
		System.exit(0);
	}

	public static Thread getRunner(String className, String[] args) {
		return getRunner(className, args, 0, false);
	}

	/**
	 * A Runner for the class's static main on System.in and System.out, or null when the class
	 * cannot be loaded through the thread's context loader.
	 */
	public static Thread getRunner(String className, String[] args, int options, boolean bestMatch) {
		try {
			// The launcher's loader, when it set one, also holds jars beyond the class path.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class c = Class.forName(className, true, loader != null ? loader : GestaltClasses.class.getClassLoader());
			return new Runner(options, c, args, new GestaltInvoker(), System.in, System.out);
		} catch (ClassNotFoundException cnfe) {
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder("GestaltClasses: no class ").append(className).toString());
		} catch (LinkageError le) {
			logger.error(new StringBuilder("GestaltClasses: cannot load ").append(className)
					.toString(), le);
		}
		return null;
	}

	public static Object newInstance(String className, Object[] args) throws Exception {
		return GestaltReflection.newInstance(className, args);
	}

	/**
	 * Calls a static method; without bestMatch the argument classes must be the parameter types.
	 */
	public static Object invoke(String className, String method, Object[] args, boolean bestMatch)
			throws Exception {
		Class c = Class.forName(className);
		if (bestMatch)
			return GestaltReflection.invoke(c, method, args);
		return c.getMethod(method, types(args)).invoke(null, args);
	}

	/**
	 * Builds an instance from the constructor arguments and calls the method on it.
	 */
	public static Object invoke(String className, Object[] cnstargs, String method, Object[] args,
			boolean bestMatch) throws Exception {
		Class c = Class.forName(className);
		Object target;
		if (bestMatch) {
			target = GestaltReflection.newInstance(c, cnstargs);
			return GestaltReflection.invoke(target, method, args);
		}
		target = c.getConstructor(types(cnstargs)).newInstance(cnstargs);
		return c.getMethod(method, types(args)).invoke(target, args);
	}

	static Class[] types(Object[] args) {
		Class[] types = new Class[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i].getClass();
		return types;
	}
}
