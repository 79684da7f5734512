/*
 * A handler claims names through isHandled, and ContextFileLoader then uses its stream.
 */
package elvitro.psuedoGestalt.context;

import java.io.InputStream;

public interface ContextResourceHandler {
	
	public boolean isHandled(String name);
	public InputStream getResourceAsStream(String name);

}
