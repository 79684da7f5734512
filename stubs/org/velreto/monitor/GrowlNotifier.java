/*
 * Stand-in for the Mac OS X Growl notifier (org.velreto.monitor.GrowlNotifier). There is no Growl
 * here, so every notice is refused and the caller prints it to standard output instead.
 */
package org.velreto.monitor;

public class GrowlNotifier {

	public static boolean notify(String message) {
		return false;
	}
}
