/*
 * Maintains an 8-colour, byte-per-pixel drawing buffer and exposes it as an AWT Image through an
 * animated MemoryImageSource. Each drawing call clamps its work to both the clip rectangle and the
 * buffer, writes palette indexes into the buffer, then pushes the changed region to image
 * consumers via update. A separate background copy lets drawing in SET_WHITE erase to whatever was
 * last stored as background rather than to plain white. A static 3x3 matrix, shared by every
 * instance, maps integer coordinates through rotate and translate.
 */
package elvitro.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

public class BufferedGraphics implements GraphicsLite {

    /**
     * Palette indexes stored in the pixel buffer; pixelValue treats SET_WHITE as "restore the
     * background byte" rather than as a colour of its own.
     */
    public static final byte SET_WHITE=0;
    public static final byte SET_BLACK=1;
    public static final byte SET_RED=2;
    public static final byte SET_GREEN=3;
    public static final byte SET_BLUE=4;
    public static final byte SET_YELLOW=5;
    public static final byte SET_PURPLE=6;
    public static final byte SET_CYAN=7;

    /**
     * Row-major pixel buffer, one palette index per pixel at x+y*size.width; the MemoryImageSource
     * reads this same array, so writes appear only after update sends them.
     */
    byte[] bimage;
    /**
     * Same layout as bimage; holds the bytes that drawing in SET_WHITE puts back.
     */
    byte[] background;
    MemoryImageSource mis;
    Image image;
    Dimension size;
    byte color=colorToByte(Color.white);
    boolean colored=false;
    Rectangle cliparea;

    /**
     * Eight palette entries of three bytes each, read by the IndexColorModel as interleaved colour
     * components with no alpha.
     */
    public static final byte[] map;

    static {
        map=new byte[24];
        map[0]=(byte)255;
        map[1]=(byte)255;
        map[2]=(byte)255;
        map[6]=(byte)255;
        map[10]=(byte)255;
        map[14]=(byte)255;
        map[15]=(byte)255;
        map[16]=(byte)255;
        map[18]=(byte)255;
        map[20]=(byte)255;
        map[22]=(byte)255;
        map[23]=(byte)255;
    }

    public BufferedGraphics(Dimension d) {

        size=d;

        cliparea=new Rectangle(size);

        bimage=new byte[size.width*size.height];

        for(int i=0;i<bimage.length;i++) {
            bimage[i]=SET_WHITE;
        }

        background=new byte[bimage.length];
        // The background starts as a copy of the all-white buffer, so erasing before any
        // setBackground call gives SET_WHITE.
        System.arraycopy(bimage,0,background,0,background.length);

        // The source wraps bimage directly with a scanline stride of size.width rather than
        // copying it, which is why later array writes can be pushed with newPixels.
        mis=new MemoryImageSource(size.width,size.height,new IndexColorModel(8,8,map,0,false,-1),bimage,0,size.width);

        colored=true;

        // Animation is switched on before createImage so the image keeps following newPixels calls
        // instead of taking a single snapshot.
        mis.setAnimated(true);
        image=Toolkit.getDefaultToolkit().createImage(mis);
    }

    /**
     * Static, so the running angle total is shared by every instance.
     */
    static double theta=0.0;

    static final int ROTATE=1;
    static final int OFFSETX=2;
    static final int OFFSETY=4;
    static final int SCALEX=8;
    static final int SCALEY=16;

    int transforms=0;

    /**
     * Row-major 3x3 affine matrix shared by all instances: entries 0,1 and 3,4 hold the linear
     * part and 6,7 the offset used by translate.
     */
    static double[] tm={-17500,0,0,
                        0,17500,0,
                        340,-275,1}; // initial transformation matrix

    static final Vector tracker=new Vector();

    LineRenderer lr=null;

    /**
     * The int parameter hides the static theta, so cos and sin take the argument in radians; only
     * the linear entries turn, and the offset in tm[6] and tm[7] stays put.
     */
    public void rotate(int theta) {

        BufferedGraphics.theta+=theta;
        transforms|=ROTATE;

        double tm0=tm[0];
        tm[0]=tm0*Math.cos(theta)+tm[1]*(-Math.sin(theta));
        tm[1]=tm0*Math.sin(theta)+tm[1]*Math.cos(theta);

        double tm3=tm[3];
        tm[3]=tm3*Math.cos(theta)+tm[4]*(-Math.sin(theta));
        tm[4]=tm3*Math.sin(theta)+tm[4]*Math.cos(theta);
    }

    /**
     * Applies tm to the point and truncates; with the initial matrix, (1,0) gives (-17500+340,
     * -275) = (-17160, -275).
     */
    public Point translate(int x,int y) {
        int tx,ty;
        tx=(int)((tm[0]*x)+(tm[3]*y)+tm[6]);
        ty=(int)((tm[1]*x)+(tm[4]*y)+tm[7]);

        return new Point(tx,ty);
    }

    public void setLineRenderer(LineRenderer lr) {
        this.lr=lr;
    }

    public void setColor(Color c) {
        color=colorToByte(c);
    }

    /**
     * Inverse of colorToByte for the listed indexes; any other byte value returns null.
     */
    public Color getColor() {
        if(color==SET_WHITE) {
            return Color.white;
        } else if(color==SET_BLACK) {
            return Color.black;
        } else if(color==SET_RED) {
            return Color.red;
        } else if(color==SET_GREEN) {
            return Color.green;
        } else if(color==SET_BLUE) {
            return Color.blue;
        } else if(color==SET_YELLOW) {
            return Color.yellow;
        } else if(color==SET_PURPLE) {
            return Color.magenta;
        }
        return null;
    }

    public byte rgbToByte(int rgb) {
        return colorToByte(new Color(rgb));
    }

    /**
     * Matches only exact Color equality against the listed constants; any other colour, such as
     * new Color(1,1,1), becomes SET_BLACK.
     */
    public byte colorToByte(Color c) {
        if(c.equals(Color.white)) {
            return SET_WHITE;
        } else if(c.equals(Color.black)) {
            return SET_BLACK;
        } else if(c.equals(Color.red)) {
            return SET_RED;
        } else if(c.equals(Color.green)) {
            return SET_GREEN;
        } else if(c.equals(Color.blue)) {
            return SET_BLUE;
        } else if(c.equals(Color.yellow)) {
            return SET_YELLOW;
        } else if(c.equals(Color.magenta)) {
            return SET_PURPLE;
        }
        return SET_BLACK;
    }

    public Image getImage() {
        return image;
    }

    public void pixel(int x,int y,Color c) {
        // No clip or bounds check: an x of size.width or more lands on a later row, and an index
        // outside the array throws.
        bimage[x+y*size.width]=colorToByte(c);
    }

    /**
     * Copies the overlapping part of an int RGB image into both background and buffer, skipping
     * entries equal to -1 so those pixels keep their old value.
     */
    public void setBackground(int width,int height,int[] pixels) {
        for(int x=0;x<Math.min(width,size.width);x++) {
            for(int y=0;y<Math.min(height,size.height);y++) {
                if(pixels[x+y*width]!=-1) {
                    background[x+y*size.width]=rgbToByte(pixels[x+y*width]);
                    bimage[x+y*size.width]=background[x+y*size.width];
                }
            }
        }

        // Sends the rectangle as given, not as clamped to the buffer.
        update(0,0,width,height,true);
    }

    public void setBackground() {
        // Snapshots the current drawing as the background, so later SET_WHITE drawing restores it
        // instead of white.
        System.arraycopy(bimage,0,background,0,background.length);
    }

    /**
     * These overloads fill in the current colour and notify=true, then hand off to the full form.
     */
    public void drawLine(int x1,int y1,int x2,int y2) {
        drawLine(x1,y1,x2,y2,color,true);
    }

    public void drawLine(int x1,int y1,int x2,int y2,Color c) {
        drawLine(x1,y1,x2,y2,colorToByte(c));
    }

    public void drawLine(int x1,int y1,int x2,int y2,byte value) {
        drawLine(x1,y1,x2,y2,value,true);
    }

    public void drawLine(int x1,int y1,int x2,int y2,boolean notify) {
        drawLine(x1,y1,x2,y2,color,notify);
    }

    public void drawLine(int x1,int y1,int x2,int y2,Color c,boolean notify) {
        drawLine(x1,y1,x2,y2,colorToByte(c),notify);
    }

    /**
     * Skipped only when both endpoints lie outside the clip; the drawn range, endpoints included,
     * is then clamped to the clip and the buffer.
     */
    public void drawLine(int x1,int y1,int x2,int y2,byte value,boolean notify) {
        // Each endpoint is tested as a zero-size rectangle against the clip, edges included.
        if(!inBounds(x1,y1,0,0)&&!inBounds(x2,y2,0,0)) {
            return;
        }

        int rp,bp,lp,tp;

        if(x1>x2) {
            rp=x1;lp=x2;
        } else {
            lp=x1;rp=x2;
        }

        if(y1>y2) {
            bp=y1;tp=y2; 
        } else {
            tp=y1;bp=y2;
        }

        int l,t,r,b;

        // r and b are one past the endpoints, which are drawn.
        l=Math.max(0,Math.max(lp,cliparea.x));
        // Example: a line from x=2 to x=5 in a 10-wide unclipped buffer gives l=2 and r=6, so
        // columns 2 to 5 are drawn.
        r=Math.min(size.width,Math.min(rp+1,cliparea.x+cliparea.width));
        t=Math.max(0,Math.max(tp,cliparea.y));
        b=Math.min(size.height,Math.min(bp+1,cliparea.y+cliparea.height));

        // A vertical line has no finite slope, so it is drawn as a plain run of rows in column x1.
        if(x1==x2) {
            for(int j=t;j<b;j++) {
                bimage[x1+j*size.width]=pixelValue(x1+j*size.width,value);
            }
            if(notify) {
                update(x1,t,1,b-t);
            }
            return;
        }

        double slope;

        if(y1==y2) {
            slope=0;
        } else {
            slope=(double)(y2-y1)/(double)(x2-x1);
        }

        // The line is y = slope*x + intercept through (x1,y1); each column's row is this value
        // truncated toward zero.
        double intercept=-(slope*x1)+y1;

        int j=0,lastj=0;

        // Starting from the row at column l keeps the first column from counting as a jump.
        lastj=(int)((slope*l)+intercept);
        int init=lastj;

        for(int i=l;i<r;i++) {
            j=(int)((slope*i)+intercept);
            // Rows outside the clip and the buffer are not drawn.
            if(j>=t&&j<b) {
                bimage[i+j*size.width]=pixelValue(i+j*size.width,value);
            }
            // When the row moves by more than one between columns, the rows in between are filled
            // in the current column. For example, (0,0) to (2,6) has slope 3: column 1 gets rows 0
            // to 3 and column 2 gets rows 3 to 6.
            if((j-lastj)>1) { // if we drew a discontinuous square
                for(int k=Math.max(lastj,t);k<Math.min(j,b);k++) {
                    bimage[i+k*size.width]=pixelValue(i+k*size.width,value);
                }
            } else if((lastj-j)>1) {
                for(int k=Math.max(j,t);k<Math.min(lastj,b);k++) {
                    bimage[i+k*size.width]=pixelValue(i+k*size.width,value);
                }
            }

            lastj=j;
        }

        if(notify) {
            // Both end rows are sent, so a horizontal line sends one row.
            update(l,Math.min(init,j),r-l,Math.abs(j-init)+1);
        }
    }

    /**
     * Writing SET_WHITE restores the background byte at that index; any other value is written as
     * is.
     */
    byte pixelValue(int where,byte value) {
        if(value==SET_WHITE) {
            return background[where];
        }
        return value;
    }

    public void drawRect(int x,int y,int width,int height) {
        drawRect(x,y,width,height,color,true);
    }

    public void drawRect(int x,int y,int width,int height,Color c) {
        drawRect(x,y,width,height,colorToByte(c));
    }

    public void drawRect(int x,int y,int width,int height,byte value) {
        drawRect(x,y,width,height,value,true);
    }

    public void drawRect(int x,int y,int width,int height,boolean notify) {
        drawRect(x,y,width,height,color,notify);
    }

    public void drawRect(int x,int y,int width,int height,Color c,boolean notify) {
        drawRect(x,y,width,height,colorToByte(c),notify);
    }

    public void drawRect(int x,int y,int width,int height,byte value,boolean notify) {

        // The whole rectangle is skipped only when it lies completely outside the clip.
        if(!inBounds(x,y,width,height)) {
            return;
        }

        int l,t,r,b;

        l=Math.max(0,Math.max(x,cliparea.x));
        r=Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        t=Math.max(0,Math.max(y,cliparea.y));
        b=Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        // Top edge; rows and columns cut off by the clip are simply not drawn, so a clipped
        // rectangle shows its clip border as edges.
        for(int i=l;i<r;i++) {
            bimage[i+t*size.width]=pixelValue(i+t*size.width,value);
        }

        // r and b are exclusive: the bottom edge is row b-1 and the right edge column r-1.
        for(int i=l;i<r;i++) {
            bimage[i+(b-1)*size.width]=pixelValue(i+(b-1)*size.width,value);
        }

        // Side columns skip the top and bottom rows that are already drawn. With x=2, y=3, w=4,
        // h=2, only rows 3 and 4 are written and this loop does nothing.
        for(int j=t+1;j<b-1;j++) {
            bimage[l+j*size.width]=pixelValue(l+j*size.width,value);
            bimage[r-1+j*size.width]=pixelValue(r-1+j*size.width,value);
        }

        update(l,t,r-l,b-t,notify);
    }

    public void fillRect(int x,int y,int width,int height) {
        fillRect(x,y,width,height,color,true);
    }

    public void fillRect(int x,int y,int width,int height,Color c) {
        fillRect(x,y,width,height,colorToByte(c));
    }

    public void fillRect(int x,int y,int width,int height,byte value) {
        fillRect(x,y,width,height,value,true);
    }

    public void fillRect(int x,int y,int width,int height,boolean notify) {
        fillRect(x,y,width,height,color,notify);
    }

    public void fillRect(int x,int y,int width,int height,Color c,boolean notify) {
        fillRect(x,y,width,height,colorToByte(c),notify);
    }

    public void fillRect(int x,int y,int width,int height,byte value,boolean notify) {

        if(!inBounds(x,y,width,height)) {
            return;
        }

        int l,t,r,b;

        l=Math.max(0,Math.max(x,cliparea.x));
        r=Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        t=Math.max(0,Math.max(y,cliparea.y));
        b=Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        // Every pixel with l<=i<r and t<=j<b is written, so width and height count pixels exactly.
        for(int i=l;i<r;i++) {
            for(int j=t;j<b;j++) {
                bimage[i+j*size.width]=pixelValue(i+j*size.width,value);
            }
        }

        update(l,t,r-l,b-t,notify);
    }

    public void drawOval(int x,int y,int width,int height) {
        drawOval(x,y,width,height,color,true);
    }

    public void drawOval(int x,int y,int width,int height,Color c) {
        drawOval(x,y,width,height,colorToByte(c));
    }

    public void drawOval(int x,int y,int width,int height,byte value) {
        drawOval(x,y,width,height,value,true);
    }

    public void drawOval(int x,int y,int width,int height,boolean notify) {
        drawOval(x,y,width,height,color,notify);
    }

    public void drawOval(int x,int y,int width,int height,Color c,boolean notify) {
        drawOval(x,y,width,height,colorToByte(c),notify);
    }

    public void drawOval(int x,int y,int width,int height,byte value,boolean notify) {

        if(!inBounds(x,y,width,height)) {
            return;
        }

        int l,t,r,b;

        l=Math.max(0,Math.max(x,cliparea.x));
        r=Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        t=Math.max(0,Math.max(y,cliparea.y));
        b=Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        int ycomp=0,lastcomp=0;
        // Integer halves set the centre; with an odd width the centre lies left of the true
        // middle.
        int halfWidth=width/2;
        int halfHeight=height/2;

        int cx=x+halfWidth;
        int cy=y+halfHeight;

        // halfHeight*sin(acos(u)) equals halfHeight*sqrt(1-u*u), the ellipse's half-height at
        // column offset u. For x=0, width=10, height=6: column 2 gives u=-0.6 and 3*0.8=2.4, so 2.
        lastcomp=(int)(halfHeight*Math.sin(Math.acos((double)(l-cx)/halfWidth)));

        for(int i=l;i<r;i++) {
            ycomp=(int)(halfHeight*Math.sin(Math.acos((double)(i-cx)/halfWidth)));
            // Steep parts of the curve jump several rows between columns, so vertical segments
            // join the old and new rows above and below the centre without notifying.
            if(Math.abs(ycomp-lastcomp)>1) {
                drawLine(i,cy+ycomp,i,cy+lastcomp,value,false);
                drawLine(i,cy-ycomp,i,cy-lastcomp,value,false);
            }
            // Rows outside the clip and the buffer are not drawn.
            if(cy+ycomp>=t&&cy+ycomp<b) {
                bimage[i+(cy+ycomp)*size.width]=pixelValue(i+(cy+ycomp)*size.width,value);
            }
            if(cy-ycomp>=t&&cy-ycomp<b) {
                bimage[i+(cy-ycomp)*size.width]=pixelValue(i+(cy-ycomp)*size.width,value);
            }
            lastcomp=ycomp;
        }

        // Only the clamped box is pushed; the closing line below sends its own region with the
        // same notify flag.
        update(l,t,r-l,b-t,notify);

        // Closes the right end with a vertical line at the last drawn column between the upper and
        // lower curve rows.
        drawLine(r-1,cy-ycomp,r-1,cy+ycomp,value,notify);
    }

    public void fillOval(int x,int y,int width,int height) {
        fillOval(x,y,width,height,color,true);
    }

    public void fillOval(int x,int y,int width,int height,Color c) {
        fillOval(x,y,width,height,colorToByte(c));
    }

    public void fillOval(int x,int y,int width,int height,byte value) {
        fillOval(x,y,width,height,value,true);
    }

    public void fillOval(int x,int y,int width,int height,boolean notify) {
        fillOval(x,y,width,height,color,notify);
    }

    public void fillOval(int x,int y,int width,int height,Color c,boolean notify) {
        fillOval(x,y,width,height,colorToByte(c),notify);
    }

    public void fillOval(int x,int y,int width,int height,byte value,boolean notify) {

        if(!inBounds(x,y,width,height)) {
            return;
        }

        int l,t,r,b;

        l=Math.max(0,Math.max(x,cliparea.x));
        r=Math.min(size.width,Math.min(x+width,cliparea.x+cliparea.width));
        t=Math.max(0,Math.max(y,cliparea.y));
        b=Math.min(size.height,Math.min(y+height,cliparea.y+cliparea.height));

        int ycomp=0;
        int halfWidth=width/2;
        int halfHeight=height/2;

        int cx=x+halfWidth;
        int cy=y+halfHeight;

        // Each column is filled from cy-ycomp up to, but not including, cy+ycomp, within the
        // rows t to b.
        for(int i=l;i<r;i++) {
            // Same half-height formula as drawOval. For x=0, width=10, height=6 and column 2
            // (ycomp 2, cy 3), rows 3 and 4 are filled below the centre and rows 1 and 2 above it.
            ycomp=(int)(halfHeight*Math.sin(Math.acos((double)(i-cx)/halfWidth)));
            for(int j=Math.max(cy,t);j<Math.min(cy+ycomp,b);j++) {
                bimage[i+j*size.width]=pixelValue(i+j*size.width,value);
            }
            for(int j=Math.max(cy-ycomp,t);j<Math.min(cy,b);j++) {
                bimage[i+j*size.width]=pixelValue(i+j*size.width,value);
            }
        }

        // Always notifies, whatever notify was passed.
        update(l,t,r-l,b-t);
    }

    public Rectangle getClipBounds() {
        // Returns the live rectangle, so changes made to it by the caller alter clipping for later
        // drawing.
        return cliparea;
    }

    public void setClip(int x,int y,int width,int height) {
        // Replaces the clip; drawing is still clamped to the buffer as well, so a clip larger than
        // the buffer has no extra effect.
        cliparea=new Rectangle(x,y,width,height);
    }

    void update(int x,int y) {
        update(x,y,true);
    }

    void update(int x,int y,boolean notify) {
        update(x,y,1,1,notify);
    }

    void update(int x,int y,int width,int height) {
        update(x,y,width,height,true);
    }

    void update(int x,int y,int width,int height,boolean notify) {
        // Sends the given region of bimage to the image's consumers; notify chooses whether they
        // also get a frame-complete notification.
        mis.newPixels(x,y,width,height,notify);
    }

    boolean inBounds(int x,int y,int width,int height) {
        // True when the rectangle touches or overlaps the clip, edges included. For a clip at
        // (0,0) of size 10x10, a point at (10,10) passes and one at (11,0) does not.
        return (x+width)>=cliparea.x&&(x)<=(cliparea.x+cliparea.width)&&(y+height)>=cliparea.y&&(y)<=(cliparea.y+cliparea.height);
    }

    public synchronized void paint(java.awt.Graphics g) {
        // Draws the latest image at the origin with no image observer.
        g.drawImage(image,0,0,null);
    }
}
