package org.velreto.cmds;

import java.util.Enumeration;

import org.velreto.psuedoGestalt.Runner;
import org.renvatec.LocalProcess;

/**
 * ps: lists the running Runners with their ids and targets, then the pids of the local
 * processes still open.
 */
public class ps {

	public static void main(String[] args) {
		System.out.println("ps: runners");
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Runner && t.isAlive())
				System.out.println(new StringBuilder("  ").append(((Runner) t).getRunnerID()).append(" ")
						.append(((Runner) t).getTarget()).toString());
		}
		System.out.println("ps: local processes");
		Enumeration<Integer> pids = LocalProcess.getPids();
		while (pids.hasMoreElements())
			System.out.println(new StringBuilder("  ").append(pids.nextElement()).toString());
	}
}
