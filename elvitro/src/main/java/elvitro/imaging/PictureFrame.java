package elvitro.imaging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * PictureFrame 
 *
 *         Draw a frame around a component.
 *
 */

public class PictureFrame
{
    protected static Color color1 = new Color(126,126,126); // darkest
    protected static Color color2 = new Color(194,194,194); // medium
    protected static Color color3 = new Color(242,242,242); // light

    protected static Color xcolor1 = new Color(74,90,123);    // dark
    protected static Color xcolor2 = new Color(57,115,203);   // medium
    protected static Color xcolor3 = new Color(74,132,214);    // light
    protected static Color xcolor4 = new Color(49,74,115);    // darkest

    /**
     * Read once when the class loads, so the style is fixed for the life of the process.
     */
    private static final boolean MacOSX =
	System.getProperty("os.name").equals("Mac OS X");

    static final LoggerInterface logger =
	Logger.getInstance("root.org.utils.gui");

    public static void frame(java.awt.Graphics g, Component c) {

	if (logger.isDebugEnabled())
	    logger.debug("PictureFrame: paint");

	// Make sure we have a graphics context.
	if (g == null) {
	    // Fails at once, naming the component.
	    throw new NullPointerException("BorderScrollFrame: component " +
					   c + " has a null Graphics");
	}

	// Find the component
	Dimension cd = c.getSize();
	// The location is in the parent's coordinates, so g must draw in that space.
	Point p = c.getLocation();

	// Four one-pixel rings, 4 down to 1 pixel outside the component, drawn outermost first.
	if (MacOSX) {
	    g.setColor(xcolor4);
	    drawXHorizontal(g,p.x-4,p.y-4,cd.width+8); // TOP
	    drawXVertical(g,p.x-4,p.y-4,cd.height+8); // LEFT
	    drawXHorizontal(g,p.x-4,p.y+cd.height+4,cd.width+8); // BOTTOM
	    drawXVertical(g,p.x+cd.width+4,p.y-4,cd.height+8); // RIGHT

	    g.setColor(xcolor3);
	    drawXHorizontal(g,p.x-3,p.y-3,cd.width+6); // TOP
	    drawXVertical(g,p.x-3,p.y-3,cd.height+6); // LEFT
	    drawXHorizontal(g,p.x-3,p.y+cd.height+3,cd.width+6); // BOTTOM
	    drawXVertical(g,p.x+cd.width+3,p.y-3,cd.height+6); // RIGHT

	    g.setColor(xcolor2);
	    drawXHorizontal(g,p.x-2,p.y-2,cd.width+4); // TOP
	    drawXVertical(g,p.x-2,p.y-2,cd.height+4); // LEFT
	    drawXHorizontal(g,p.x-2,p.y+cd.height+2,cd.width+4); // BOTTOM
	    drawXVertical(g,p.x+cd.width+2,p.y-2,cd.height+4); // RIGHT

	    g.setColor(xcolor1);
	    drawXHorizontal(g,p.x-1,p.y-1,cd.width+2); // TOP
	    drawXVertical(g,p.x-1,p.y-1,cd.height+2); // LEFT
	    drawXHorizontal(g,p.x-1,p.y+cd.height+1,cd.width+2); // BOTTOM
	    drawXVertical(g,p.x+cd.width+1,p.y-1,cd.height+2); // RIGHT
	} else {
	    // draw a frame around the viewport
	    drawHorizontal(g,p.x-5,p.y-5,cd.width+10); // TOP
	    drawVertical(g,p.x-5,p.y-5,cd.height+10); // LEFT
	    drawHorizontal(g,p.x-5,p.y+cd.height+5,cd.width+10);
	    drawVertical(g,p.x+cd.width+5,p.y-5,cd.height+10); // RIGHT
	}
    }

    /**
     * Draws in g's current colour. The caller sets it beforehand.
     */
    static void drawXHorizontal(java.awt.Graphics g, int x, int y, int width) {
	// left corner
	g.drawLine(x,y,x,y);
	// top border
	g.drawLine(x,y,x+width,y);
    }

    static void drawXVertical(java.awt.Graphics g, int x, int y, int height) {
	 // left corner
	 g.drawLine(x,y,x,y);
	 // left border
	g.drawLine(x,y,x,y+height);
    }

    /**
     * Sets its own colours and leaves g set to color3.
     */
    static void drawHorizontal(java.awt.Graphics g, int x, int y, int width) {
	 // left corner
	g.setColor(color1);
	g.drawLine(x,y,x,y);
	// top border
	g.setColor(color2);
	g.drawLine(x+1,y,x+width,y);
	// One color2 pixel below the corner links the outer edge to the inner row.
	g.drawLine(x,y+1,x,y+1);
	// inner border
	g.setColor(color3);
	g.drawLine(x+1,y+1,x+width,y+1);
    }

    static void drawVertical(java.awt.Graphics g, int x, int y, int height) {
	// left corner
	g.setColor(color1);
	g.drawLine(x,y,x,y);
	// left border
	g.setColor(color2);
	g.drawLine(x,y+1,x,y+height);
	g.drawLine(x+1,y,x+1,y);
	// inner border
	g.setColor(color3);
	g.drawLine(x+1,y+1,x+1,y+height);
    }

}
