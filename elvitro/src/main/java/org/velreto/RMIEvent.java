package org.velreto;

import java.io.Serializable;

/**
 * What crosses RMI between a console and the command server: a command line, a Vector describing
 * a reflective call, or a reply [pid, text]; with the name the sending client is bound under.
 */
public class RMIEvent implements Serializable {
	static final long serialVersionUID = -6022216781407373263L;
	private Object parm;
	private String clientName;

	public RMIEvent(Object parm, String clientName) {
		this.parm = parm;
		this.clientName = clientName;
	}

	public Object getParm() {
		return parm;
	}

	public String getClientName() {
		return clientName;
	}

	public String toString() {
		return new StringBuilder("RMIEvent ").append(parm).append(" from ").append(clientName).toString();
	}
}
