/*
 * Renders shapes into an int array of packed ARGB pixels that a MemoryImageSource exposes as an
 * animated AWT Image, so writing the array and then calling newPixels updates that Image. Lines go
 * either to a pluggable LineRenderer or to a built-in slope-intercept routine, while rectangles
 * and ovals are rasterised here and clipped to both the buffer size and the current clip
 * rectangle. setClip and setLineRenderer keep the renderer's clip equal to this object's clip.
 * setLineRenderer must run before the drawLine overloads that delegate to it. A static 3×3 matrix,
 * changed by rotate, maps points in translate.
 */
package elvitro.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

/****************************************************************************
 *           IntGraphics
 *
 *           Graphics by integer computations on an int array
 ****************************************************************************/

public class IntGraphics extends Drawer implements GraphicsLite, ImageObserver
{
    /**
     * Row-major pixels with stride size.width, so pixel (x,y) is at x+y*size.width; the same array
     * backs mis, so writes here reach image after a newPixels call.
     */
    int iimage[];
    /**
     * Copy of the pixels written by the two setBackground methods, with the same length and layout
     * as iimage.
     */
    int background[];
    MemoryImageSource mis;
    Image image;
    Dimension size;
    Color color = Color.white;
    /**
     * Clip read by the shape routines here and pushed to lr; it starts as the whole buffer.
     */
    Rectangle cliparea;
    /**
     * Static, so rotate calls on any instance add to the same total.
     */
    static double theta = 0;
        
    public IntGraphics(Dimension d, Color bgc) {
        size = d;
        cliparea = new Rectangle(d);
        iimage = new int[size.width*size.height];
        background = new int[iimage.length];
        for (int i=0; i<iimage.length; i++)
            iimage[i] = bgc.getRGB();
        
        mis = new MemoryImageSource(size.width, size.height, iimage, 0, size.width);
        // Animation must be on for newPixels to push changed regions to the Image's consumers;
        // otherwise those calls are ignored.
        mis.setAnimated(true);
        
        image = Toolkit.getDefaultToolkit().createImage(mis);
    }

    public IntGraphics(Dimension d) {
        this(d, Color.white);
    }

    /**
     * Bit flags ORed into transforms; of these, only rotate sets one (ROTATE).
     */
    static final int ROTATE  = 1;
    static final int OFFSETX = 2;
    static final int OFFSETY = 4;
    static final int SCALEX  = 8;
    static final int SCALEY  = 16;
    int transforms = 0;
    /**
     * Static matrix shared by every instance: translate uses entries 0,1 and 3,4 as the linear
     * part and 6,7 as the offset, so (0,0) maps to (340,-275).
     */
    static double tm[] = {-17500,0,0,0,17500,0,340,-275,1};
    static final Vector tracker = new Vector();

    /**
     * The int angle goes to Math.cos and Math.sin and so is taken as radians; each call rotates
     * the vectors (tm[0],tm[1]) and (tm[3],tm[4]), so repeated calls compose. tm[0] and tm[3] are
     * saved first because the tm[1] and tm[4] lines still need their old values after they are
     * overwritten.
     */
    public void rotate(int theta) {
        this.theta += theta;
        transforms |= ROTATE;
        double tm0 = tm[0];
        double tm3 = tm[3];
        tm[0] = tm0*Math.cos(theta) + tm[1]*-Math.sin(theta);
        tm[1] = tm0*Math.sin(theta) + tm[1]* Math.cos(theta);
        tm[3] = tm3*Math.cos(theta) + tm[4]*-Math.sin(theta);
        tm[4] = tm3*Math.sin(theta) + tm[4]* Math.cos(theta);
    }

    /**
     * Results truncate toward zero; with the initial matrix translate(1,1) gives (-17500+340,
     * 17500-275) = (-17160, 17225).
     */
    public Point translate(int x, int y) {
        int tx = (int)(tm[0]*x + tm[3]*y + tm[6]);
        int ty = (int)(tm[1]*x + tm[4]*y + tm[7]);
        return new Point(tx,ty);
    }
        
    public Image getImage() {
        return image;
    }

    /**
     * Returning true tells the image producer that further updates are still wanted.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
        return true;
    }

    /**
     * Neither clips nor calls newPixels, so the change reaches the Image only with a later update
     * call covering this pixel.
     */
    public void pixel(int x, int y, Color c) {
        iimage[x+y*size.width] = c.getRGB();
    }
    void update(int x, int y) {
        mis.newPixels(x,y,1,1);
    }
    void update(int x, int y, int width, int height) {
        mis.newPixels(x,y,width,height);
    }

    LineRenderer lr = null;
    /**
     * Also hands the current clip to the renderer, so lines it draws obey the same clip as the
     * shapes here.
     */
    public void setLineRenderer(LineRenderer lr) {
        this.lr = lr;
        lr.setClip(cliparea);
    }

    public void setColor(Color c) { color = c; }
    public Color getColor() { return color; }

    /**
     * Delegates to lr, which is null until setLineRenderer runs. The notify flag in the overloads
     * below is not used.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        lr.drawLine(this, x1,y1,x2,y2,color);
    }

    public void drawLine(int x1, int y1, int x2, int y2, boolean notify) {
        lr.drawLine(this, x1,y1,x2,y2,color);
    }

    public void drawLine(int x1, int y1, int x2, int y2, Color c, boolean notify) {
        lr.drawLine(this, x1,y1,x2,y2,c);
    }

    /**
     * Built-in routine that bypasses lr. It proceeds only when inBounds accepts either endpoint,
     * then clamps the bounding box to the buffer and the clip, with r and b exclusive.
     */
    public void drawLine(int x1, int y1, int x2, int y2, Color c) {

        if (inBounds(x1,y1,0,0) || inBounds(x2,y2,0,0)) {
            int lp, rp, tp, bp;

            if (x1>x2) {rp=x1; lp=x2;} else {lp=x1; rp=x2;}
            if (y1>y2) {bp=y1; tp=y2;} else {tp=y1; bp=y2;}

            int l = Math.max(0,Math.max(lp,cliparea.x));
            int r = Math.min(size.width,Math.min(rp,cliparea.x+cliparea.width));
            int t = Math.max(0,Math.max(tp,cliparea.y));
            int b = Math.min(size.height,Math.min(bp,cliparea.y+cliparea.height));
            
            // The vertical case is handled apart because the slope formula would divide by zero;
            // it fills rows t to b-1 in column x1.
            if (x1==x2)
                for (int j=t; j<b; j++) {
                    iimage[x1+j*size.width] = c.getRGB();
                    update(x1,j);
                }
            else {
                // From (0,0) to (2,10): slope 5, intercept 0, so columns 0 and 1 get rows 0 and 5,
                // and column 2 is left out because r is exclusive.
                double slope = ((y1==y2) ? 0.0 : (double)(y2-y1) / (x2-x1));
                double intercept = -(slope*x1) + y1;

                // Exactly one pixel is written per column; columns whose row lies outside the
                // clip are skipped.
                for (int i=l; i<r; i++) {
                    int j = (int)(slope*i + intercept);
                    if (j<t || j>=b)
                        continue;
                    iimage[i+j*size.width] = c.getRGB();
                    update(i,j);
                }
            }
        }
    }

    /**
     * Outlines the clamped box: top and bottom rows first, then the left and right columns between
     * them.
     */
    public void drawRect(int x, int y, int width, int height, Color c) {
        if (!inBounds(x,y,width,height)) return;

        int l = Math.max(0,Math.max(x,cliparea.x));
        int r = Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        int t = Math.max(0,Math.max(y,cliparea.y));
        int b = Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        for (int i=l; i<r; i++) iimage[i + t*size.width] = c.getRGB();
        // r and b are exclusive: the bottom row is b-1 and the right column r-1.
        for (int i=l; i<r; i++) iimage[i + (b-1)*size.width] = c.getRGB();
        for (int j=t+1; j<(b-1); j++) {
            iimage[l + j*size.width] = c.getRGB(); update(l,j);
            iimage[r-1 + j*size.width] = c.getRGB(); update(r-1,j);
        }
    }

    public void drawRect(int x, int y, int width, int height) {
        drawRect(x,y,width,height,color);
    }
    public void drawRect(int x, int y, int width, int height, boolean notify) {
        drawRect(x,y,width,height,color);
    }
    public void drawRect(int x, int y, int width, int height, Color c, boolean notify) {
        drawRect(x,y,width,height,c);
    }

    public void fillRect(int x, int y, int width, int height) {
        fillRect(x,y,width,height,color);
    }
        
    public void fillRect(int x, int y, int width, int height, boolean notify) {
        fillRect(x,y,width,height,color);
    }
    public void fillRect(int x, int y, int width, int height, Color c, boolean notify) {
        fillRect(x,y,width,height,c);
    }

    /**
     * Fills every pixel in columns l to r-1 and rows t to b-1, with one newPixels call per pixel.
     */
    public void fillRect(int x, int y, int width, int height, Color c) {
        if (!inBounds(x,y,width,height)) return;

        int l = Math.max(0,Math.max(x,cliparea.x));
        int r = Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        int t = Math.max(0,Math.max(y,cliparea.y));
        int b = Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        for (int i=l; i<r; i++)
            for (int j=t; j<b; j++) {
                iimage[i+j*size.width] = c.getRGB();
                update(i,j);
            }
    }

    public void drawOval(int x, int y, int width, int height) {
        drawOval(x,y,width,height,color);
    }
    public void drawOval(int x, int y, int width, int height, boolean notify) {
        drawOval(x,y,width,height,color);
    }
    public void drawOval(int x, int y, int width, int height, Color c, boolean notify) {
        drawOval(x,y,width,height,c);
    }

    /**
     * Walks the clamped columns, computes the oval's half-height ycomp at each one, and plots the
     * two points cy+ycomp and cy-ycomp.
     */
    public void drawOval(int x, int y, int width, int height, Color c) {
        if (!inBounds(x,y,width,height)) return;

        int l = Math.max(0,Math.max(x,cliparea.x));
        int r = Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        int t = Math.max(0,Math.max(y,cliparea.y));
        int b = Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        // Integer halves: width 21 gives halfWidth = 10.
        int halfWidth = width/2;
        int halfHeight = height/2;
        int cx = x+halfWidth;
        int cy = y+halfHeight;

        int ycomp = 0;
        // halfHeight*sin(acos(d/halfWidth)) is the half-height at offset d. With halfWidth=10,
        // halfHeight=5, d=6 it is 5*0.8 = 4.
        int lastcomp = (int)(halfHeight*Math.sin(Math.acos((double)(l-cx)/halfWidth)));
        // With halfWidth 0 (width 0 or 1) the ratio is infinite or NaN, so acos gives NaN,
        // (int)NaN is 0, and every column plots at cy.
        for (int i=l; i<r; i++) {
            ycomp = (int)(halfHeight*Math.sin(Math.acos((double)(i-cx)/halfWidth)));
            // A jump of more than one row between neighbouring columns would leave gaps where the
            // curve is steep, so vertical runs join the two heights.
            if(Math.abs(ycomp-lastcomp)>1) {
                // Fill in the blanks on this pie slice
                drawLine(i,cy+ycomp,i,cy+lastcomp,c);
                drawLine(i,cy-ycomp,i,cy-lastcomp,c);
            }
            // Rows outside the clip are not drawn.
            if (cy+ycomp>=t && cy+ycomp<b) {
                iimage[i+(cy+ycomp)*size.width] = c.getRGB();
                update(i,cy+ycomp);
            }
            if (cy-ycomp>=t && cy-ycomp<b) {
                iimage[i+(cy-ycomp)*size.width] = c.getRGB();
                update(i,cy-ycomp);
            }
            lastcomp = ycomp;
        }
        // Fill in the right edge
        drawLine(r-1,cy-ycomp,r-1,cy+ycomp,c);
    }

    public void fillOval(int x, int y, int width, int height) {
        fillOval(x,y,width,height,color);
    }
    public void fillOval(int x, int y, int width, int height, boolean notify) {
        fillOval(x,y,width,height,color);
    }
    public void fillOval(int x, int y, int width, int height, Color c, boolean notify) {
        fillOval(x,y,width,height,c);
    }

    public void fillOval(int x, int y, int width, int height, Color c) {
        if (!inBounds(x,y,width,height)) return;

        int l = Math.max(0,Math.max(x,cliparea.x));
        int r = Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        int t = Math.max(0,Math.max(y,cliparea.y));
        int b = Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        int halfWidth = width/2;
        int halfHeight = height/2;
        int cx = x+halfWidth;
        int cy = y+halfHeight;

        for (int i=l; i<r; i++) {
            // Same half-height formula as drawOval; the two loops below split each column at cy so
            // the clip rows t and b bound each half.
            int ycomp = (int)(halfHeight*Math.sin(Math.acos((double)(i-cx)/halfWidth)));
            // Each column is filled from cy-ycomp up to cy+ycomp-1, within rows t to b.
            for (int j=Math.max(cy,t); j<Math.min(cy+ycomp,b); j++) {
                iimage[i + j*size.width] = c.getRGB(); update(i,j);
            }
            for (int j=Math.max(cy-ycomp,t); j<Math.min(cy,b); j++) {
                iimage[i + j*size.width] = c.getRGB(); update(i,j);
            }
        }
    }

    /**
     * The source stride is width, not size.width. Only the overlap of the two sizes is copied, and
     * entries equal to ~0 (all bits set) leave both arrays unchanged at that spot. The notified
     * region starts at the origin.
     */
    public void setBackground(int width, int height, int pixels[]) {
        for (int x=0; x<Math.min(width,size.width); x++)
            for (int y=0; y<Math.min(height,size.height); y++)
                if (pixels[x+y*width] != ~0) {
                    background[x+y*size.width] = pixels[x+y*width];
                    iimage[x+y*size.width] = background[x+y*size.width];
                }
        update(0,0,width,height);
    }

    /**
     * Snapshots everything drawn so far into background.
     */
    public void setBackground() {
        System.arraycopy(iimage, 0, background, 0, background.length);
    }

    public Rectangle getClipBounds() { return cliparea; }

    /**
     * Replaces the clip and forwards it to lr when one is set; shape routines here read the new
     * value on their next call.
     */
    public void setClip(int x, int y, int width, int height) {
        cliparea = new Rectangle(x,y,width,height);
        if (lr != null)
            lr.setClip(cliparea);
    }
}
