package elvitro.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Vector;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
* CustomObjectInputStream is an ObjectInputStream that replaces the
* placeholders written by CustomObjectOutputStream with new instances
* of the classes they name.
*/
public class CustomObjectInputStream extends ObjectInputStream {
  private static final LoggerInterface logger = Logger.getInstance("root.org.utils.serial");
	
  public CustomObjectInputStream(InputStream i) throws IOException, StreamCorruptedException {
	  super(i);
		super.enableResolveObject(true);
  }

  /**
   * resolveClass logs the class being resolved and hands it on to ObjectInputStream.
   */
  @Override
  protected Class resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
    if (logger.isDebugEnabled())
    	logger.debug("CustomOIS: Current class: " + osc.getName());
    return super.resolveClass(osc);
  }

  /**
  * resolveObject will intercept a given object. If the object is
  * an instance of BlankSerializableObject or ParmedSerializable then it
  * will instantiate the appropriate object.
  */
	@Override
	protected Object resolveObject(Object obj) throws IOException {
		if (logger.isDebugEnabled())
			logger.debug("CustomOIS: Class - " + obj.getClass() + " Object - " + obj.toString());
			
		if (obj instanceof BlankSerializableObject) {
			if (logger.isDebugEnabled())
				logger.debug("CustomOIS: Substituting new instance of " + ((BlankSerializableObject)obj).getName() + " for blank serializable");
			try {
				return SecurityBypass.getForcedObject(obj, new Class[]{}, new Object[]{});
			} catch (Throwable tossed) {
				tossed.printStackTrace();
			}			
		}
	
		if (obj instanceof ParmedSerializable) {
			if (logger.isDebugEnabled())
				logger.debug("CustomOIS: Substituting new instance of " + ((ParmedSerializable)obj).getName() + " for " + obj.getClass().getName());
			Vector vc = new Vector();
			Vector vp = new Vector();
			((ParmedSerializable)obj).getParms(vc, vp);
			Class[] carray = new Class[vc.size()];
			for (int i = 0; i < carray.length; i++)
				carray[i] = (Class)vc.elementAt(i);
			Object[] parms = new Object[vp.size()];
			for (int i = 0; i < parms.length; i++)
				parms[i] = vp.elementAt(i);

			Object retobj = SecurityBypass.getForcedObject(obj, carray, parms);
			((ParmedSerializable)obj).serializeInit(retobj);
			if (retobj instanceof ParmedSerializable)
				((ParmedSerializable)retobj).serializeInit();
			return retobj;
		}
		
		return super.resolveObject(obj);
	}	
}
