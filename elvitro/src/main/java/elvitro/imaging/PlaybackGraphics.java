/*
 * Implements GraphicsLite with no visible output: colour, clip and line renderer are only stored,
 * every draw, fill, pixel and background call does nothing, and getImage returns null. A caller
 * can run a sequence of GraphicsLite operations against it and afterwards read back only the last
 * colour and clip set.
 */
package elvitro.imaging;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * PlaybackGraphics
 *
 *         Null graphics for reading back operations
 *
 */

public class PlaybackGraphics implements GraphicsLite
{
    /**
     * Each stays null until its setter is called.
     */
    Color color;
    Rectangle cliparea;

    LineRenderer lr;

    public PlaybackGraphics() { }

    /**
     * Stores the renderer without passing it the clip, unlike IntGraphics.
     */
    public void setLineRenderer(LineRenderer lr) { this.lr = lr; }

    public void setColor(Color c) { color = c; }
    public Color getColor() { return color; }

    /**
     * Returns null if setClip has not been called.
     */
    public Rectangle getClipBounds() { return cliparea; }
    /**
     * The new rectangle is only stored; no renderer is told about it.
     */
    public void setClip(int x, int y, int width, int height) {
        cliparea = new Rectangle(x,y,width,height);
    }

    public void pixel(int x, int y, Color c) { }

    public void drawLine(int x1, int y1, int x2, int y2) { }
    public void drawLine(int x1, int y1, int x2, int y2, Color c) { }
    public void drawLine(int x1, int y1, int x2, int y2, boolean notify) { }
    public void drawLine(int x1, int y1, int x2, int y2, Color c, boolean notify) { } 

    public void drawRect(int x, int y, int width, int height) { }
    public void drawRect(int x, int y, int width, int height, Color c) { }
    public void drawRect(int x, int y, int width, int height, boolean notify) { }
    public void drawRect(int x, int y, int width, int height, Color c, boolean notify) { }

    public void fillRect(int x, int y, int width, int height) { }
    public void fillRect(int x, int y, int width, int height, Color c) { }
    public void fillRect(int x, int y, int width, int height, boolean notify) { }
    public void fillRect(int x, int y, int width, int height, Color c, boolean notify) { }

    public void drawOval(int x, int y, int width, int height) { }
    public void drawOval(int x, int y, int width, int height, Color c) { }
    public void drawOval(int x, int y, int width, int height, boolean notify) { }
    public void drawOval(int x, int y, int width, int height, Color c, boolean notify) { }

    public void fillOval(int x, int y, int width, int height) { }
    public void fillOval(int x, int y, int width, int height, Color c) { }
    public void fillOval(int x, int y, int width, int height, boolean notify) { }
    public void fillOval(int x, int y, int width, int height, Color c, boolean notify) { }

    /**
     * No pixels exist, so callers get null here.
     */
    public Image getImage() { return null; }

    public void setBackground() { }
    public void setBackground(int width, int height, int pixels[]) { }
}
