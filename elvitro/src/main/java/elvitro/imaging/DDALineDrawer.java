/*
 * Draws lines onto a GraphicsLite surface by stepping along the longer axis and rounding each
 * point with an added 0.5.
 */
package elvitro.imaging;

import java.awt.Color;

public class DDALineDrawer extends Drawer implements LineRenderer {

  String algorithm;
  public DDALineDrawer() {
    algorithm = "DDA";
  }

  public String getAlgorithm() { return algorithm; }

  public void drawLine(GraphicsLite surface, int x1, int y1, int x2, int y2, Color c) {
      // For (0,0) to (3,6), length is 6, so each step moves 0.5 in x and 1 in y.
      int length = Math.abs(x2 - x1);
      if(Math.abs(y2 - y1) > length) length = Math.abs(y2-y1);

      double    xincrement = (double)(x2 - x1) / length,
	             yincrement = (double)(y2 - y1) / length;
      double x = x1 + 0.5,
	    y = y1 + 0.5;
      for(int i = 1; i <= length; i++) {
    surface.pixel((int)x, (int)y, c);
	x += xincrement;
	y += yincrement;
      }
  }
}
