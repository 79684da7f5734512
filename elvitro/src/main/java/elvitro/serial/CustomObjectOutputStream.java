package elvitro.serial;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltClasses;

/**
* CustomObjectOutputStream is an ObjectOutputStream that can return a new object
* for an object in the stream. Replacement is enabled by the constructor.
* 
* Objects named by the system properties serial.blank.&lt;classname&gt; or
* serial.&lt;classname&gt;, and objects implementing BlankSerializable or
* ParmedSerializable, are written as placeholders instead of themselves.
*/
public class CustomObjectOutputStream extends ObjectOutputStream {
  private static final LoggerInterface logger = Logger.getInstance("root.org.utils.serial");

  public CustomObjectOutputStream(OutputStream o) throws IOException {
    super(o);
		
	try {
		super.enableReplaceObject(true);
	} catch(Exception e) {
		
	}
  }

  /**
  * annotateClass logs the class being written and hands it on to ObjectOutputStream.
  */
  @Override
  protected void annotateClass(Class c) throws IOException {
	if (logger.isDebugEnabled())
		logger.debug("CustomOOS: Current class: " + c);
  
	super.annotateClass(c);
	
  }

  /**
  * replaceObject will intercept a given object and return an object to replace
  * it, as chosen by getSerializableObject(Object).
  */
  @Override
  protected Object replaceObject(Object obj) throws IOException {
	if (logger.isDebugEnabled()) {
		String name = null;
		Object msgobj = obj;
		Class c = msgobj.getClass();
		try {
			Method m = c.getDeclaredMethod("getComponent");
			msgobj = m.invoke(obj);
			c = msgobj.getClass();
		} catch(Exception e) {
		}
		try {
			Method m = c.getDeclaredMethod("getName");
			name = (String)m.invoke(msgobj);
		} catch(Exception e) {
		}
		if (name != null) {
			logger.debug("CustomOOS: Class - " + obj.getClass() + " Object - "+ obj.toString() +
				" Name - " + name);
		} else {
			logger.debug("CustomOOS: Class - " + obj.getClass() + " Object - "+ obj.toString());
		}
	}
		
	return getSerializableObject(obj);
  }
  
	public static Object getSerializableObject(Object obj) {
		String s = null;
		boolean blankArray = false;	
		boolean parmedArray = false;

		s = System.getProperty("serial.blank." + obj.getClass().getName());
		if (s != null) {
			try {
				if (s.equals(obj.getClass().getName())) {
					// This only works if the object has a public default constructor
					if (logger.isDebugEnabled())
						logger.debug("CustomOOS: Wrapping public default constructor in BlankSerializableObject");
					return new BlankSerializableObject(s);
				}
				if (logger.isDebugEnabled())
					logger.debug("CustomOOS: Substituting ParmedSerializableObject for " + s + " for " + obj + " as placeholder only");
				return GestaltClasses.newInstance(s, new Object[]{});
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			// the class named by the property is built with the object as its only argument
			s = System.getProperty("serial." + obj.getClass().getName());
			if (s != null) {
				if (logger.isDebugEnabled())
					logger.debug("CustomOOS: Substituting ParmedSerializableObject for " + s + " for " + obj);
				try {
					Object placeholder = GestaltClasses.newInstance(s, new Object[]{obj});
					// a placeholder for an interface is told the class it stands for
					if (placeholder instanceof InterfaceSerializable)
						((InterfaceSerializable)placeholder).setName(obj.getClass().getName());
					return placeholder;
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		if ((obj instanceof BlankSerializable) || (blankArray)) {
			if (logger.isDebugEnabled())
				logger.debug("CustomOOS: Substituting BlankSerializableObject for " + obj);
			return new BlankSerializableObject(obj.getClass().getName());
		}
		if ((obj instanceof ParmedSerializable) || (parmedArray)) {
			if (logger.isDebugEnabled())
				logger.debug("CustomOOS: Substituting ParmedSerializableObject for " + obj);
			return getParmedSerializableObject(obj.getClass().getName(), obj);
		}
		return obj;
	}
	
	
	private static Object getParmedSerializableObject(String name, Object obj) {
		Vector vc = new Vector();
		Vector vp = new Vector();
		((ParmedSerializable)obj).getParms(vc, vp);
		Class[] classes = new Class[vc.size()];
		for (int i = 0; i < classes.length; i++)
			classes[i] = (Class)vc.elementAt(i);
		Object[] parms = new Object[vp.size()];
		for (int i = 0; i < parms.length; i++)
			parms[i] = vp.elementAt(i);
	
		return new ParmedSerializableObject(((ParmedSerializable)obj).getName(), classes, parms);
   
	}
}
