package org.velreto;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A console's receiver of the output its commands send back over RMI.
 */
public interface RMIClientInterface extends Remote {

	public Object fire(RMIEvent evt) throws RemoteException;
}
