/*
 * Keeps listeners in the order they were added and lets subclasses notify each of them of a task
 * launch or termination.
 */
package org.velreto.cmdIO;

import java.util.Vector;

import org.velreto.event.MonitorEvent;
import org.velreto.event.MonitorEventListener;

/**
 * Watches the machine's tasks and tells its listeners of each launch and termination.
 */
public abstract class CmdMonitor {
	private Vector<MonitorEventListener> listeners = new Vector<MonitorEventListener>();

	public void addMonitorEventListener(MonitorEventListener listener) {
		listeners.addElement(listener);
	}

	protected void fireLaunched(MonitorEvent evt) {
		// A copy is iterated so a listener may add listeners while an event is being delivered
		// without breaking the loop; those added then get only later events.
		for (MonitorEventListener listener : new Vector<MonitorEventListener>(listeners))
			listener.taskLaunched(evt);
	}

	protected void fireTerminated(MonitorEvent evt) {
		for (MonitorEventListener listener : new Vector<MonitorEventListener>(listeners))
			listener.taskTerminated(evt);
	}
}
