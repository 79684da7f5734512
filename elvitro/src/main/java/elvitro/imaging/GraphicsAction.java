/*
 * Constructed from an int method code and a Vector of parameters, but stores neither.
 */
package elvitro.imaging;

import java.util.Vector;

public class GraphicsAction
{
	public GraphicsAction(int method, Vector parms)
	{}
}
