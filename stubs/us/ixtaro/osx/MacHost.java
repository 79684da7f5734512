/*
 * Stand-in for the Mac OS X host that starts the console from its .app bundle. It lets the
 * program take its Mac OS X paths on this machine: the Java runtime's own font and network setup
 * is done first, under the real os.name, and then os.name reads "Mac OS X" and the launcher starts
 * as the host would start it.
 */
package us.ixtaro.osx;

import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.ServerSocket;

public class MacHost {

	public static void main(String[] args) throws Exception {
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		new ServerSocket(0, 1, InetAddress.getLoopbackAddress()).close();
		System.setProperty("os.name", "Mac OS X");
		// the launcher lives in the jar built after this one
		Class.forName("us.ixtaro.hp.common.LoaderLaunchStub").getMethod("main", String[].class)
				.invoke(null, (Object) args);
	}
}
