/*
 * Runs a target class's public static main(String[]) by reflection on its own thread, with its own
 * input and output streams. The constructor picks async mode, makes a styling instance when the
 * target implements StyledInterface, and takes a unique id under a class-wide lock. Callers may
 * swap streams, arguments and flags through the setters before start(). After main returns, run
 * flushes output, closes piped or redirected streams, wakes the invoker unless async, and then
 * marks the runner complete.
 */
package org.velreto.psuedoGestalt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.text.DefaultStyledDocument;

import org.velreto.common.Configuration;
import org.velreto.widgets.impl.StyledInterface;

import elvitro.logging.Logger;
import elvitro.psuedoGestalt.GestaltInvoker;
import elvitro.psuedoGestalt.RunnerInterface;

public class Runner extends Thread
				 	implements Runnable, StyledInterface {

	/**
	 * Option bit: when options has it set (for example 0x03), async is forced on whatever the
	 * target declares.
	 */
	public static final int ASYNC = 0x01;

	/**
	 * Counter shared by all runners; it is only incremented inside the Runner.class lock in the
	 * constructor, so the first runner gets id 1.
	 */
	static int runners = 0;

	private int rid = 0;

	Class<?> parameters[];
	Class<?> currClass;

	InputStream in;
	PrintStream out;
	PrintStream err;

	/**
	 * When false, both run and shutdown call wakeUp on the invoker.
	 */
	boolean async = false;
	boolean macsbug = false;
	boolean complete = false;
	boolean piped_in = false;
	boolean piped_out = false;
	boolean redirect_in = false;
	boolean redirect_out = false;
	boolean commandServer = false;
	boolean done = false;

	/**
	 * Kept as Object but cast to GestaltInvoker on wake-up, so a non-async runner needs that type
	 * here.
	 */
	Object invoker;
	/**
	 * Return value of the last reflective call; a void main leaves it null.
	 */
	Object retVal;

	String mainArgs[];
	String name;

	Class<RunnerInterface> classopts = RunnerInterface.class;

	/**
	 * Instance of the target class, made only when the target directly implements StyledInterface;
	 * style and getStyleName delegate to it.
	 */
	StyledInterface styled = null;

	@SuppressWarnings("null")
	public Runner(int options, Class<?> target, String args[],
					Object invoker, InputStream in, PrintStream out) {

		// Without the option bit, async comes from the target's own isAsync, or is false when the
		// target's superclass is not RunnerInterface.
		if ((options & ASYNC) != 0)
			this.async = true;
		else
			this.async = isInterfaceAsync(target);

		this.currClass = target;
			// getInterfaces reports only interfaces the target declares itself, not those
			// inherited from superclasses.
			Class ifaces[] = currClass.getInterfaces();
			if (ifaces != null && ifaces.length > 0)
				for (int i = 0; i < ifaces.length; i++) {
					if (ifaces[i].getName().
							equals("org.velreto.widgets.impl.StyledInterface")) {
						try {
							// Needs a no-arg constructor; on failure styled stays null and style
							// returns false.
							styled = (StyledInterface) currClass.newInstance();
						}
						catch (Throwable tossed) {
							tossed.printStackTrace();
						}
						// The loop stops early only when the command interface was matched at an
						// earlier index; otherwise it keeps scanning so a later match still sets
						// commandServer.
						if (commandServer)
							break;
					}
					if (ifaces[i].getName().
							equals("org.velreto.psuedoGestalt.CommandInteface"))
						commandServer = true;
				}

		this.mainArgs = args;

		this.invoker = invoker;

		this.in = in;

		this.out = out;

		// The lock keeps ids unique when runners are built on several threads; the third runner
		// for pkg.Foo is named "Runner - [3] pkg.Foo".
		synchronized(Runner.class) {
			rid = ++runners;
			name = new StringBuilder("Runner - [").append(rid).append("] ").
							  append(target.getName()).toString();
		}

		// Writes the trace to a file named runner_uncaught in the working directory, and also to
		// standard error.
		setUncaughtExceptionHandler(new UncaughtExceptionHandler(){
			public void uncaughtException(Thread t, Throwable e) {
				try {
					e.printStackTrace(new PrintStream(new FileOutputStream("runner_uncaught")));
				}
				catch (IOException ioex) {
					e.printStackTrace();
				}
					e.printStackTrace();
			}
		});

		setName(name);
	}

	public boolean isComplete() {
		return complete;
	}

	public int getRunnerID() {
		return rid;
	}

	public void setRedirectIn(boolean redirect) {
		redirect_in = redirect;
	}

	public boolean isRedirectIn() {
		return redirect_in;
	}

	public void setRedirectOut(boolean redirect) {
		redirect_out = redirect;
	}

	public boolean isRedirectOut() {
		return redirect_out;
	}

	public void setPipedIn(boolean piped) {
		piped_in = piped;
	}

	public boolean isPipedIn() {
		return piped_in;
	}

	public void setPipedOut(boolean piped) {
		piped_out = piped;
	}

	public boolean isPipedOut() {
		return piped_out;
	}

	public String getStyleName() {
		if (styled != null)
			return styled.getStyleName();
		return null;
	}

	public boolean style(String text, DefaultStyledDocument doc, int offset) {
		if (styled != null && styled.equals(this))
				throw new IllegalStateException("Runner recursive???");
		if (styled != null)
			return styled.style(text, doc, offset);
		return false;
	}

	public boolean isRunnerIn() {
		return piped_in || redirect_in;
	}

	/**
	 * Also true when out is neither System.out nor the configured system output, that is when
	 * setOut replaced it.
	 */
	public boolean isRunnerOut() {
		return piped_out || redirect_out
					|| !(out.equals(System.out)
					|| out.equals(Configuration.getSysOut()));
	}

	public boolean isCommandServer() {
		return commandServer;
	}

	@Override
	public void run() {

		try {
			// Failures in main are printed rather than thrown, so the cleanup below still runs.
			runMain(currClass, mainArgs);
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}

		// Output is always flushed, but closed only when piped or redirected, so the console
		// stream stays open.
		if (!(piped_out || redirect_out)) {
			out.flush();
		}
		else {
			out.flush();
			out.close();
		}

				// Only the runner's own piped or redirected input is closed; the program's input
				// stays open for later runners and the console.
				try {
					if (isRunnerIn())
						in.close();
				}
				catch (IOException ioex) {
					ioex.printStackTrace();
				}

			if (!async)
				((GestaltInvoker) invoker).wakeUp();

		// Set last, so isComplete returning true means the streams and the wake-up are already
		// handled.
		complete = true;
	}

	public void setOut(PrintStream out) {
		this.out = out;
	}

	public void setErr(PrintStream err) {
		this.err = err;
	}

	public void setIn(InputStream in) {
		this.in = in;
	}

	public void setInvoker(GestaltInvoker invoker) {
		this.invoker = invoker;
	}

	public void setArgs(String[] args) {
		this.mainArgs = args;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public boolean isInterfaceAsync() {
		return isInterfaceAsync(currClass);
	}

	public boolean isInterfaceAsync(Class<?> c) {
		if (c.getSuperclass().equals(classopts)) {
			try {
				return ((Boolean)
						GestaltReflection.invoke(c,
								"isAsync", new Object[0])).booleanValue();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public PrintStream getOut() {
		return out;
	}

	public PrintStream getErr() {
		return err;
	}

	public InputStream getIn() {
		return in;
	}

	public boolean getAsync() {
		return async;
	}

	public String getTarget() {
		return currClass.getName();
	}

	public String[] getArgs() {
		return mainArgs;
	}

	public int getPid() {
		return rid;
	}

	public void invoke(Method m, Object target, Object[] args) {

			try {
				// retVal keeps its old value when the call throws.
				retVal = m.invoke(target, args);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {

				Throwable targetX = e.getTargetException();

				// ThreadDeath, as raised by shutdown's stop(), is logged as a normal exit instead
				// of a stack trace.
				if (targetX instanceof ThreadDeath)
					Logger.getInstance("root.org.utils.exec")
						.info(new StringBuilder("Runner: ")
							.append(name).append(" >>> Exited").toString());
				else
					targetX.printStackTrace();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
	}

	public void runMain(Class<?> c, String args[]) {
		// The parameter types {String[].class} select main(String[]); args must be non-null
		// because its class picks the signature.
		Class cargs[] = { args.getClass() };
		Object iargs[] = { args };
		runStatic(c, "main", cargs, iargs);
	}

	public void runStatic(Class<?> c, String method, Class<?> passargs[], Object invargs[]) {
		Method m;
		try {
			// getMethod finds only public methods, and the null target passed to invoke suits a
			// static method.
			m = c.getMethod(method, passargs);
			invoke(m, null, invargs);
		} catch (NoSuchMethodException nsme) {

			// A missing method is only logged; run still does its stream cleanup afterwards.
			Logger.getInstance("root.org.utils.exec")
			.error(new StringBuilder("No such method for class ")
						.append(c.getName())
						.append(" method ").append(method).toString());
		}
	}

	public void shutdown() {
		// stop() raises ThreadDeath inside the running main, which invoke logs as Exited.
		stop();
		if (!async)
			((GestaltInvoker) invoker).wakeUp();
		Logger.getInstance("root.org.utils.exec")
				.info(new StringBuilder("Runner: ")
									.append(name)
									.append(" stopped").toString());
	}

	@Override
	protected void finalize() {
	}

	public String toString() {
		return new StringBuilder("Runner: ").append(name)
							.append(" class is ").append(currClass)
							.append(" async is ").append(async)
							.append(" InputStream ").append(in)
							.append(" PrintStream ").append(out).toString();
	}

}
