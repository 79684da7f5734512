/*
 * Boxes a boolean, short, int, long or char value in a serializable holder and can report the
 * matching primitive type.
 */
package elvitro.serial;

import java.io.Serializable;

public class PrimitiveWrapper implements Serializable {
	Object wrapper = null;
	
	public PrimitiveWrapper(boolean primitive) {
		wrapper = new Boolean(primitive);
	}
	public PrimitiveWrapper(short primitive) {
		wrapper = new Short(primitive);
	}
	public PrimitiveWrapper(int primitive) {
		wrapper = new Integer(primitive);
	}
	public PrimitiveWrapper(long primitive) {
		wrapper = new Long(primitive);
	}
	public PrimitiveWrapper(char primitive) {
		wrapper = new Character(primitive);
	}
	/**
	 * Maps the boxed value back to its primitive Class, for example an Integer to int.class, which
	 * ParmedSerializableObject.getParms uses to rebuild constructor parameter types.
	 */
	public Class getPrimitiveClass() {
		if (wrapper instanceof Boolean)
			return Boolean.TYPE;
		if (wrapper instanceof Short)
			return Short.TYPE;
		if (wrapper instanceof Integer)
			return Integer.TYPE;
		if (wrapper instanceof Long)
			return Long.TYPE;
		if (wrapper instanceof Character)
			return Character.TYPE;
			
		System.out.println("Unknown primitive class " + wrapper.getClass().getName());
		return null;
	}
	public Object getObject() {
		return wrapper;
	}
}
