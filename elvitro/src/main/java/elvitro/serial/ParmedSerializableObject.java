/*
 * Holds a class name and constructor argument types and values so that an instance can be built
 * later. getParms hands them back as parallel vectors. The constructor stores boolean, short, int
 * and long arguments as PrimitiveWrapper entries, and getParms undoes that, so callers get back
 * the primitive types they passed in.
 */
package elvitro.serial;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

/**
* ParmedSerializableObject
* 
* Placeholder written by CustomObjectOutputStream for a ParmedSerializable object.
* It holds the class name together with the constructor parameter classes and
* values, from which CustomObjectInputStream builds a new instance.
*
* @see CustomObjectOutputStream
* @see CustomObjectInputStream
*/
public class ParmedSerializableObject implements Serializable, ParmedSerializable {
	/**
	 * Class name, returned by both getName and getSerializedName.
	 */
	String name;
	/**
	 * Parameter types, parallel to parms; a wrapped primitive slot holds PrimitiveWrapper.class.
	 */
	Class<?>[] classes;
	Object[] parms;
	
	static final long serialVersionUID = 6437648825117615334L;
	
	/**
	 * Requires parms to have at least classes.length entries, and each boolean, short, int or long
	 * slot must hold the matching boxed value or the cast throws ClassCastException. Example:
	 * classes {int.class, String.class} with parms {5, "x"} are stored as {PrimitiveWrapper.class,
	 * String.class} and {wrapper of 5, "x"}. Other types, char included, are kept as given.
	 */
	public ParmedSerializableObject(String name, Class<?>[] classes, Object[] parms) {
		this.name = name;
		this.classes = new Class[classes.length];
		this.parms = new Object[parms.length];
		// Wrap primitive parameters in a PrimitiveWrapper
		for (int i = 0; i < classes.length; i++) {
			if (classes[i] == Boolean.TYPE) {
					PrimitiveWrapper typewrap = new PrimitiveWrapper(((Boolean)parms[i]).booleanValue());
					this.classes[i] = typewrap.getClass();
					this.parms[i] = typewrap;
			} else if (classes[i] == (Short.TYPE)) {
					PrimitiveWrapper typewrap = new PrimitiveWrapper(((Short)parms[i]).shortValue());
					this.classes[i] = typewrap.getClass();
					this.parms[i] = typewrap;
			} else if (classes[i] == (Integer.TYPE)) {
					PrimitiveWrapper typewrap = new PrimitiveWrapper(((Integer)parms[i]).intValue());
					this.classes[i] = typewrap.getClass();
					this.parms[i] = typewrap;
			} else if (classes[i] == (Long.TYPE)) {
					PrimitiveWrapper typewrap = new PrimitiveWrapper(((Long)parms[i]).longValue());
					this.classes[i] = typewrap.getClass();
					this.parms[i] = typewrap;
			} else {
				this.classes[i] = classes[i];
				this.parms[i] = parms[i];
			}
		}
	}
	
	/**
	 * Both serializeInit hooks do nothing for this class.
	 */
	@Override
	public void serializeInit() { }
	@Override
	public void serializeInit(Object created) { }
	
	// searches for a constructor whose parameters match the given fields; no object is built yet
	public static ParmedSerializableObject getSerializableObject(Constructor<?>[] cnsts, Field[] fields) {
		ParmedSerializableObject serialObject = null;
		System.out.println("getSerializableObject with " + cnsts.length + " constructors " + fields.length + " fields");
		// an array with the number of matched parms for this constructor
		int[] cnstsUsed = new int[cnsts.length];
		
		int[] cnstAmbiguous = new int[cnsts.length];
		
		// Each parameter type is compared with every field type, and cnstsUsed gains one for each
		// matching field. A parameter matching no field resets the count to 0, and a type matched
		// by two or more fields marks the constructor ambiguous; either case stops the scan of
		// that constructor. Example: (String, int) against fields String, int, int ends with count
		// 3 and ambiguous set.
		for (int cnstIdx = 0; cnstIdx < cnsts.length; cnstIdx++) {
			Class[] parms = cnsts[cnstIdx].getParameterTypes();
			for (int parmsIdx = 0; parmsIdx < parms.length; parmsIdx++) {
				Class<?> parmClazz = parms[parmsIdx];
				System.out.println("parm class is " + parmClazz);
				int cnt = 0;
				int first = -1;
				for (int fieldsIdx = 0; fieldsIdx < fields.length; fieldsIdx++) {
					System.out.println("field class is " + fields[fieldsIdx].getType());
					if (parmClazz.equals(fields[fieldsIdx].getType())) {
						System.out.println("got a match");
						cnstsUsed[cnstIdx]++;
						/* remember the first field matching this class type */
						if (first == -1) {
							first = fieldsIdx;
						}
						cnt++;
					}
				}
				if (first == -1) {
					cnstsUsed[cnstIdx] = 0;
					break;
				} else if (cnt > 1) {
					// not worth it
					cnstAmbiguous[cnstIdx] = 1;
					break;
				}
			}
		}
		// Takes the lowest-index constructor with a positive count that is not ambiguous.
		int best = -1;
		for (int cnstIdx = 0; cnstIdx < cnsts.length; cnstIdx++) {
			if ((cnstsUsed[cnstIdx] > 0) && (cnstAmbiguous[cnstIdx] == 0)) {
				System.out.println("factory found a best");
				best = cnstIdx;
				break;
			}
		}
		
		if ((best == -1) || (best >=(cnsts.length-1))) {
			return serialObject;
		}
		
		for (int cnstIdx = best; cnstIdx < cnsts.length; cnstIdx++) {
			if ((cnstsUsed[cnstIdx] > best) && (cnstAmbiguous[cnstIdx] == 0)) {
				best = cnstIdx;
			}
		}
		

		
		return serialObject;
	}
	
	@Override
	public String getName() { return name; }
	@Override
	public String getSerializedName() { return name; }
	/**
	 * Appends to the caller's vectors without clearing them, turning each PrimitiveWrapper back
	 * into its primitive class and boxed value, so the example above yields {int.class,
	 * String.class} and {5, "x"}.
	 */
	@Override
	public void getParms(Vector<Class<?>> c, Vector<Object> p) {
		for (int i = 0; i < classes.length; i++) {
			if (classes[i] == PrimitiveWrapper.class)
				c.addElement(((PrimitiveWrapper)parms[i]).getPrimitiveClass());
			else 
				c.addElement(classes[i]);
		}
		for (int i = 0; i < parms.length; i++) {
			if (classes[i] == PrimitiveWrapper.class)
				p.addElement(((PrimitiveWrapper)parms[i]).getObject());
			else 
				p.addElement(parms[i]);
		}
	}
}
