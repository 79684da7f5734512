/*
 * Declares the drawing surface: a current color, per-pixel writes, a clip rectangle, a background,
 * the resulting Image, and line, rectangle and oval primitives. Each primitive comes in four
 * overloads that add an explicit Color, a notify flag, or both. setLineRenderer plugs in a
 * LineRenderer; DoubleLineDrawer and EFastLineDrawer take a GraphicsLite in drawLine and plot only
 * through pixel.
 */
package elvitro.imaging;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;

public interface GraphicsLite {



	public void setColor(Color c);

	public Color getColor();

	/**
	 * The line renderers call this once for each plotted point, passing the color explicitly and
	 * doing no bounds checks of their own.
	 */
	public void pixel(int x, int y, Color c);

	public void setLineRenderer(LineRenderer alg);
	
	public Rectangle getClipBounds();

	public void setClip(int x, int y, int width, int height);

	public Image getImage();

	public void setBackground();

	public void setBackground(int width, int height, int bits[]);


	// ============================= DRAW LINES ============================
	public void drawLine(int x1, int y1, int x2, int y2);


	public void drawLine(int x1, int y1, int x2, int y2, Color color);

	public void drawLine(int x1, int y1, int x2, int y2, boolean notify);

	public void drawLine(int x1, int y1, int x2, int y2, Color color, boolean notify);

	// ============================= DRAW RECTANGLES ============================
	public void drawRect(int x, int y, int width, int height);

	public void drawRect(int x, int y, int width, int height, Color color);

	public void drawRect(int x, int y, int width, int height, boolean notify);

	public void drawRect(int x, int y, int width, int height, Color color, boolean notify);

	public void fillRect(int x, int y, int width, int height);

	public void fillRect(int x, int y, int width, int height, Color color);

	public void fillRect(int x, int y, int width, int height, boolean notify);

	public void fillRect(int x, int y, int width, int height, Color color, boolean notify);

	// ============================= DRAW OVALS ============================
	public void drawOval(int x, int y, int width, int height);

	public void drawOval(int x, int y, int width, int height, Color color);

	public void drawOval(int x, int y, int width, int height, boolean notify);

	public void drawOval(int x, int y, int width, int height, Color color, boolean notify);

	public void fillOval(int x, int y, int width, int height);

	public void fillOval(int x, int y, int width, int height, Color color);

	public void fillOval(int x, int y, int width, int height, boolean notify);

	public void fillOval(int x, int y, int width, int height, Color color, boolean notify);

}
