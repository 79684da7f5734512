package elvitro.imaging;

import java.awt.Color;
import java.awt.Rectangle;

/*
 LineRenderer
 
 This interface embodies the algorithm for rendering lines on
 a raster display.
 
 The primary benefit conferred by this interface is a clean 
 separation between the line rendering routine and any other 
 context dependent information needed by the routine. For
 instance, the set of pixel rendering routines available.
 
 Used in conjunction with GraphicsLite
 */

public interface
LineRenderer
{
    public abstract String getAlgorithm();
    /**
     * Pixels are written through g and kept within the rectangle last given to setClip.
     */
    public abstract void drawLine(GraphicsLite g, int x1, int y1, int x2, int y2, Color c);
    /**
     * Gets the caller's Rectangle instance.
     */
    public abstract void setClip(Rectangle r);
}
