package org.renvatec;

import java.io.OutputStream;

/**
 * A request for the LocalServer: a command line, "ping", "stop", or a Vector describing a
 * reflective call, with whether to wait for it and the streams for its output and errors.
 */
public class LocalEvent {
	private Object parm;
	private boolean sync;
	private OutputStream out;
	private OutputStream err;

	public LocalEvent(Object parm, boolean sync, OutputStream out, OutputStream err) {
		this.parm = parm;
		this.sync = sync;
		this.out = out;
		this.err = err;
	}

	public Object getParm() {
		return parm;
	}

	public boolean getSync() {
		return sync;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public OutputStream getErrorStream() {
		return err;
	}
}
