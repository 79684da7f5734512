/*
 * Holds a fixed-size ByteGraphics buffer and forwards each drawing, color and clip call to it
 * unchanged, while paint copies the buffer's image onto an AWT Graphics at the origin.
 * setBackground(Image) first unpacks an AWT image into an int pixel array before handing it on,
 * and clear fills the current clip with white while keeping the caller's drawing color.
 */
package elvitro.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class ViewPort {
	/**
	 * Used only by clear, which fills with it and then restores the previous color.
	 */
	Color clearColor=Color.white;
	Dimension size=null;
	GraphicsLite gl=null;
	
	/**
	 * The buffer's size is fixed here from d; nothing in this class replaces gl afterwards.
	 */
	public ViewPort(Dimension d) {
		size=d;
		gl=new ByteGraphics(d);
	}
	
	public void paint(java.awt.Graphics g) {
		// Throwables from the buffer are printed and swallowed so the AWT paint caller never sees
		// them; with a null observer no one is notified if the image is not fully ready.
		try {
			g.drawImage(gl.getImage(),0,0,null);
			
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}
	
	public void setBackground(Image i) {
		int width= i.getWidth(null);
		int height= i.getHeight(null);
		
		// Rows are packed with scan width equal to the image width and offset 0, so pixel (x, y)
		// lands at y*width + x; a 100x50 image fills 5000 ints and pixel (3, 2) sits at index 203.
		int pixels[]=new int[width*height];
		PixelGrabber pg=new PixelGrabber(i,0,0,width,height,pixels,0,width);
		try {
			// The pixels reach gl only when grabbing finishes and the status shows a whole image
			// or a whole frame; otherwise, or on interruption, gl.setBackground is not called at
			// all.
			if (pg.grabPixels() && (pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS))!=0) {
				gl.setBackground(width,height,pixels);
				return;
			}
		}
		catch (InterruptedException iex) {
			iex.printStackTrace();
		}
	
	}
	
	public void setLineRenderer(LineRenderer lr) {
		gl.setLineRenderer(lr);
	}
	
	public void setBackground() {
		gl.setBackground();
	}
	
	public void setColor(Color c) {
		gl.setColor(c);
	}
	
	public Color getColor() {
		return gl.getColor();
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		gl.drawLine(x1,y1,x2,y2);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2, Color c) {
		gl.drawLine(x1,y1,x2,y2,c);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2, boolean notify) {
		gl.drawLine(x1,y1,x2,y2,notify);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2, Color c, boolean notify) {
		gl.drawLine(x1,y1,x2,y2,c,notify);
	}
		
	public void drawRect(int x, int y, int width, int height) {
		gl.drawRect(x,y,width,height);
	}
	
	public void drawRect(int x, int y, int width, int height, Color c) {
		gl.drawRect(x,y,width,height,c);
	}
	
	public void drawRect(int x, int y, int width, int height, boolean notify) {
		gl.drawRect(x,y,width,height,notify);	
	}	
	
	public void drawRect(int x, int y, int width, int height, Color c, boolean notify) {
		gl.drawRect(x,y,width,height,c, notify);
	}
	
	public void fillRect(int x, int y, int width, int height) {
		gl.fillRect(x,y,width,height);
	}
	
	public void fillRect(int x, int y, int width, int height, Color c) {
		gl.fillRect(x,y,width,height,c);
	}
	
	public void fillRect(int x, int y, int width, int height, boolean notify) {
		gl.fillRect(x,y,width,height,notify);
	}
	
	public void fillRect(int x, int y, int width, int height, Color c, boolean notify) {
		gl.fillRect(x,y,width,height,c,notify);
	}
	
	public void drawOval(int x, int y, int width, int height) {
		gl.drawOval(x,y,width,height);
	}
	
	public void drawOval(int x, int y, int width, int height, Color c) {
		gl.drawOval(x,y,width,height,c);
	}
	
	public void drawOval(int x, int y, int width, int height, boolean notify) {
		gl.drawOval(x,y,width,height,notify);
	}
	
	public void drawOval(int x, int y, int width, int height, Color c, boolean notify) {
		gl.drawOval(x,y,width,height,c,notify);
	}
	
	public void fillOval(int x, int y, int width, int height) {
		gl.fillOval(x,y,width,height);
	}
	
	public void fillOval(int x, int y, int width, int height, Color c) {
		gl.fillOval(x,y,width,height,c);
	}
	
	public void fillOval(int x, int y, int width, int height, boolean notify) {
		gl.fillOval(x,y,width,height,notify);
	}
	
	public void fillOval(int x, int y, int width, int height, Color c, boolean notify) {
		gl.fillOval(x,y,width,height, c, notify);
	}
	
	public void setClip(int x, int y, int width, int height) {
		gl.setClip(x,y,width,height);
	}
	
	public Rectangle getClipBounds() {
		return gl.getClipBounds();
	}
	
	public void clear() {
		try {
			Color old=gl.getColor();
			gl.setColor(clearColor);
			// Only the current clip area is cleared, not necessarily the whole viewport, and the
			// fill passes notify as true.
			Rectangle r=gl.getClipBounds();
			gl.fillRect(r.x,r.y,r.width,r.height, true);
			gl.setColor(old);
		}
		catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}
	
	
}
