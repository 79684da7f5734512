package elvitro.serial;

import java.lang.reflect.Constructor;

/**
 * Builds the object a placeholder names through the constructor with the given parameter types,
 * even one that is not public.
 */
public class SecurityBypass {

	/**
	 * @param placeholder a BlankSerializableObject or a ParmedSerializable naming the class
	 */
	public static Object getForcedObject(Object placeholder, Class[] types, Object[] parms) {
		String name = placeholder instanceof BlankSerializableObject
				? ((BlankSerializableObject) placeholder).getName()
				: ((ParmedSerializable) placeholder).getName();
		try {
			Class c = Class.forName(name);
			Constructor cnst = c.getDeclaredConstructor(types);
			cnst.setAccessible(true);
			return cnst.newInstance(parms);
		} catch (Exception ex) {
			throw new IllegalStateException(new StringBuilder("SecurityBypass: cannot build ")
					.append(name).toString(), ex);
		}
	}
}
