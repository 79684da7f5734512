/*
 * Keeps one lazily created driver that owns the open command consoles and the command servers they
 * reach, and builds each console's Windows menu. main runs on the Swing event thread, initialises
 * the driver once, registers the local server under its name and makes the console that server
 * activates the current one. newConsole builds a console class by reflection and records it with
 * its title. addWindows then fills the new console's Windows menu with the other consoles, and
 * addWindow adds its title to theirs. init must run before any console is made, because it creates
 * the static console table.
 */
package org.velreto;

import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.GUIProvider;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.MenuItemInterface;
import org.velreto.widgets.SwingMenuItem;
import org.renvatec.LocalSend;

import elvitro.psuedoGestalt.GestaltEnv;

public class CommandLine extends GUIProvider {
	/**
	 * Single shared instance; getInstance, getConsole, getServer and main create and init it only
	 * while it is null.
	 */
	private static CommandLine driver = null;

	public static final String SWING_CONSOLE = "SWING_CONSOLE";
	public static final String AWT_CONSOLE = "AWT_CONSOLE";

	static ConsoleInterface current;
	/**
	 * Maps each open console to its title; static, and replaced with an empty table by every call
	 * to init.
	 */
	static Hashtable<ConsoleInterface, String> consoles;

	Hashtable<String, CommandServer> servers = new Hashtable<String, CommandServer>();

	static Logger logger = Logger.getLogger("root.org.cmd");
	/**
	 * Set once the verbose flag is chosen in code, so that init no longer reads the cmdlog.verbose
	 * property over it.
	 */
	static boolean verboseSet = false;
	static boolean logVerbose = false;
	
	boolean logmonitor = false;

	/**
	 * Counter for console titles; each newConsole takes the current value and advances it, so
	 * titles made here differ by number.
	 */
	static int consolecnt = 0;
	boolean debug = false;

	TailLogger console_logger = null;
	TailLogger system_logger = null;

	public static void main(final String[] args) {
		// The console window is built and shown on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						main(args);
					}
				});
			} catch (Throwable tossed) {
				tossed.printStackTrace();
			}
			return;
		}
		try {
			// Once the driver exists, a later call to main does nothing more, so the local server
			// is registered and activated only once.
			if (driver == null) {
				driver = new CommandLine();
				driver.init();
				CommandServer server = LocalSend.getInstance();
				driver.servers.put(server.getServerName(), server);
				current = server.activate();

				if (System.getProperty("os.name").equals("Mac OS X")) {
					GestaltReflection.invoke("us.ixtaro.osx.OSXApplication",
							"setReady", new Class[] { boolean.class },
							new Object[] { Boolean.valueOf(true) });
				}
			}
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
			}
		}

	public static CommandLine getInstance() {
		if (driver == null) {
			driver = new CommandLine();
			driver.init();
		}
		return driver;
	}

	public ConsoleInterface newConsole(String cname, String server) {
		return newConsole(cname, server, false);
	}

	public ConsoleInterface newConsole(final String cname, final String server,
			final boolean loginreqd) {
		// A console is built on the event thread, whichever thread asks for it.
		if (!SwingUtilities.isEventDispatchThread()) {
			// The one-element array carries the console out of the Runnable; it stays null, and
			// null is returned, when construction fails on the event thread.
			final ConsoleInterface[] made = new ConsoleInterface[1];
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						made[0] = newConsole(cname, server, loginreqd);
					}
				});
			} catch (Throwable tossed) {
				tossed.printStackTrace();
			}
			return made[0];
		}
		ConsoleInterface console = null;
		try {
			// With consolecnt 3 and server "local" the title is "CommandConsole - Untitled 3
			// [local]" and the counter becomes 4.
			String title = new StringBuffer("CommandConsole - Untitled ")
					.append(consolecnt++).append(" [").append(server).append(
							"]").toString();
			// The class named cname must have a (String, String, boolean) constructor; it receives
			// the title, the server name and the login flag.
			console = (ConsoleInterface) GestaltReflection.newInstance(cname,
					new Object[] { title, server, new Boolean(loginreqd) },
					new Class[] { String.class, String.class, boolean.class },
					true);
			// The console is recorded before its menus are built, so addWindows sees a non-empty
			// table and addWindow reaches the new console as well as the old ones.
			consoles.put(console, title);
			addWindows(console);
			addWindow(null, console);
		}
		catch (InvocationTargetException ite) {
			ite.getTargetException().printStackTrace();
		}
		catch (Throwable tossed) {
			tossed.printStackTrace(Configuration.getSysOut());
			tossed.printStackTrace();
		}

		return console;
	}

	public void addWindows(ConsoleInterface console) {
		MenuItemInterface text;
		MenuItemInterface display;
		MenuInterface ourWindows;

		display = new SwingMenuItem("Display");
		text = new SwingMenuItem("Text");

		if (consoles.size() == 0) {
			logger.log(Level.FINE, "CommandLine: addWindows returning on none");
			return;
		}

		Enumeration<ConsoleInterface> keys = consoles.keys();
		logger.log(Level.FINE, new StringBuilder(
				"CommandLine: addWindows in consoles size(").append(
				consoles.size()).append(")").toString());
		MenuBarInterface ours = console.getMenuBarInterface();
		// Menu 5 of the bar is the Windows menu; it is cleared and rebuilt on each call.
		ourWindows = ours.getMenuInterface(5);
		ourWindows.removeAll();

		MenuItemInterface back = new SwingMenuItem("Back");
		back.addActionListener((ActionListener) console);
		ourWindows.add(back);
		ourWindows.add(display);
		display.addActionListener((ActionListener) console);
		text.addActionListener((ActionListener) console);

		// With Back at 0 and Display at 1, the separator goes between them.
		ourWindows.insertSeparator(1);

		while (keys.hasMoreElements()) {
			ConsoleInterface thisConsole = keys
					.nextElement();
			// Consoles are matched by title, not identity, so neither the console itself nor any
			// console sharing its title gets an entry; every entry reports to the console whose
			// menu holds it.
			if (thisConsole.getTitle().equals(console.getTitle()))
				continue;
			MenuItemInterface mi = thisConsole.newMenuItem(thisConsole
					.getTitle());
			mi.addActionListener((ActionListener) console);
			ourWindows.add(mi);
		}
	}

	public void addWindow(String oldTitle, ConsoleInterface console) {
		String title = console.getTitle();

		Enumeration<ConsoleInterface> keys = consoles.keys();
		logger.log(Level.FINE, new StringBuilder(
				"javacWrapDriver: addWindow in wrappers size(").append(
				consoles.size()).append(")").toString());
		while (keys.hasMoreElements()) {
			ConsoleInterface thisConsole = keys
					.nextElement();
			// This local menu bar hides the static current console for the rest of the loop.
			MenuBarInterface current = thisConsole.getMenuBarInterface();
			MenuInterface windows = current.getMenuInterface(5);

			// On a rename, the first item labelled with the old title is removed from each
			// console's Windows menu before the new title is added.
			if (oldTitle != null) {
				int cnt = windows.getItemCount();
				for (int i = 0; i < cnt; i++) {
					MenuItemInterface mi = windows.getItemInterface(i);
					if (mi != null && mi.getLabel().equals(oldTitle)) {
						windows.remove(i);
						break;
					}
				}
				windows.removeItemInterface(thisConsole.newMenuItem(oldTitle));
			}

			// Each console other than the named one gets an entry for it; a null oldTitle, as
			// newConsole passes, only adds.
			if (!thisConsole.getTitle().equals(title)) {
				MenuItemInterface mi = thisConsole.newMenuItem(title);
				mi.addActionListener((ActionListener) thisConsole);
				windows.add(mi);
			}
		}
	}

	public void init() {

		GestaltEnv.saveSysStreams();
		consoles = new Hashtable<ConsoleInterface, String>();

		String logopt;

		if (System.getProperty("os.name").equals("Mac OS X")) {
			try {
				GestaltReflection.invoke("us.ixtaro.osx.OSXApplication",
						"getApplication", new Object[0]);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// cmdlog.system names the verbose GC log that the system logger follows.
		logopt = System.getProperty("cmdlog.system");
		// The tail logger is started at most once per driver, even if init is called again.
		if (logopt != null && system_logger == null) {
			system_logger = new TailLogger(logopt);
			system_logger.addFilter(new VerboseGCTailLogFilter());
			system_logger.start();
		}

		// An explicit setLogVerbose or getConsole(boolean) before init takes precedence over
		// cmdlog.verbose; the property is parsed as a boolean, so any value other than true,
		// ignoring case, means false.
		if (!verboseSet) {
			logopt = System.getProperty("cmdlog.verbose");

			if (logopt != null) {
				logVerbose = Boolean.parseBoolean(logopt);
			}
		}
	}

	public CommandLine() {
	}

	public static ConsoleInterface getConsole(int constype) {
		return current;
	}

	public static CommandServer getServer(String server) {
		if (driver == null)
			getInstance();

		// The name "test" is refused with an exception; any other name returns its registered
		// server, or null when none is registered.
		if (server.equals("test"))
			throw new IllegalStateException("trying for test server");

		// A console opened on RMI://<host> reaches the RMI command server.
		if (server.startsWith("RMI://"))
			driver.servers.put(server, RMISend.getInstance());

		return driver.servers.get(server);
	}

	public static void callback(String[] args) {
		CommandLine.getConsole().callback(args);
	}

	/**
	 * Within this class only main assigns the current console, so this returns null until main has
	 * run.
	 */
	public static ConsoleInterface getConsole() {
		if (driver == null) {
			driver = new CommandLine();
			System.out.println("CommandLine: driver is " + driver);
			driver.init();
		}
		return current;
	}

	/**
	 * Setting verboseSet before the driver's first init keeps init from reading cmdlog.verbose
	 * over this value.
	 */
	public static ConsoleInterface getConsole(boolean verbose) {
		logVerbose = verbose;
		verboseSet = true;
		return getConsole();
	}

	public static void setLogVerbose(boolean verbose) {
		verboseSet = true;
		logVerbose = verbose;
	}

	public static boolean getLogVerbose() {
		return logVerbose;
	}

}
