/*
 * Keeps an indexed-color drawing surface: a byte array of palette indices, one per pixel in
 * row-major order, wrapped by an animated MemoryImageSource that turns it into an AWT Image. Each
 * draw and fill method clips its bounding box to the surface and the clip rectangle, writes
 * palette indices into bimage through pixelValue, and then calls update so the image source pushes
 * the changed region to its consumers. A second array, background, holds a saved copy of the
 * pixels, and drawing in the white index puts that copy back instead of painting white. Lines go
 * to a LineRenderer when one is set and are otherwise drawn here.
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

/*
*
*@see GraphicsLite
*/

public class ByteGraphics implements GraphicsLite
{
	/**
	 * Palette indices stored in bimage; each one selects one triple of map, so SET_WHITE is index
	 * 0 and a newly built surface starts out all index 0.
	 */
	public static final byte SET_WHITE    = 0;
	public static final byte SET_BLACK    = 1;
	public static final byte SET_RED      = 2;
	public static final byte SET_GREEN    = 3;
	public static final byte SET_BLUE     = 4;
	public static final byte SET_YELLOW   = 5;
	public static final byte SET_PURPLE   = 6;
	public static final byte SET_CYAN     = 7;

	/**
	 * bimage is the live pixel array handed to the image source, indexed as x + y * size.width;
	 * background is the same size and is what pixelValue reads back when drawing in SET_WHITE.
	 */
	byte[]          bimage,
	                background;
		
	MemoryImageSource mis;
	Image image;
	Dimension size;
	/**
	 * Current drawing color as a palette index, used by the overloads that take no color.
	 */
	byte  color = colorToByte( Color.white );
	boolean colored = false;
	Rectangle cliparea;
	
	/**
	 * IndexColorModel reads this as eight red, green, blue triples, so palette entry i takes bytes
	 * 3i to 3i+2, and the entry order has to match the SET_ constants.
	 */
	public static final byte[] map =
	{
		( byte )255, ( byte )255, ( byte )255,
		0,                    0,  0,
		( byte )255,  0,           0,
		0,           ( byte )255,  0,
		0,                    0,   ( byte )255,
		( byte )255, ( byte )255,  0,
		( byte )255,  0,           ( byte )255,
		0,          ( byte )255, ( byte )255,

	};
	
	/**
	 * Running total, in radians, of the angles passed to rotate, shared by all instances.
	 */
	static double theta = 0d;
	
	/**
	 * Bit flags OR-ed into transforms; rotate sets ROTATE.
	 */
	static final int  ROTATE     = 1,
	     			 OFFSETX    = 2,
	     			 OFFSETY    = 4,
	     			 SCALEX     = 8,
	     			 SCALEY     = 16;
	int               transforms = 0;
	/**
	 * Static 3x3 matrix in row-major order, shared by every instance, that translate applies to
	 * the row vector (x, y, 1); the last row holds the offsets.
	 */
	static double     tm[]       = new double[ ]{
	     -17500d,  0,             0,
	     0,        17500d,        0,
	     340,      -275,          1
	                             };
	/**
	 * Maps a point through tm and truncates toward zero; with the starting matrix, (1, 1) gives tx
	 * = -17500 + 340 = -17160 and ty = 17500 - 275 = 17225.
	 */
	public Point translate( int x, int y )
	{
		int tx = ( int ) ( ( tm[ 0 ] * x ) + ( tm[ 3 ] * y ) + tm[ 6 ] );
		int ty = ( int ) ( ( tm[ 1 ] * x ) + ( tm[ 4 ] * y ) + tm[ 7 ] );
		return new Point( tx, ty );
	}
	static final Vector tracker = new Vector( );
	/**
	 * Rotates the linear part of tm by theta radians, whole radians only since the argument is an
	 * int; because tm is static, the change holds for every instance and every later translate
	 * call.
	 */
	public void rotate( int theta )
	{
		ByteGraphics.theta += theta;
		transforms |= ROTATE;
		// tm[0] and tm[3] are overwritten before tm[1] and tm[4] are computed, so their old values
		// are kept here; tm[1] and tm[4] are still unchanged when they are read.
		double tm0 = tm[ 0 ], tm3 = tm[ 3 ];
		tm[ 0 ] = ( tm0 * Math.cos( theta ) ) + ( tm[ 1 ] * -Math.sin( theta ) );
		tm[ 1 ] = ( tm0 * Math.sin( theta ) ) + ( tm[ 1 ] * Math.cos( theta ) );
		tm[ 3 ] = ( tm3 * Math.cos( theta ) ) + ( tm[ 4 ] * -Math.sin( theta ) );
		tm[ 4 ] = ( tm3 * Math.sin( theta ) ) + ( tm[ 4 ] * Math.cos( theta ) );
	}
	LineRenderer lr;
	
	/**
	 * When set, drawLine hands every line to this renderer, including the ones drawOval draws, and
	 * afterwards only updates the clipped region.
	 */
	public void setLineRenderer( LineRenderer lr )
	{ this.lr = lr; }
	public void setColor( Color c )
	{ color = colorToByte( c ); }
	public Color getColor( )
	{ return byteToColor( color ); }
	
	/**
	 * Inverse of colorToByte for the seven indices checked here; any other byte gives null.
	 */
	public Color byteToColor( byte b )
	{
		if ( b == SET_WHITE )
			return Color.white;
		else if ( b == SET_BLACK )
			return Color.black;
		else if ( b == SET_RED )
			return Color.red;
		else if ( b == SET_GREEN )
			return Color.green;
		else if ( b == SET_BLUE )
			return Color.blue;
		else if ( b == SET_YELLOW )
			return Color.yellow;
		else if ( b == SET_PURPLE )
			return Color.magenta;
		else return null;
	}

	/**
	 * Color(int) reads the low 24 bits as RGB and makes the color opaque, so any alpha bits in rgb
	 * are ignored.
	 */
	public byte rgbToByte(int rgb)
	{ return colorToByte(new Color(rgb)); }
	
	/**
	 * Only exact matches of the seven listed colors map to their index; every other color, near
	 * shades included, becomes SET_BLACK.
	 */
	public byte colorToByte(Color c)
	{
		if ( c.equals( Color.white ) )
			return SET_WHITE;
		else if ( c.equals( Color.black ) )
			return SET_BLACK;
		else if ( c.equals( Color.red ) )
			return SET_RED;
		else if ( c.equals( Color.green ) )
			return SET_GREEN;
		else if ( c.equals( Color.blue ) )
			return SET_BLUE;
		else if ( c.equals( Color.yellow ) )
			return SET_YELLOW;
		else if ( c.equals( Color.magenta ) )
			return SET_PURPLE;
		else
			return SET_BLACK;
	}

	/**
	 * Builds zeroed pixel and background arrays of width * height, then an 8-bit IndexColorModel
	 * over map with no alpha and no transparent index (-1); the clip starts as the whole surface,
	 * and setAnimated is needed for newPixels in update to send anything.
	 */
	public ByteGraphics( Dimension d )
	{
		size = d;
		cliparea = new Rectangle( size );
		bimage = new byte[ size.width * size.height ];
		for ( int i = 0; i < bimage.length; i++ )
		bimage[ i ] = ( byte ) 0;
		background = new byte[ bimage.length ];
		System.arraycopy( bimage, 0, background, 0, background.length );
		mis = new MemoryImageSource(
		          size.width,
		          size.height,
		          new IndexColorModel(
		            8,
		            8,
		            map,
		            0,
		            false,
		            -1 ),
		          bimage,
		          0,
		          size.width );
		colored = true;
		mis.setAnimated( true );
		image = Toolkit.getDefaultToolkit( ).createImage( mis );
	}
	
	public Image getImage( )
	{ return image; }
	
	/**
	 * Writes one index straight into bimage at x + y * size.width, bypassing the clip, pixelValue
	 * and update; when a LineRenderer draws through it, drawLine sends the update afterwards.
	 */
	public void pixel( int x, int y, Color c )
	{ bimage[ x + ( y * size.width ) ] = colorToByte( c ); }

	/**
	 * Copies an ARGB pixel array of the given width into both background and bimage over the part
	 * that fits the surface, and skips entries equal to -1, which keep their current values. With
	 * a 10-wide source and a 5-wide surface, only source columns 0 to 4 are read, still indexed by
	 * the source width.
	 */
	public void setBackground(int width, int height, int[] pixels)
	{
		for ( int x = 0; x < Math.min(width, size.width); x++ )
		{
			for ( int y = 0; y < Math.min(height, size.height); y++ )
			{
				if ( pixels[x + ( y * width )] != -1 )
				{
					background[ x + ( y * size.width ) ] =
					rgbToByte(pixels[x + ( y * width )]);
					bimage[ x + ( y * size.width ) ] =
					background[ x + ( y * size.width ) ];
				}
			}
		}

		update( 0, 0, width, height, true );
	}


	/**
	 * Saves the current pixels as the background, so later drawing in SET_WHITE erases back to
	 * this state.
	 */
	public void setBackground( )
	{ System.arraycopy( bimage, 0, background, 0, background.length ); }
	
	public void drawLine( int x1, int y1, int x2, int y2 )
	{ drawLine( x1, y1, x2, y2, color, true ); }
	
	public void drawLine( int x1, int y1, int x2, int y2, Color c )
	{ drawLine( x1, y1, x2, y2, colorToByte( c ) ); }
	
	public void drawLine( int x1, int y1, int x2, int y2, byte value )
	{ drawLine( x1, y1, x2, y2, value, true ); }
	
	public void drawLine( int x1, int y1, int x2, int y2, boolean notify )
	{ drawLine( x1, y1, x2, y2, color, notify ); }
	
	public void drawLine( int x1, int y1, int x2, int y2, Color c, boolean notify )
	{ drawLine( x1, y1, x2, y2, colorToByte( c ), notify ); }
	
	/**
	 * Returns early only when both endpoints lie outside the clip; l, r, t and b are the line's
	 * bounding box cut to the clip and the surface.
	 */
	public void drawLine( int x1, int y1, int x2, int y2, byte value, boolean notify )
	{
		if ( !inBounds( x1, y1, 0, 0 ) && !inBounds( x2, y2, 0, 0 ) )
			return;
		int rp, lp;
		if ( x1 > x2 )
		{
			rp = x1;
			lp = x2;
		}
		else
		{
			lp = x1;
			rp = x2;
		}
		int bp, tp;
		if ( y1 > y2 )
		{
			bp = y1;
			tp = y2;
		}
		else
		{
			tp = y1;
			bp = y2;
		}
		// r and b are exclusive, one past the endpoints, which are drawn.
		int l = Math.max(0, Math.max(lp, cliparea.x));
		int r = Math.min(size.width, Math.min(rp + 1, cliparea.x + cliparea.width));
		int t = Math.max(0, Math.max(tp, cliparea.y));
		int b = Math.min(size.height, Math.min(bp + 1, cliparea.y + cliparea.height));
		// The renderer draws the whole line, and only the clipped bounding box is sent.
		if ( lr != null )
		{
			lr.drawLine(
			  this,
			  x1, y1,
			  x2, y2,
			  byteToColor(value));
			update( l, t, r - l, b - t, notify );
			return;
		}
		// Vertical lines are handled apart because the slope form below would divide by zero; rows
		// run from t to b-1, so both ends are included.
		if ( x1 == x2 )
		{
			for ( int j = t; j < b; j++ )
				bimage[ x1 + ( j * size.width ) ]
				  = pixelValue( x1 + ( j * size.width ), value );
			if ( notify )
				update( x1, t, 1, b - t );
			return;
		}
		double slope;
		if ( y1 == y2 )
			slope = 0f;
		else
			slope = ( double ) ( y2 - y1 ) / ( double ) ( x2 - x1 );
		// Rows come from y = slope * x + intercept, truncated toward zero; for (0,0) to (4,2) the
		// slope is 0.5 and columns 0 to 4 give rows 0, 0, 1, 1, 2.
		double intercept = ( -( slope * x1 ) ) + y1;
		int j = 0, init, lastj;
		// init is the row at the first drawn column l; together with the final j it bounds the
		// rows sent to update.
		init = lastj = ( int ) ( ( slope * l ) + intercept );
		
		// When the row jumps by more than one between columns, the rows in between go into the
		// current column; for (0,0) to (2,6), column 1 gets rows 0 to 2 plus its own row 3.
		for ( int i = l; i < r; i++ )
		{
			j = ( int ) ( ( slope * i ) + intercept );
			// rows outside the clip and the surface are not drawn
			if ( j >= t && j < b )
				bimage[ i + ( j * size.width ) ]
				  = pixelValue( i + ( j * size.width ), value );
			
			// fill vertical gaps on steep lines
			if ( j - lastj > 1 )
				for ( int k = Math.max( lastj, t ); k < Math.min( j, b ); k++ )
				bimage[ i + ( k * size.width ) ]
				  = pixelValue( i + ( k * size.width ), value );
			else if ( lastj - j > 1 )
				for ( int k = Math.max( j, t ); k < Math.min( lastj, b ); k++ )
				bimage[ i + ( k * size.width ) ]
				  = pixelValue( i + ( k * size.width ), value );
			
			lastj = j;
		}
		// Both end rows are sent, so a horizontal line sends one row.
		if ( notify )
			update( l, Math.min( init, j ), r - l, Math.abs( j - init ) + 1 );
	}

	// drawing in white restores the stored background
	byte pixelValue( int where, byte value )
	{
		// where is a flat index into bimage and background, so callers pass x + y * size.width.
		if ( value != SET_WHITE )
			return value;
		else
			return background[ where ];
	}


	public void drawRect( int x, int y, int width, int height )
	{ drawRect( x, y, width, height, color, true ); }
	
	public void drawRect( int x, int y, int width, int height, Color c )
	{ drawRect( x, y, width, height, colorToByte( c ) ); }
	
	public void drawRect( int x, int y, int width, int height, byte value )
	{ drawRect( x, y, width, height, value, true ); }
	
	public void drawRect( int x, int y, int width, int height, boolean notify )
	{ drawRect( x, y, width, height, color, notify ); }
	
	public void drawRect( int x, int y, int width, int height, Color c, boolean notify )
	{ drawRect( x, y, width, height, colorToByte( c ), notify ); }
	
	/**
	 * Outlines columns x to x + width - 1 and rows y to y + height - 1 after clipping, so x = 2
	 * with width = 4 gives top and bottom rows over columns 2 to 5; a side that is clipped is
	 * drawn at the clip edge.
	 */
	public void drawRect( int x, int y, int width, int height, byte value, boolean notify )
	{
		if ( !inBounds( x, y, width, height ) )
			return;
		int l = Math.max(0, Math.max(x, cliparea.x));
		int r = Math.min(size.width, Math.min(x + width, cliparea.x + cliparea.width));
		int t = Math.max(0, Math.max(y, cliparea.y));
		int b = Math.min(size.height, Math.min(y + height, cliparea.y + cliparea.height));

		for ( int i = l;                i < r; i++ )
		{ 
			bimage[ i + ( t * size.width ) ] = 
			  pixelValue( i + ( t * size.width ), value );
		}
		for ( int i = l;                i < r; i++ )
		{ 
			bimage[ i + ( ( b - 1 ) * size.width ) ] = 
			  pixelValue( i + ( ( b - 1 ) * size.width ), value );
		}
		// r and b are exclusive: the side columns l and r-1 cover rows t+1 through b-2, between
		// the top and bottom rows at t and b-1.
		for ( int j = t + 1;            j < b - 1; j++ )
		{
			bimage[   l + ( j * size.width ) ] =
			  pixelValue( l + ( j * size.width ), value );
			bimage[ r - 1 + ( j * size.width ) ] = 
			  pixelValue( r - 1 + ( j * size.width ), value );
		}

		update( l, t, r - l, b - t, notify );
	}
	
	public void fillRect( int x, int y, int width, int height )
	{ fillRect( x, y, width, height, color, true ); }
	
	public void fillRect( int x, int y, int width, int height, Color c )
	{ fillRect( x, y, width, height, colorToByte( c ) ); }
	
	public void fillRect( int x, int y, int width, int height, byte value )
	{ fillRect( x, y, width, height, value, true ); }
	
	public void fillRect( int x, int y, int width, int height, boolean notify )
	{ fillRect( x, y, width, height, color, notify ); }
	
	public void fillRect( int x, int y, int width, int height, Color c, boolean notify )
	{ fillRect( x, y, width, height, colorToByte( c ), notify ); }
	
	/**
	 * Fills columns l to r-1 over rows t to b-1; a width or height of zero or less leaves r <= l
	 * or b <= t, so nothing is written.
	 */
	public void fillRect( int x, int y, int width, int height, byte value, boolean notify )
	{
		if ( !inBounds( x, y, width, height ) )
			return;
		int l = Math.max(0, Math.max(x, cliparea.x));
		int r = Math.min(size.width, Math.min(x + width, cliparea.x + cliparea.width));
		int t = Math.max(0, Math.max(y, cliparea.y));
		int b = Math.min(size.height, Math.min(y + height, cliparea.y + cliparea.height));

		for ( int i = l; i < r; i++ )
		{
			for ( int j = t; j < b; j++ )
			{ 
				bimage[ i + ( j * size.width ) ] =
				  pixelValue( i + ( j * size.width ), value );
			}
		}
		update( l, t, r - l, b - t, notify );
	}
	
	public void drawOval( int x, int y, int width, int height )
	{ drawOval( x, y, width, height, color, true ); }
	
	public void drawOval( int x, int y, int width, int height, Color c )
	{ drawOval( x, y, width, height, colorToByte( c ) ); }
	
	public void drawOval( int x, int y, int width, int height, byte value )
	{ drawOval( x, y, width, height, value, true ); }
	
	public void drawOval( int x, int y, int width, int height, boolean notify )
	{ drawOval( x, y, width, height, color, notify ); }
	
	public void drawOval( int x, int y, int width, int height, Color c, boolean notify )
	{ drawOval( x, y, width, height, colorToByte( c ), notify ); }
	
	/**
	 * Marks the upper and lower halves column by column around the center (cx, cy), joins columns
	 * whose heights differ by more than one with vertical lines sent without notification, and
	 * then sends the clipped box.
	 */
	public void drawOval( int x, int y, int width, int height, byte value, boolean notify )
	{
		if ( !inBounds( x, y, width, height ) )
			return;
		int l = Math.max(0, Math.max(x, cliparea.x));
		int r = Math.min(size.width, Math.min(x + width, cliparea.x + cliparea.width));
		int t = Math.max(0, Math.max(y, cliparea.y));
		int b = Math.min(size.height, Math.min(y + height, cliparea.y + cliparea.height));
		// The semi-axes are integer halves, so a width of 7 gives halfWidth = 3 and a center at
		// x + 3.
		int halfWidth = width / 2, halfHeight = height / 2, cx = x + halfWidth, cy = y + halfHeight;
		// The half-height at column i is halfHeight*sin(acos((i-cx)/halfWidth)), which equals
		// halfHeight*sqrt(1-((i-cx)/halfWidth)^2). With halfHeight = 2 it is 2 at the center and 0
		// at i-cx = halfWidth. Beyond halfWidth, acos gives NaN and the int cast turns that into 0.
		int ycomp = 0, lastcomp = ( int ) ( halfHeight * Math.sin( Math.acos( ( double ) ( l - cx ) / halfWidth ) ) );

		for ( int i = l; i < r; i++ )
		{
			ycomp = ( int ) ( halfHeight * Math.sin( Math.acos( ( double ) ( i - cx ) / halfWidth ) ) );
			// For width 8 and height 4, halfWidth is 4, and at i - cx = 2 the height is (int)(2 *
			// sin(acos(0.5))) = (int)1.73 = 1; a jump of more than one row would leave gaps, so
			// both halves get a vertical run from the old height to the new one.
			if ( Math.abs( ycomp - lastcomp ) > 1 )
			{
				drawLine( i, cy + ycomp, i, cy + lastcomp, value, false );
				drawLine( i, cy - ycomp, i, cy - lastcomp, value, false );
			}
			// rows outside the clip and the surface are not drawn
			if ( cy + ycomp >= t && cy + ycomp < b )
				bimage[ i + ( ( cy + ycomp ) * size.width ) ]
				  = pixelValue( i + ( ( cy + ycomp ) * size.width ), value );
			if ( cy - ycomp >= t && cy - ycomp < b )
				bimage[i + ( ( cy - ycomp ) * size.width )]
				  = pixelValue( i + ( ( cy - ycomp ) * size.width ), value );

			lastcomp = ycomp;
		}

		update( l, t, r - l, b - t, notify );
		// Closes the right end with a vertical line over the last column's height; this is the
		// only call in the method that passes notify on to drawLine.
		drawLine( r - 1, cy - ycomp, r - 1, cy + ycomp, value, notify );
	}
	
	public void fillOval( int x, int y, int width, int height )
	{ fillOval( x, y, width, height, color, true ); }
	
	public void fillOval( int x, int y, int width, int height, Color c )
	{ fillOval( x, y, width, height, colorToByte( c ) ); }
	
	public void fillOval( int x, int y, int width, int height, byte value )
	{ fillOval( x, y, width, height, value, true ); }
	
	public void fillOval( int x, int y, int width, int height, boolean notify )
	{ fillOval( x, y, width, height, color, notify ); }
	
	public void fillOval( int x, int y, int width, int height, Color c, boolean notify )
	{ fillOval( x, y, width, height, colorToByte( c ), notify ); }
	
	/**
	 * Uses the same column heights as drawOval, but fills each column between its upper and lower
	 * bounds instead of only marking them.
	 */
	public void fillOval( int x, int y, int width, int height, byte value, boolean notify )
	{
		if ( !inBounds( x, y, width, height ) )
			return;
		int l = Math.max(0, Math.max(x, cliparea.x));
		int r = Math.min(size.width, Math.min(x + width, cliparea.x + cliparea.width));
		int t = Math.max(0, Math.max(y, cliparea.y));
		int b = Math.min(size.height, Math.min(y + height, cliparea.y + cliparea.height));
		int j, halfWidth = width / 2, halfHeight = height / 2, cx = x + halfWidth, cy = y + halfHeight;
		int ycomp;
		for ( int i = l; i < r; i++ )
		{
			ycomp = ( int ) ( halfHeight * Math.sin( Math.acos( ( double ) ( i - cx ) / halfWidth ) ) );
			// Each column is filled from row cy-ycomp through row cy+ycomp-1, within rows t to b.
			for ( j = Math.max( cy, t ); j < Math.min( cy + ycomp, b ); j++ )
			{
				bimage[ i + ( j * size.width ) ] =
				  pixelValue( i + ( j * size.width ), value );
			}
			for ( j = Math.max( cy - ycomp, t ); j < Math.min( cy, b ); j++ )
			{
				bimage[ i + ( j * size.width ) ] =
				  pixelValue( i + ( j * size.width ), value );
			}
		}
		update( l, t, r - l, b - t, notify );
	}

	/**
	 * Returns the stored Rectangle itself, so changing it changes the clip used by later drawing.
	 */
	public Rectangle getClipBounds( )
	{ return cliparea; }

	/**
	 * Replaces the clip without intersecting it with the surface; each draw and fill method clamps
	 * to both.
	 */
	public void setClip( int x, int y, int width, int height )
	{ cliparea = new Rectangle( x, y, width, height ); }

	void update( int x, int y )
	{ update( x, y, true ); }
	
	void update( int x, int y, boolean notify )
	{ update( x, y, 1, 1, notify ); }
	
	void update( int x, int y, int width, int height )
	{ update( x, y, width, height, true ); }
	
	/**
	 * All updates end here; notify is passed to newPixels as its frame flag, and when true the
	 * consumers are told a frame is complete.
	 */
	void update( int x, int y, int width, int height, boolean notify )
	{ mis.newPixels( x, y, width, height, notify ); }
	
	/**
	 * Tests overlap with the clip using inclusive edges, so a shape that only touches the border
	 * still passes: x = -5 with width 5 gives x + width = 0, which is not below a clip starting at
	 * 0.
	 */
	boolean inBounds( int x, int y, int width, int height )
	{
		return (x + width >= cliparea.x &&
		        x         <= cliparea.x + cliparea.width &&
		        y + height >= cliparea.y &&
		        y         <= cliparea.y + cliparea.height);
	}

	/**
	 * Draws the current image at the origin with no observer while holding this object's lock.
	 */
	public synchronized void paint( final java.awt.Graphics g )
	{ g.drawImage( image, 0, 0, null ); }
}
