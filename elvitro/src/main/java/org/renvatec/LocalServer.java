package org.renvatec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.velreto.CommandParser;
import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.Runner;

import steevcoco.util.FIFO;

import elvitro.psuedoGestalt.GestaltClasses;
import elvitro.psuedoGestalt.GestaltEnv;
import elvitro.psuedoGestalt.GestaltInvoker;

/**
 * Runs commands and reflective invocations on a
 * background thread inside the client.
 */
public class LocalServer extends Thread {
	/**
	 * One counter feeds both fire and hookup, and each call takes the next number.
	 */
	private static int served = 0;
	private static LocalServer instance;
	private final static CommandParser parser = new CommandParser();
	private boolean done = false;
	private boolean active = false;
	private FIFO stack = new FIFO();
	private static final GestaltInvoker invoker = new GestaltInvoker();
	
	/**
	 * The constructor starts the worker thread, so main and getInstance create and run the server
	 * in one step.
	 */
	private LocalServer() {
		this.setName("[Local Server]");
		initProperties();
		parser.setDefaultAsync(Runner.ASYNC);
		start();
	}
	
	public static void main(String[] args) {
		instance = new LocalServer();
	}
	
	void initProperties() {
		// System properties act as defaults, so keys loaded below override them without dropping
		// the rest.
		Properties props = new Properties(System.getProperties());
		props.put("alias.parse", "none");
		props.put("set.parse", "none");
		try {
			URLClassLoader ucl = new URLClassLoader(new URL[0]);
			// The loader has no URLs of its own, so command.properties is found only through its
			// parent loader.
			BufferedInputStream bis = new BufferedInputStream(ucl.getResourceAsStream("command.properties"));
			props.load(bis);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		String osname = System.getProperty("os.name");
		// Only an exact "Mac OS X" sets APP. The "Mac OS" check below is a separate exact match.
		if (osname.equals("Mac OS X")) {
			props.put("APP", ".app");
		}
		System.setProperties(props);
		if (osname.equals("Mac OS")) {
			// USERROOT is the first component of user.dir. With separator "/", "/Users/me/work"
			// gives "/Users"; a single-component path is kept whole.
			String userroot = System.getProperty("user.dir").substring(1);
			int seppos = userroot.indexOf(File.separator);
			if (seppos == -1) {
				userroot = File.separator + userroot;
			} else {
				userroot = File.separator + userroot.substring(0, seppos);
			}
			GestaltEnv.addSysProp("USERROOT", userroot);
		}
	}
	
	public static LocalServer getInstance() {
		if (instance == null) {
			instance = new LocalServer();
		}
		return instance;
	}
	
	/**
	 * shutdown the local server
	 */
	public synchronized void complete() {
		done = true;
		notifyAll();
	}
	
	/**
	 * @param evt - user generated event with args and data
	 * @return Object - pid assigned to the event
	 */
	public Object fire(LocalEvent evt) {
		// The event is queued before the worker is woken, so the worker finds it on its next pass.
		Integer pid = new Integer(++served);
		// listed among the local processes until run has handled it
		LocalProcess process = new LocalProcess(pid);
		stack.push(new LocalParm(pid, evt));
		// Notify only when the worker is idle; while active it keeps draining the queue.
		if (!active) {
			synchronized (this) {
				this.notify();
			}
		}
		// A call from a Runner thread blocks here until the worker has handled the event.
		if (Thread.currentThread() instanceof Runner) {
			try {
				process.waitFor();
			} catch (InterruptedException iex) {
				iex.printStackTrace();
			}
		}
		return pid;
	}

	/**
	 * @param lp - internal processing parm, event mapped to pid
	 * @return Object - result of event
	 */
	public Object run(LocalParm lp) {
		int index = 0;
		int count = 0;
		LocalEvent evt = lp.getEvent();
		try {
			Object parm = evt.getParm();
			// A String is a request: "stop" ends the loop, "ping" returns 0, and anything else is
			// run as a command line.
			if (parm instanceof String) {
				String request = (String)parm;
				if (request.equals("stop")) {
					System.out.println("LocalServer: stopping...");
					complete();
					return Integer.valueOf(0);
				}
				try {
					if (request.equals("ping")) {
						return Integer.valueOf(0);
					}
					return Integer.valueOf(command(request, evt.getSync(),
								evt.getOutputStream(), evt.getErrorStream()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return Integer.valueOf(0);
			} else if (parm instanceof Vector) {
				boolean isStatic = false;
				boolean bestMatch = false;
				Vector<?> parmlist = (Vector<?>)parm;
				String invokeopt = (String)parmlist.elementAt(index);
				if (invokeopt.equals("invoke(best)")) {
					bestMatch = true;
				}
				count = parmlist.size();
				index++;
				String classname = (String)parmlist.elementAt(index);
				index++;
				int cnstcnt = (Integer)parmlist.elementAt(index);
				Object[] cnstargs = new Object[cnstcnt];
				if (cnstcnt > 0) {
					for (int i = 0; i < cnstcnt; i++) {
						index++;
						cnstargs[i] = parmlist.elementAt(index);
						if (cnstargs[i] instanceof String) {
							// A "NULL" constructor argument marks a static call, so no instance is
							// built.
							if (cnstargs[i].equals("NULL")) {
								isStatic = true;
							}
						}
					}
				}
				index++;
				String method = parmlist.elementAt(index).toString();
				index++;
				Object []parms = new Object[count-index];
				int i;
				for (i = 0; i < parms.length; i++) {
					parms[i] = parmlist.elementAt(index+i);
					if (parms[i] instanceof String) {
						if (((String)parms[i]).startsWith("[")) {
							int curridx = i+index;
							curridx++;
							int arraylen = (Integer)parmlist.elementAt(curridx);
							String cname = ((String)parms[i]).substring(1);
							Class<?> c = Class.forName(cname);
							Object oarray = Array.newInstance(c, arraylen);
							curridx++;
							for (int aitem = 0; aitem < arraylen; aitem++) {
								Object parmobj = parmlist.elementAt(curridx+aitem);
								Array.set(oarray, aitem, parmobj);
							}
							parms[i] = oarray;
							Object newparms[] = new Object[parms.length-arraylen-1];
							System.arraycopy(parms, 0, newparms, 0, i+1);
							parms = newparms;
							// the arguments after the array are read past its length and items
							index += arraylen+1;
						}
					}
				}
				if (isStatic) {
					// A static main gets parms[0] as its String[] and runs through hookup like a
					// parsed command.
					if (method.equals("main")) {
						Runner r = (Runner)GestaltClasses.
							getRunner(classname, (String[])parms[0], Runner.ASYNC, bestMatch);
						if (r != null) {
							try {
								return Integer.valueOf(hookup(new Runner[]{r}, evt.getSync(),
												evt.getOutputStream(), evt.getErrorStream()));
							} catch (Throwable t) {
								t.printStackTrace();
								t.printStackTrace(Configuration.getSysOut());
							}
						}
					} else {
						GestaltClasses.invoke(classname, method, parms, bestMatch);
					}
				} else {
					GestaltClasses.invoke(classname, cnstargs, method, parms, bestMatch);
				}
				// Every path returns 0; failures are only printed.
				return Integer.valueOf(0);
			} else {
				System.out.println("Unknown request " + parm);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return Integer.valueOf(0);
	}
	
	/**
	 * Start a command.
	 * 
	 * @param cmd - command text entered by user
	 * @param sync - true for sync, false for async
	 * @param os - output stream
	 * @param err - error stream, falls back to os when null
	 * @return int - running process number
	 */
	public int command(String cmd, boolean sync, OutputStream os, OutputStream err) {
		// Variables are expanded first, then the line is split on spaces. Quotes do not group
		// words.
		StringTokenizer cmdtokens = new StringTokenizer(
								CommandParser.varparse(cmd, new Hashtable<String, String>(),
										null), " ");
		int num_cmd = cmdtokens.countTokens();
		String args[] = new String[num_cmd];
		for (int i = 0; i < num_cmd; i++) {
			args[i] = cmdtokens.nextToken();
		}
		Runner[] runs = parser.parse(args);
		// A parse failure or any null runner abandons the whole line with 0, and nothing is run.
		if (runs == null) return 0;
		for (int i = 0; i < runs.length; i++) {
			if (runs[i] == null) return 0;
		}
		return hookup(runs, sync, os, err);
	}
	
	private int hookup(Runner[] runs, boolean sync, OutputStream os, OutputStream err) {
		int pid = ++served;
		for (int i = 0; i < runs.length; i++) {
			// A non-PrintStream err is wrapped in a PrintStream. When err is null, os is used and
			// must already be a PrintStream or the cast fails.
			if (err != null) {
				if (!(err instanceof PrintStream)) {
					err = new PrintStream(err);
				}
				runs[i].setErr((PrintStream)err);
			} else {
				runs[i].setErr((PrintStream)os);
			}
			// sync true means the runner is not async. Every command of a pipe but the last runs
			// unwaited, so each reads while the one before it writes.
			runs[i].setAsync(!sync || i < runs.length-1);
			mainByName(runs[i]);
		}
		return pid;
	}
	/**
	 * Attach the shared invoker to the runner and execute it.
	 * 
	 * @param runner
	 */
	public void mainByName(Runner runner) {
		runner.setInvoker(invoker);
		try {
			invoker.exec(runner, runner.getAsync());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * wait for events and process
	 */
	public void run() {
		// Drains the queue fully, then sleeps until fire or complete notifies. done is checked
		// after each drain.
		while (!done) {
			active = true;
			while (stack.getSize() > 0) {
				LocalParm parm = (LocalParm)stack.pop();
				run(parm);
				LocalProcess.get(parm.pid).complete(0);
			}
			active = false;
			// A "stop" just handled has set done; waiting then would never end.
			if (!done)
				block();
		}
	}
	
	private void block() {
		synchronized (this) {
			try {
				// An event queued since the drain, its notify skipped, is not waited for.
				if (stack.getSize() == 0)
					wait();
			} catch (InterruptedException e) {}
		}
	}
	
	private class LocalParm {
		Integer pid;
		LocalEvent evt;
		
		LocalParm(Integer pid, LocalEvent evt) {
			this.pid = pid;
			this.evt = evt;
		}
		
		LocalEvent getEvent() {return evt;}
	}
}
