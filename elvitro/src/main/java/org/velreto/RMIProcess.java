package org.velreto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import elvitro.serial.CustomObjectInputStream;

/**
 * An RMIProcess represents a remote invocation of a Java program. This process
 * can be completed, or it can monitor a thread. Either way, the process
 * associates an Integer with the <code>Process</code> object, and
 * the command server can use this class in the same manner as system
 * processes.
 * <p>
 * One stipulation of this method &quot;returning&quot; is that the invoked
 * java program ensure that the returning object implement Serializable so that
 * it propogate across the RMI interface.
 * 
 * @see java.lang.Process
 */
public class RMIProcess extends Process implements CommandProcess {

	private int retval = 0;
	private Object retobj = null;
	private Integer pid;
	private static Hashtable<Integer, Process> processes = new Hashtable<Integer, Process>();
	private StringBuffer data = new StringBuffer();
	private int curpos = 0;
	private boolean completed = false;
	private PrintStream out = null;
	private InputStream in = null;

	CommandOutputThread spooler = null;

	public RMIProcess(Integer pid) {
		this.pid = pid;
		processes.put(pid, this);
	}

	public RMIProcess(int pidint) {
		this.pid = new Integer(pidint);
		processes.put(this.pid, this);
	}

	/**
	 * a return value
	 * 
	 * @param obj
	 *            a Serialized object.
	 */
	public RMIProcess(Object obj) {
		retobj = obj;
		completed = true;
		wakeup(0);
	}

	public RMIProcess(CustomObjectInputStream ois) {
		try {
			retobj = ois.readObject();
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}

	public void setOut(PrintStream out) {
		this.out = out;
	}

	/**
	 * force the thread to wait again, until the process is complete...
	 */
	public int waitFor() throws java.lang.InterruptedException {
		RMISend.waitFor(this);
		synchronized (this) {
			while (!completed)
				wait();
		}
		return retval;
	}

	public synchronized void wakeup(int retval) {
		this.retval = retval;
		notifyAll();
	}

	public synchronized void complete(int status) {
		completed = true;
		wakeup(status);
		processes.remove(pid);
	}

	public boolean isComplete() {
		return completed;
	}

	/**
	 * called by RMIReceiver to "spit" out text...<b>
	 * 
	 * The process buffer acts very much like the I/O redirectory for the normal
	 * Process class, although we don't have a window...
	 * 
	 * @param output
	 */
	public synchronized void appendText(String output) {
		if (output.length() == 0)
			return;

		if (spooler == null) {
			spooler = new CommandOutputThread(this);
		}
		data.append(output);
		notify();
	}

	public Integer getPid() {
		return pid;
	}

	public Object getObject() {
		return retobj;
	}

	public static RMIProcess get(Integer pid) {
		return (RMIProcess) processes.get(pid);
	}

	public static Enumeration<Integer> getPids() {
		return processes.keys();
	}

	public int exitValue() {
		return RMISend.exitValue(this);
	}

	public OutputStream getOutputStream() {
		if (out != null)
			return out;

		return RMISend.getOutputStream(this);
	}

	public InputStream getErrorStream() {
		return RMISend.getErrorStream(this);
	}

	public InputStream getInputStream() {
		if (in == null)
			in = RMISend.getInputStream(this);
		return in;
	}

	public void destroy() {
		RMISend.destroy(this);
	}

	public int available() {
		synchronized (data) {
			return data.length() - curpos;
		}
	}

	public int read() throws IOException {
		if (data == null || curpos == data.length())
			return -1;
		synchronized (data) {
			return data.charAt(curpos++);
		}
	}
}
