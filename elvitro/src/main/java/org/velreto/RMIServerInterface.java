package org.velreto;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The command server over RMI, bound as org.velreto.RMIServer.
 */
public interface RMIServerInterface extends Remote {

	/**
	 * Starts what the event asks for and returns its pid, 0 when it cannot run.
	 */
	public Object fire(RMIEvent evt) throws RemoteException;
}
