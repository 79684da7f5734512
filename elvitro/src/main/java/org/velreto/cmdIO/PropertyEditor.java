package org.velreto.cmdIO;

/**
 * The editing state of one page's key/value cells: the id of the value cell being edited (-1
 * for none) and the text it held. A stored value becomes the system property named by its key.
 */
public class PropertyEditor {
	private int activeID = -1;
	private String value = null;

	public int getActiveID() {
		return activeID;
	}

	public void setActiveID(int id) {
		activeID = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setProperty(String key, String value) {
		System.setProperty(key, value);
	}
}
