/*
 * A console thread reads command lines from its own input stream and runs each one. Lines for dbg
 * or lset run here through a shared reflective invoker, and all other lines go to a command
 * server. run first asks for a login if the console needs one, then runs a profile batch file if
 * it exists, then loops on getInput until input ends. The wrappers table maps each open wrapper
 * window to its title. current marks the wrapper that callback compiles with. The window-menu
 * helpers rewrite every wrapper's window list whenever a wrapper is added, renamed or closed.
 */
package org.velreto.cmdIO.impl;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.velreto.CommandLine;
import org.velreto.CommandOutputThread;
import org.velreto.CommandParser;
import org.velreto.CommandProcess;
import org.velreto.CommandServer;
import org.velreto.cmdIO.CmdIn;
import org.velreto.cmdIO.CmdOut;
import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.psuedoGestalt.Runner;
import org.velreto.widgets.CloseableJFrame;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.FrameInterface;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.MenuItemInterface;
import org.renvatec.Wrapper;
import org.renvatec.serial.Save;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltClasses;
import elvitro.psuedoGestalt.GestaltInvoker;

/**
 * start only calls Thread.start, so login, the profile batch and the read loop in run all happen
 * on this thread rather than the caller's.
 */
public class ConsoleImpl
    extends Thread
    implements Runnable {
  static final LoggerInterface logger
      = Logger.getInstance("root.org.cmd");

  /**
   * Field initializers run before the constructor body, so this captures the configured output
   * before the constructor's getOut call lets setOut replace it.
   */
  public PrintStream sysout = Configuration.getSysOut();

  /**
   * Keys are the open wrappers and values are their titles as registered or saved; Hashtable
   * enumeration order is unspecified, so any "first" wrapper taken from it is arbitrary.
   */
  Hashtable < Wrapper, String > wrappers = new Hashtable();
  DataInputStream consin = null;
  /**
   * Each wrapper class has its own counter, used post-incremented in newWrapper, so the first
   * title of each kind ends in 0.
   */
  int wrapCnt = 0;
  int gccCnt = 0;
  int gcjCnt = 0;
  int javahCnt = 0;
  int jikesCnt = 0;
  int keytoolCnt = 0;
  int unkcnt = 0;
  CommandParser parser;
  private CmdOut listOut;
  private CmdIn keyIn;
  CommandServer server;
  private ConsoleInterface console;
  /**
   * Used by newWrapper(String) when the wrapper.gui system property is unset.
   */
  static final String wrapDefault = "org.renvatec.javacJWrap";
  /**
   * Set by newWrapper, setCurrent and close; callback compiles with this wrapper.
   */
  Wrapper
      current = null;

  /**
   * Static, so every console shares one invoker; mainByName attaches it to each runner before
   * running it.
   */
  private final static GestaltInvoker invoker = new GestaltInvoker();

  /**
   * The console must already return a device output here, because getOut builds the CmdOut from
   * it; the parser and consin share the single CmdIn that getIn creates.
   */
  public ConsoleImpl(ConsoleInterface console) {
    super();
    this.console = console;
    parser = new CommandParser();
    parser.setDefaultIn(this.getIn());
    parser.setDefaultOut(this.getOut());
    consin = new DataInputStream(getIn());
    this.setName("Console Implementation");
  }

  public ConsoleInterface getConsole() {
    return console;

  }

  /**
   * Shows every registered wrapper; each wrapper is cast to Component, so a wrapper that is not a
   * Component throws ClassCastException.
   */
  public void activate() {
    Enumeration < Wrapper > e = wrappers.keys();
    while (e.hasMoreElements()) {
      Wrapper w = e.nextElement();
      ( (Component) w).setVisible(true);
    }
  }

  /**
   * The hiding counterpart of activate, with the same Component cast.
   */
  public void deactivate() {
    Enumeration < Wrapper > e = wrappers.keys();
    while (e.hasMoreElements()) {
      Wrapper w = e.nextElement();
      ( (Component) w).setVisible(false);
    }
  }

  /**
   * Each line handled here makes getInput call itself again, so a caller only ever receives a line
   * that still needs exec, or null at the end of input.
   */
  public String getInput() {
    String cmdLine = null;
    try {

      cmdLine = consin.readLine();
      // The end of the input gives null, which ends the console's loop.
      if (cmdLine == null) return null;

      // After the exit call, reading goes on with the next line rather than returning "exit".
      if (cmdLine.equals("exit")) {
        GestaltClasses.exit();
        return getInput();
      }

      // The keywords are found by substring, so any line containing "dbg" anywhere is offered to
      // runIt; when runIt returns false the line falls through and is returned.
      if (cmdLine.indexOf("dbg") > -1) {
        if (runIt(cmdLine)) return getInput();
      }

      if (cmdLine.indexOf("lset") > -1) {
        if (runIt(cmdLine)) return getInput();
      }

      // runIt returns true only for dbg or lset runners, so an aerun or rmirun line is kept here
      // only if parsing it yields one of those; otherwise it is returned for exec.
      if (cmdLine.indexOf("aerun") > -1) {
        if (runIt(cmdLine)) return getInput();
      }
      if (cmdLine.indexOf("rmirun") > -1) {
        if (runIt(cmdLine)) return getInput();
      }

    } catch (IOException ioe) {
      ioe.printStackTrace();
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
    // A failed read gives null; blank lines are skipped by reading again.
    if (cmdLine == null) return null;
    if (cmdLine.equals("")) return getInput();
    return cmdLine;
  }

  /**
   * Created lazily; setOut swallows its failures, so this can still return null if building the
   * CmdOut failed.
   */
  public PrintStream getOut() {
    if (listOut == null) {
      setOut();
    }
    return listOut;
  }

  /**
   * One CmdIn per console, made on first call and reused afterwards, so the parser, consin and
   * exec all read the same stream.
   */
  public InputStream getIn() {
    if (keyIn == null) {
      keyIn = new CmdIn();
    }
    return keyIn;
  }

  /**
   * Each call builds a new CmdOut over the console's device output and System.out, sets its
   * device, and publishes it through Configuration so later configured output goes to it.
   */
  public synchronized void setOut() {
    try {
      this.listOut = new CmdOut(console.getDeviceOut(), System.out);
      listOut.setDevice(console.getDeviceOut());
      Configuration.setOut(listOut);
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  public PrintStream getSysOut() {
    return sysout;
  }

  /**
   * Echo is off from the user prompt until the password is read; the two answers form "rmilogin
   * user password", which exec runs and logs only as "rmilogin".
   */
  private void login() {
    try {
      console.setEcho(false);
      if (listOut == null) {
        // The outer catch takes this, so no prompt appears and echo is not turned back on.
        throw new IllegalArgumentException(
            "ConsoleImpl: login no output stream");
      }
      listOut.println("You must login to the server...");
      listOut.print("user: ");
      String user = getInput();
      listOut.print("\npassword: ");
      String password = getInput();
      console.setEcho(true);
      String logincmd = new StringBuffer("rmilogin ").append(user).append(" ").
          append(password).toString();
      try {
        exec(logincmd);
      } catch (Throwable tossed) {
        logger.error("ConsoleImpl: login error", tossed);
      }
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  public void start() {
    super.start();
  }

  /**
   * Interaction is switched off while the profile batch runs and switched back on, with the
   * default cursor, before the read loop starts.
   */
  public void run() {
    try {
      console.setInteract(true);
      if (console.isLoginRequired()) {
        login();
      }
      console.setInteract(false);

      // With user.dir "/home/u" and app "Tool.app", the path is
      // "/home/u/Tool.app/Contents/Resources/Java/profile" and the command becomes batch
      // "/home/u/Tool.app/Contents/Resources/Java/profile".
      String batchpath = new StringBuffer(System.getProperty("user.dir")).
          append(File.separator).append(System.getProperty("app")).append(
              "/Contents/Resources/Java/profile").toString();
      String batchcmd = new StringBuffer("batch \"").append(batchpath).append(
          "\"").toString();
      // The batch runs only when the profile file exists; a missing file silently skips it.
      if (new File(batchpath).exists()) {
        exec(batchcmd);
      }

      console.setInteract(true);
      console.setCursor(Cursor.getDefaultCursor());

      // A failing command is logged and the loop continues; the end of the input, or a Throwable
      // from outside this try, ends the thread.
      String line;
      while ((line = getInput()) != null) {
        try {
          exec(line);
        } catch (Throwable tossed) {
          logger.error("ConsoleImpl: run exec error", tossed);
        }
      }
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  /**
   * Splits on single spaces only; "lset a b" becomes [lset, a, b]. Of the runners the parser
   * returns, only the first dbg or lset one runs and any later ones are ignored. A parse failure
   * returns false, so getInput hands the line on to exec.
   */
  public synchronized boolean runIt(String cmdLine) {
    StringTokenizer cmdtokens = new StringTokenizer(cmdLine, " ");
    int num_cmd = cmdtokens.countTokens();
    String[] strtokens = new String[num_cmd];
    for (int i = 0; i < num_cmd; i++) {
      strtokens[i] = cmdtokens.nextToken();
    }
    try {
      Runner[] parsed = parser.parse(strtokens);
      for (int i = 0; i < parsed.length; i++) {
        if (parsed[i].getTarget().equals("dbg")) {
          localRun(parsed[i]);
          return true;
        }
        if (parsed[i].getTarget().equals("lset")) {
          localRun(parsed[i]);
          return true;
        }
      }
      return false;
    } catch (Throwable tossed) {
      if (logger.isDebugEnabled()) {
        logger.debug("ConsoleImpl parse error", tossed);
      }
      else {
        // Without debug logging the user sees only this short message and a "ready" prompt.
        System.out.println("ConsoleImpl parse error\nready");
      }
    }
    return false;
  }

  /**
   * Binds the runner to this console's streams so its output and input go through the console; any
   * failure is logged and not thrown.
   */
  public void localRun(Runner jogger) {
    try {
      jogger.setOut(this.getOut());
      jogger.setIn(this.getIn());
      mainByName(jogger);
    } catch (Throwable tossed) {
      logger.error("ConsoleImpl: localRun error", tossed);
    }
  }

  /**
   * The runner gets the shared static invoker before it is executed; errors are printed, not
   * thrown.
   */
  public void mainByName(Runner runner) {
    runner.setInvoker(invoker);
    try {
      invoker.exec(runner);
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  /**
   * Shows output, writes to this console's stream and runs synchronously.
   */
  public void exec(String command) {
    exec(command, true, (PrintStream) null);
  }

  /**
   * Runs synchronously.
   */
  public void exec(String command, boolean showOut, PrintStream ps) {
    exec(command, showOut, ps, true);
  }

  /**
   * The server is looked up once from console.getServer and cached, so a later change to the
   * console's server name has no effect on this console.
   */
  public void exec(String command, boolean showOut, PrintStream ps,
                   boolean sync) {
    try {
      // System.in and System.out are the program's one pair; the console running a command
      // takes them for it.
      Configuration.setIn(getIn());
      Configuration.setOut(getOut());
      if (server == null) {
        server = CommandLine.getServer(console.getServer());
      }
      CommandProcess process;
      if (ps == null) {
        // This console's own output, as System.out may change while the server is reached.
        process = server.getProcess(command, sync, getOut());
      }
      else {
        process = server.getProcess(command, sync, ps);
      }
      // A null pid and a pid of 0 both end the call without displaying output. A login's
      // password is left out of the log.
      String shown = command.startsWith("rmilogin ") ? "rmilogin" : command;
      if (process.getPid() == null) {
        logger.info(new StringBuilder("ConsoleImpl: command ").append(shown).
                    append(" with no process ID returned ").append(process.
            getObject()).toString());
        return;
      }
      else if (process.getPid().intValue() == 0) {
        logger.error(new StringBuilder("ConsoleImpl: Invalid command - ").
                     append(shown).toString(), new Exception());
        return;
      }
      // The output thread is created from the process and not kept; with showOut false nothing is
      // shown, although the process was still requested.
      if (showOut) {
        new CommandOutputThread(process);
      }
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  /**
   * Delegates to newWrapper(server), which leaves the new wrapper hidden.
   */
  public void newWrapper(String server, ConsoleInterface console) {
    newWrapper(server);
  }

  /**
   * Uses the console's server and shows current; if creation failed, the inner call only prints
   * the error, so the previous current wrapper is shown, or a NullPointerException occurs when
   * there is none.
   */
  public void newWrapper() {
    newWrapper(console.getServer());
    ( (Component) current).setVisible(true);
  }

  /**
   * The wrapper class comes from the wrapper.gui system property, falling back to wrapDefault.
   */
  public void newWrapper(String server) {
    String wrapclass = System.getProperty("wrapper.gui", wrapDefault);
    newWrapper(server, wrapclass);
  }

  public void newWrapper(String server, String wrapclass) {
    newWrapper(server, wrapclass, false);
  }

  /**
   * For example, with server "local", the javac class and wrapCnt 0, the title is "[local] javac
   * Wrapper - Untitled 0" and wrapCnt becomes 1; every unknown class shares unkcnt.
   */
  public void newWrapper(String server, String wrapclass, boolean visible) {
    try {
      String title = null;
      if (wrapclass.equals("org.renvatec.gccJWrap")) {
        title = new StringBuffer("[").append(server).append(
            "] gcc Wrapper - Untitled ").append(gccCnt++).toString();
      }
      else if (wrapclass.equals("org.renvatec.gcjJWrap")) {
        title = new StringBuffer("[").append(server).append(
            "] gcj Wrapper - Untitled ").append(gcjCnt++).toString();
      }
      else if (wrapclass.equals("org.renvatec.javahJWrap")) {
        title = new StringBuffer("[").append(server).append(
            "] javah Wrapper - Untitled ").append(javahCnt++).toString();
      }
      else if (wrapclass.equals("org.renvatec.javacJWrap")) {
        title = new StringBuffer("[").append(server).append(
            "] javac Wrapper - Untitled ").append(wrapCnt++).toString();
      }
      else if (wrapclass.equals("org.renvatec.jikesJWrap")) {
        title = new StringBuffer("[").append(server).append(
            "] jikes Wrapper - Untitled ").append(jikesCnt++).toString();
      }
      else if (wrapclass.equals("org.renvatec.keytoolJWrap")) {
        title = new StringBuffer("[").append(server).append(
            "] keytool Wrapper - Untitled ").append(keytoolCnt++).toString();
      }
      else {
        title = new StringBuffer("[").append(server).append(
            "] Unknow Wrapper type - Untitled ").append(unkcnt++).toString();
      }
      // The wrapper class must have a constructor that accepts this console and the title.
      Wrapper wrap = ( (Wrapper) GestaltReflection.newInstance(wrapclass, new
          Object[] {this, title}));
      // The order matters: the new wrapper's menu is built from the wrappers already registered,
      // and addWindow adds its title to their menus before it is put in the table, so it never
      // lists itself.
      addWindows(wrap);
      addWindow(null, wrap);
      wrappers.put(wrap, title);
      current = wrap;
      // show instance
      if (visible) ( (Component) wrap).setVisible(true);
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  public synchronized void close(Wrapper wrap) {
    // Removing first keeps the closed wrapper out of removeWindow's loop. A closed current wrapper
    // hands over to one still open; if it was the last one, a new wrapper is created and shown.
    wrappers.remove(wrap);
    removeWindow(wrap);
    if (current == wrap && wrappers.size() > 0) {
      current = wrappers.keys().nextElement();
    }
    if (wrappers.size() == 0) {
      newWrapper();
    }
  }

  /**
   * Returns after the "Before" listing on null; the wrapper is packed and its frame title
   * registered before the other wrappers' menus get the new entry, and addWindow skips the wrapper
   * itself because its title matches.
   */
  public void addWrapper(Wrapper wrap) {
    if (logger.isInfoEnabled()) listWrappers("Before");
    if (wrap == null) return;
    addWindows(wrap);
    ( (FrameInterface) wrap).pack();
    wrappers.put(wrap, ( (FrameInterface) wrap).getTitle());
    if (logger.isInfoEnabled()) listWrappers("After");
    addWindow(null, wrap);
    ( (Component) wrap).setVisible(true);
  }

  /**
   * Hands this console to Save to open from the given directory.
   */
  public void openWrapper(String sdir) {
    new Save(this).startOpen(sdir);
  }

  /**
   * Replaces the frame's menu bar with a File menu holding New (shortcut N) and Quit (shortcut Q);
   * both send their actions to the console, which must be an ActionListener or the casts fail.
   */
  public void addMenu(Frame f) {

    MenuBar menubar = new MenuBar();
    Menu file = new Menu("File");
    MenuItem newDlog = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N));

    // add listener
    newDlog.addActionListener( (ActionListener) console);
    MenuItem quit = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q));
    // add listener
    quit.addActionListener( (ActionListener) console);

    file.add(newDlog);
    file.add(quit);

    menubar.add(file);
    f.setMenuBar(menubar);
  }

  public synchronized void save(ConsoleInterface console) {
    System.out.println("ConsoleImpl: running save");
  }

  /**
   * The wrapper must be registered, or oldTitle is null and equals throws; when Save returns a
   * different title, the table entry is re-put and every other wrapper's menu swaps the old label
   * for the new one.
   */
  public synchronized void save(Wrapper wrap) {
    String oldTitle = wrappers.get(wrap);
    String newTitle = new Save(this).saveIt(wrap);
    if (!oldTitle.equals(newTitle)) {
      wrappers.remove(wrap);
      wrappers.put(wrap, newTitle);
    }
    addWindow(oldTitle, wrap);
  }

  /**
   * "Console" is reserved for the console itself; otherwise the first wrapper, in table order,
   * whose frame title equals the argument is shown, and no match does nothing.
   */
  public void selectWindow(String title) {
    if (logger.isInfoEnabled()) {
      logger.debug(new StringBuilder("ConsoleImpl: select window with ").append(
          title).toString());
    }

    if (title.equals("Console")) {
      console.setVisible(true);
      return;
    }

    Enumeration < ? > keys = wrappers.keys();
    while (keys.hasMoreElements()) {
      Wrapper thisWrap = (Wrapper) keys.nextElement();
      if (logger.isDebugEnabled()) {
        logger.debug(
            new StringBuilder("ConsoleImpl: comparing ").append(
                ( (FrameInterface) thisWrap).getTitle()).
            append(" to ").append(title).toString());
      }

      if (!( (FrameInterface) thisWrap).getTitle().equals(title)) continue;

      if (logger.isDebugEnabled()) {
        logger.debug(
            new StringBuilder("ConsoleImpl: selecting window for ").append(
                title).toString());
      }

      ( (Component) thisWrap).setVisible(true);
      return;
    }

  }

  /**
   * Matches the frame's current title, not the stored table value, and returns null when no
   * wrapper matches.
   */
  public Wrapper getWrapper(String title) {
    if (logger.isInfoEnabled()) {
      logger.debug(new StringBuilder("ConsoleImpl: get wrapper with ").append(
          title).toString());
    }

    Enumeration < ? > keys = wrappers.keys();
    while (keys.hasMoreElements()) {
      Wrapper thisWrap = (Wrapper) keys.nextElement();
      if (logger.isDebugEnabled()) {
        logger.debug(
            new StringBuilder("ConsoleImpl: comparing ").append(
                ( (FrameInterface) thisWrap).getTitle()).
            append(" to ").append(title).toString());
      }

      if (!( (FrameInterface) thisWrap).getTitle().equals(title)) continue;

      if (logger.isDebugEnabled()) {
        logger.debug(
            new StringBuilder("ConsoleImpl: returning Wrapper for ").append(
                title).toString());
      }

      return thisWrap;
    }
    return null;
  }

  /**
   * Looks only at menu index 3 of each registered wrapper and removes the first item labelled with
   * the removed wrapper's title; close calls this after dropping the wrapper from the table, so
   * its own menu is untouched.
   */
  public void removeWindow(Wrapper removed) {
    if (wrappers.size() == 0) return;
    Enumeration < ? > keys = wrappers.keys();
    while (keys.hasMoreElements()) {
      Wrapper wrap = (Wrapper) keys.nextElement();
      MenuBarInterface bar = ( (CloseableJFrame) wrap).getMenuBarInterface();
      MenuInterface windows = bar.getMenuInterface(3);
      int cnt = windows.getItemCount();
      // don't remove console and separator
      if (cnt > 2) {
        // Starts at 2 because addWindows places the Console item at 0 and a separator at 1.
        for (int i = 2; i < cnt; i++) {
          if (windows.getItemInterface(i) != null
              && windows.getItemInterface(i).getLabel().equals( ( (
              FrameInterface) removed).getTitle())) {
            windows.remove(i);
            break;
          }
        }
      }

    }
  }

  /**
   * Brings each registered wrapper to the front in table order, so whichever comes last ends up on
   * top.
   */
  public void wrappersToFront() {
    if (wrappers.size() == 0) return;
    Enumeration < ? > keys = wrappers.keys();
    while (keys.hasMoreElements()) {
      Wrapper wrap = (Wrapper) keys.nextElement();
      ( (FrameInterface) wrap).toFront();
    }
  }

  /**
   * Prints each wrapper's menu at index 3 to System.out, showing entries without an item interface
   * as "separator", such as the one at index 1.
   */
  public void listWindows() {
    String tab = "        ";

    if (wrappers.size() == 0) {
      System.out.println("ConsoleImpl: list windows - No active Wrappers");
      return;
    }
    Enumeration < ? > keys = wrappers.keys();
    while (keys.hasMoreElements()) {
      Wrapper wrap = (Wrapper) keys.nextElement();
      System.out.println(
          new StringBuilder("ConsoleImpl: list windows Wrapper - ").append( (
              (FrameInterface) wrap).getTitle()).toString());
      MenuBarInterface bar = ( (CloseableJFrame) wrap).getMenuBarInterface();
      MenuInterface windows = bar.getMenuInterface(3);
      int cnt = windows.getItemCount();
      for (int i = 0; i < cnt; i++) {
        if (windows.getItemInterface(i) == null) {
          System.out.println(new StringBuilder(String.valueOf(tab)).
                             append(i).append(" separator").
                             toString());
        }
        else {
          System.out.println(new StringBuilder(String.valueOf(tab)).
                             append(i).append(" label ").append(windows.
              getItemInterface(i).getLabel()).toString());
        }
      }
      System.out.println("");
    }
  }

  /**
   * Rebuilds the last menu of wrap from scratch as Console (shortcut L), a separator, then one
   * entry for each registered wrapper with a different title; every entry sends its action to
   * wrap.
   */
  public void addWindows(Wrapper wrap) {
    Enumeration < ? > keys = wrappers.keys();
    if (logger.isInfoEnabled()) {
      logger.debug(new StringBuilder(
          "ConsoleImpl: addWindows in wrappers size(").append(wrappers.size()).
                   append(")").toString());
    }

    MenuBarInterface ours = ( (CloseableJFrame) wrap).getMenuBarInterface();
    MenuInterface ourWindows = ours.getMenuInterface(ours.getMenuCount() - 1);
    ourWindows.removeAll();

    MenuItemInterface
        console = ( (CloseableJFrame) wrap).newMenuItem("Console", KeyEvent.VK_L);
    ourWindows.insertItemInterface(console, 0);
    console.addActionListener(wrap);
    ourWindows.insertSeparator(1);
    while (keys.hasMoreElements()) {
      Wrapper thisWrap = (Wrapper) keys.nextElement();
      // Matching is by title, so another wrapper with the same title as wrap gets no entry.
      if ( ( (FrameInterface) thisWrap).getTitle().equals( ( (
          FrameInterface) wrap).getTitle()))
        continue;
      MenuItemInterface mi
          = ( (CloseableJFrame) thisWrap).newMenuItem( ( (FrameInterface)
          thisWrap).getTitle());
      mi.addActionListener(wrap);
      ourWindows.add(mi);
    }

  }

  /**
   * In each registered wrapper's last menu, first drops the entry labelled oldTitle when one is
   * given, then adds an entry for wrap's title unless that menu belongs to the wrapper showing
   * this title.
   */
  public void addWindow(String oldTitle, Wrapper wrap) {
    String title = ( (FrameInterface) wrap).getTitle();
    Enumeration < ? > keys = wrappers.keys();
    if (logger.isDebugEnabled()) {
      logger.debug(new StringBuilder("ConsoleImpl: addWindow in wrappers size(").
                   append(wrappers.size()).append(") old title ").append(
          oldTitle).
                   toString());
    }

    while (keys.hasMoreElements()) {
      Wrapper thisWrap = (Wrapper) keys.nextElement();
      MenuBarInterface current = ( (CloseableJFrame) thisWrap).
          getMenuBarInterface();
      logger.debug(new StringBuilder("ConsoleImpl: addWindow menubar ").append(
          current).append(" hash ").append(current.hashCode()).append(
          " menus ").
                   append(current.getMenuCount()).toString());
      MenuInterface windows = current.getMenuInterface(current.getMenuCount() -
          1);
      logger.debug(new
                   StringBuilder("ConsoleImpl: addWindow windows menu interface ").
                   append(windows).toString());
      if (oldTitle != null) { //remove old
        int cnt = windows.getItemCount();
        for (int i = 0; i < cnt; i++) {

          MenuItemInterface mi = windows.getItemInterface(i);
          // Only the first matching entry is removed from each menu.
          if (mi != null && mi.getLabel().equals(oldTitle)) {
            windows.remove(i);
            break;
          }
        }

        windows.removeItemInterface( ( (CloseableJFrame) thisWrap).newMenuItem(
            oldTitle));
      }

      if (!( (FrameInterface) thisWrap).getTitle().equals(title)) { //add new
        MenuItemInterface mi
            = ( (CloseableJFrame) thisWrap).newMenuItem(title);
        // The new entry sends its action to the wrapper that owns the menu, not to wrap.
        mi.addActionListener(thisWrap);
        windows.add(mi);
        logger.debug(new StringBuilder("ConsoleImpl: ").append(mi).append(
            " added to ").
                     append(windows).toString());

      }
    }
  }

  /**
   * Logs each registered wrapper at debug level; addWrapper calls it before and after registering
   * when info logging is on.
   */
  public void listWrappers(String prefix) {
    Enumeration < ? > keys = wrappers.keys();
    while (keys.hasMoreElements()) {
      logger.debug(new StringBuilder("ConsoleImpl: ").append(prefix).append(
          " ").append(
          keys.nextElement()).toString());
    }

  }

  public void setCurrent(Wrapper wrap) {
    current = wrap;
  }

  public Wrapper getCurrent() {
    return current;
  }

  /**
   * Returns the titles stored in the table, in Hashtable order, rather than titles read from the
   * frames.
   */
  public String[] getWrappers() {
    return wrappers.values().toArray(new String[wrappers.size()]);
  }

  public void callback(String args[]) {
    callback(args, false);
  }

  /**
   * If there is no current wrapper, one is created and shown first; the arguments then go to that
   * wrapper's doCompile, and callback(args) always passes sync as false.
   */
  public void callback(String args[], boolean sync) {
    Wrapper wrap = current;
    if (wrap == null) {
      newWrapper();
      wrap = current;
    }
    if (wrap == null) {
      throw new NullPointerException(
          "Unable to obtain current javacWrap");
    }
    wrap.doCompile(args, sync);
  }

  public void runMake(String filepath) {

  }

}
