/*
 * Base for line drawers: holds a clip rectangle and tests whether a box overlaps it, edges
 * inclusive.
 */
package elvitro.imaging;

import java.awt.Rectangle;

public class Drawer {

	Rectangle cliparea;

	public void setClip(Rectangle r) {
		cliparea = r;
	}
	
	/**
	 * setClip must have been called first, because cliparea is read directly.
	 */
	public boolean inBounds(int x, int y, int width, int height) {
		if (x + width >= cliparea.x && x <= cliparea.x + cliparea.width)
			if (y + height >= cliparea.y && y <= cliparea.y + cliparea.height)
				return true;
		return false;
	}

}
