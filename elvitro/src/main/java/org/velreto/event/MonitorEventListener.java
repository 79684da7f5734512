/*
 * Receives a MonitorEvent for each task launch and each task termination.
 */
package org.velreto.event;

import java.util.EventListener;

public interface MonitorEventListener extends EventListener {

	public void taskLaunched(MonitorEvent evt);

	public void taskTerminated(MonitorEvent evt);
}
