/*
 * Contract for objects rebuilt from a class name and constructor arguments supplied as parallel
 * type and value vectors.
 */
package elvitro.serial;

import java.util.Vector;

public interface ParmedSerializable {
	public abstract String getName();
	public abstract String getSerializedName();
	public abstract void serializeInit();
	public abstract void serializeInit(Object created);
	public abstract void getParms(Vector<Class<?>> c, Vector<Object> p);
}
