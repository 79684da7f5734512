package org.velreto;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.rmi.PortableRemoteObject;

import steevcoco.util.FIFO;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * <p>
 * RMIReceiver receives output events from a remotely invoked virtual machine
 * and binds itself with the RMI registry under the client name.
 * </p>
 * The remote side invokes the <code>fire()</code> method, which pushes the
 * event into a FIFO queue that a dedicated Thread empties. Each event is
 * resolved to an RMIProcess by its pid so that remotely invoked processes
 * appear like system processes.
 * <p>
 * 999_P_EOD_999
 * </p>
 * Is used by the client software to signal that the remote VM is finished,
 * which completes the matching RMIProcess.
 * 
 * @see org.velreto.RMIProcess
 * @see org.velreto.RMISend
 * @see steevcoco.util.FIFO
 */
public class RMIReceiver extends PortableRemoteObject implements
		RMIClientInterface, Runnable {

	private FIFO oevents;
	Thread outputer;
	boolean stopped;

	private static final LoggerInterface logger = Logger
			.getInstance("org.macnative.iac.server");

	private static String name;
	static {
		name = RMISend.getClientName();
	}

	public RMIReceiver() throws RemoteException, MalformedURLException {

		oevents = new FIFO();
		stopped = false;

		outputer = new Thread(this);
		outputer.setName("RMIReceiver Thread");
		outputer.start();
		String host = "localhost";

		String rmicport = System.getProperty("rmicport", "1099");
		StringBuffer hostname = new StringBuffer("//").append(host)
				.append(":").append(rmicport).append("/").append(name);
		Naming.rebind(hostname.toString(), this);
	}

	/**
	 * Queues the event and wakes the output thread.
	 */
	public Object fire(RMIEvent evt) {
		oevents.push(evt);
		synchronized (this) {
			notify();
		}

		return new Integer(0);
	}

	/**
	 * Drains the queued events, handing each to its process, then waits for
	 * the next notification.
	 */
	public void run() {
		RMIEvent outevt;
		while (!stopped) {
			while (oevents.getSize() > 0) {
				outevt = (RMIEvent) oevents.pop();
				output(outevt);
			}

			synchronized (this) {
				try {
					// An event pushed since the drain is not waited for.
					if (oevents.getSize() == 0)
						wait();
				}
				catch (InterruptedException iex) {
					iex.printStackTrace();
				}
			}
		}

	}

	private void output(RMIEvent evt) {
		try {
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder("RMIReceiver: fire: ").append(
						evt).toString());

			Object parm = evt.getParm();
			if (!(parm instanceof Vector)) {
				throw new IllegalArgumentException(new StringBuilder(
						"RMIReceiver: received unknown reply parm type ")
						.append(parm).toString());
			}
			Vector parmlist = (Vector) parm;
			int count = parmlist.size();

			if (count < 2) {
				throw new IllegalArgumentException(
						"RMIReciever: missing or invalid reply parameters");
			}

			Object pidobj = parmlist.elementAt(0);
			if (!(pidobj instanceof Integer)) {
				throw new IllegalArgumentException(
						"RMIReceiver: reply parameter doesn't include pid");
			}
			Integer pid = (Integer) pidobj;
			String data = parmlist.elementAt(1).toString();

			// need to grab the "process".
			RMIProcess process = RMIProcess.get(pid);
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder("RMIReceiver: fire process ")
						.append(pid).append(" with data ").append(data)
						.toString());

			if (process == null) {
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder(
							"RMIReceiver: no process ").append(pid).append(
							" echoing output to default...").toString());
				return;
			}

			if (data == null) {
				System.out.println("data is null");
				return;
			}

			if (data.equals("999_P_EOD_999")) {
				process.complete(0);
				return;
			}

			process.appendText(data);
			process.wakeup(0);
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}
}
