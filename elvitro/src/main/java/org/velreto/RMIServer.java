package org.velreto;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.velreto.cmdIO.CmdOut;
import org.velreto.cmdIO.TextDeviceOut;
import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.Runner;
import org.renvatec.LocalEvent;
import org.renvatec.LocalServer;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltInvoker;

/**
 * The command server for consoles in other programs. main binds it as org.velreto.RMIServer in
 * the registry on port rmisport (1099), making the registry when there is none. Each command
 * line fired at it runs here with its output in a TextDeviceOut, which an RMIRunnerLink sends to
 * the console's RMIReceiver under the command's pid, ending with 999_P_EOD_999.
 */
public class RMIServer extends UnicastRemoteObject implements RMIServerInterface {
	static final long serialVersionUID = 1573303232717219557L;
	static LoggerInterface logger = Logger.getInstance("org.macnative.iac.server");
	private static int served = 0;
	private CommandParser parser = new CommandParser();

	public RMIServer() throws RemoteException {
		super();
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(System.getProperty("rmisport", "1099"));
		try {
			Registry registry;
			try {
				registry = LocateRegistry.createRegistry(port);
			} catch (ExportException eex) {
				registry = LocateRegistry.getRegistry(port);
			}
			// The local server loads command.properties, its aliases among them.
			LocalServer.getInstance();
			// Commands print to System.out; this sends what a Runner prints to its own stream.
			Configuration.setOut(new CmdOut(null, Configuration.getSysOut()));
			registry.rebind("org.velreto.RMIServer", new RMIServer());
			Configuration.getSysOut().println(new StringBuilder("RMIServer: bound as org.velreto.RMIServer on port ")
					.append(port).toString());
		} catch (RemoteException rex) {
			logger.error("RMIServer: cannot bind", rex);
		}
	}

	public Object fire(RMIEvent evt) {
		Object parm = evt.getParm();
		if (parm instanceof Vector)
			return LocalServer.getInstance().fire(new LocalEvent(parm, true, Configuration.getSysOut(), null));
		String[] words = CommandParser.words(
				CommandParser.varparse(parm.toString(), new java.util.Hashtable<String, String>(), null));
		final Runner[] runners;
		synchronized (this) {
			runners = parser.parse(words);
		}
		if (runners == null)
			return Integer.valueOf(0);
		int pid;
		synchronized (RMIServer.class) {
			pid = ++served;
		}
		TextDeviceOut devout = new TextDeviceOut();
		CmdOut out = new CmdOut(devout, Configuration.getSysOut());
		for (int i = 0; i < runners.length; i++) {
			if (!runners[i].isRunnerOut())
				runners[i].setOut(out);
			runners[i].setErr(out);
		}
		final RMIRunnerLink link = new RMIRunnerLink(runners, evt.getClientName(), pid);
		link.setDeviceOut(devout);
		link.setIsInputStream();
		new Thread(new Runnable() {
			public void run() {
				GestaltInvoker invoker = new GestaltInvoker();
				for (int i = 0; i < runners.length; i++) {
					runners[i].setAsync(false);
					runners[i].setInvoker(invoker);
					invoker.exec(runners[i]);
				}
				link.complete();
			}
		}, new StringBuilder("[RMIServer ").append(pid).append("]").toString()).start();
		return Integer.valueOf(pid);
	}
}
