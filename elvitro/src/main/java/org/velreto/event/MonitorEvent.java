package org.velreto.event;

import java.util.EventObject;
import java.util.Map;

/**
 * A task launched or terminated, described by its user info: NSApplicationName,
 * NSApplicationPath and NSApplicationProcessIdentifier (a Long).
 */
public class MonitorEvent extends EventObject {
	static final long serialVersionUID = 2877151376183218093L;
	private Map<String, ?> userInfo;

	public MonitorEvent(Object source, Map<String, ?> userInfo) {
		super(source);
		this.userInfo = userInfo;
	}

	public Map<String, ?> getUserInfo() {
		return userInfo;
	}
}
