/*
 * Stand-in for javax.rmi.PortableRemoteObject, which left the JDK with CORBA. The served jars
 * export through a call that wants rmic stubs Java 17 no longer has, so this one exports the
 * object itself over JRMP on an anonymous port, which lets Naming.rebind hand it out.
 */
package javax.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class PortableRemoteObject {

	protected PortableRemoteObject() throws RemoteException {
		UnicastRemoteObject.exportObject((Remote) this, 0);
	}
}
