package elvitro.serial;

import java.io.Serializable;

/**
 * Placeholder written by CustomObjectOutputStream for an object that is not serialized: it names
 * the class, and CustomObjectInputStream builds a new instance of it on reading.
 *
 * @see CustomObjectOutputStream
 * @see CustomObjectInputStream
 */
public class BlankSerializableObject implements Serializable {
	static final long serialVersionUID = -5207341139418812297L;
	String name;

	public BlankSerializableObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
