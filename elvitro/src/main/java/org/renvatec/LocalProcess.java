/*
 * A Process registered by integer pid in a static table that every instance shares, so get and
 * getPids can look it up. Text passed to appendText is buffered and read back one char at a time
 * through read and available, and the first non-empty append creates a CommandOutputThread for
 * this process. waitFor first calls LocalSend.waitFor, then blocks on this object until complete
 * sets completed; complete also drops the pid from the table. Exit value, error stream and destroy
 * go to LocalSend.
 */
package org.renvatec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.velreto.CommandOutputThread;
import org.velreto.CommandProcess;

import elvitro.serial.CustomObjectInputStream;

public class LocalProcess extends Process implements CommandProcess {
	private int retval = 0;
	private Object retobj = null;
	private Integer pid;
	/**
	 * Only the pid constructors register here; the Object and stream constructors leave pid null.
	 */
	private static Hashtable<Integer, Process> processes = new Hashtable<Integer, Process>();
	private StringBuffer data = new StringBuffer();
	private int curpos = 0;
	private boolean completed = false;
	private PrintStream out = null;
	private InputStream in = null;
	
	CommandOutputThread spooler = null;
	
	public LocalProcess(Integer pid) {
		this.pid = pid;
		processes.put(pid, this);
	}
	
	public LocalProcess(int pidint) {
		this.pid = new Integer(pidint);
		processes.put(pid, this);
	}
	
	/**
	 * Born complete with retval 0, so waitFor never blocks on this object's monitor.
	 */
	public LocalProcess(Object obj) {
		retobj = obj;
		completed = true;
		wakeup(0);
	}
	
	/**
	 * If the read fails, the trace is printed, retobj stays null and completed stays false.
	 */
	public LocalProcess(CustomObjectInputStream ois) {
		try {
			retobj = ois.readObject();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setOut(PrintStream out) {this.out = out;}
	public void setErr(PrintStream err) {}

	/**
	 * Returns the retval set by complete, waiting until the process is complete.
	 */
	public int waitFor() throws InterruptedException {
		LocalSend.waitFor(this);
		synchronized (this) {
			// appendText and wakeup notify without completing, so the loop must recheck completed
			// after each wake.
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
		// After removal, get(pid) returns null for this process.
		processes.remove(pid);
	}
	
	public boolean isComplete() {return completed;}
	
	public synchronized void appendText(String output) {
		// Empty output neither creates the spooler nor wakes waiters.
		if (output.length() == 0) return;
		if (spooler == null) {
			spooler = new CommandOutputThread(this);
		}
		data.append(output);
		// Both the spooler and a thread in waitFor wait on this process.
		notifyAll();
	}
	
	public Integer getPid() {return pid;}
	
	public Object getObject() {return retobj;}
	
	public static LocalProcess get(Integer pid) {
		return (LocalProcess)processes.get(pid);
	}
	
	public static Enumeration<Integer> getPids() {
		return processes.keys();
	}

	public int exitValue() {
		return LocalSend.exitValue(this);
	}
	
	@Override
	public OutputStream getOutputStream() {
		// A stream given through setOut takes precedence over the one from LocalSend.
		if (out != null) return out;
		return LocalSend.getOutputStream(this);
	}
	
	@Override
	public InputStream getErrorStream() {
		return LocalSend.getErrorStream(this);
	}
	
	@Override
	public InputStream getInputStream() {
        // Fetched from LocalSend once and cached for later calls.
        if (in == null) {
            in = LocalSend.getInputStream(this);
		}
        return in;
	}
	
	@Override
	public void destroy() {
		LocalSend.destroy(this);
	}
	
    @Override
	public int available() {
        synchronized (data) {
            // Count of unread chars: 10 appended and 4 read gives 6.
            return data.length() - curpos;
        }
    }
    
	@Override
	public int read() throws IOException {
        // Returns -1 once all buffered text is read, even if more may be appended later; otherwise
        // the next char as an int.
        if (data == null || curpos == data.length()) {
            return -1;
        }
        synchronized (data) {
            return data.charAt(curpos++);
        }
	}
}
