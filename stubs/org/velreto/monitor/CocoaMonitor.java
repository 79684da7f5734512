/*
 * Stand-in for the Cocoa workspace monitor (org.velreto.monitor.CocoaMonitor) of Mac OS X. It reads
 * this machine's process table from /proc instead of sysctl, and polls it every two seconds to
 * send taskLaunched and taskTerminated events for the processes that come and go.
 */
package org.velreto.monitor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.stream.Stream;

import org.velreto.cmdIO.CmdMonitor;
import org.velreto.event.MonitorEvent;

public class CocoaMonitor extends CmdMonitor implements Runnable {
	private static CocoaMonitor instance = null;
	private Hashtable<Integer, SysctlInfo> known = new Hashtable<Integer, SysctlInfo>();

	private CocoaMonitor() {
		for (SysctlInfo info : getProcessList())
			known.put(info.getProcessID(), info);
		Thread poller = new Thread(this, "[CocoaMonitor]");
		poller.setDaemon(true);
		poller.start();
	}

	public static synchronized CocoaMonitor getInstance() {
		if (instance == null)
			instance = new CocoaMonitor();
		return instance;
	}

	/**
	 * Every process of /proc with its command name.
	 */
	public static SysctlInfo[] getProcessList() {
		ArrayList<SysctlInfo> list = new ArrayList<SysctlInfo>();
		try (Stream<Path> procs = Files.list(Paths.get("/proc"))) {
			procs.filter(p -> p.getFileName().toString().matches("[0-9]+")).forEach(p -> {
				SysctlInfo info = null;
				try {
					String comm = new String(Files.readAllBytes(p.resolve("comm"))).trim();
					info = new SysctlInfo(Integer.parseInt(p.getFileName().toString()), comm);
					list.add(info);
					info.setPath(Files.readSymbolicLink(p.resolve("exe")).toString());
				} catch (IOException ioex) {
					// ended meanwhile, or its program is not ours to read: then it has no path
				}
			});
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return list.toArray(new SysctlInfo[list.size()]);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException iex) {
				return;
			}
			Hashtable<Integer, SysctlInfo> now = new Hashtable<Integer, SysctlInfo>();
			for (SysctlInfo info : getProcessList()) {
				now.put(info.getProcessID(), info);
				if (!known.containsKey(info.getProcessID()))
					fireLaunched(event(info));
			}
			for (SysctlInfo info : known.values()) {
				if (!now.containsKey(info.getProcessID()))
					fireTerminated(event(info));
			}
			known = now;
		}
	}

	private MonitorEvent event(SysctlInfo info) {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("NSApplicationName", info.getCommand());
		userInfo.put("NSApplicationPath", info.getPath());
		userInfo.put("NSApplicationProcessIdentifier", Long.valueOf(info.getProcessID()));
		return new MonitorEvent(this, userInfo);
	}
}
