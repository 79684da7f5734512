/*
 * Draws on the byte, buffered and int surfaces, each 20 by 10 pixels, and checks which pixels are
 * set and which rows are sent to image consumers. It also checks the shared rotation transform and
 * how a framed panel paints. Pixels are read from each surface's array at x + y * 20. The drawings
 * that reach past the edges have no asserts and pass as long as nothing throws.
 */
package elvitro.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Drawing on the three surfaces, shapes reaching past their edges.
 */
public class GraphicsTest {
	static final byte BLACK = ByteGraphics.SET_BLACK;
	static final Dimension SIZE = new Dimension(20, 10);

	/** the heights of the areas a surface sends */
	static ArrayList<Integer> sent(MemoryImageSource mis) {
		// An animated source reports each changed area to its consumers through setPixels, and
		// this list records the height of each area.
		ArrayList<Integer> heights = new ArrayList<Integer>();
		// setAnimated must come before addConsumer, so the source keeps the consumer for later
		// updates instead of dropping it after the first image.
		mis.setAnimated(true);
		mis.addConsumer(new ImageConsumer() {
			public void setDimensions(int width, int height) {}
			public void setProperties(Hashtable<?, ?> props) {}
			public void setColorModel(ColorModel model) {}
			public void setHints(int hintflags) {}
			public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
				heights.add(h);
			}
			public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
				heights.add(h);
			}
			public void imageComplete(int status) {}
		});
		// Adding the consumer sends the whole image at once. Clearing the list here means only
		// areas sent by later drawing are counted.
		heights.clear();
		return heights;
	}

	/** a line and ovals reaching far past the bottom and the top */
	static void pastTheEdges(GraphicsLite g) {
		// The line ends at y 40, and both ovals span y -6 to 14, running past the top and the
		// bottom of the 10 rows.
		g.drawLine(5, 5, 8, 40, Color.black, true);
		g.drawOval(2, -6, 12, 20, Color.black, true);
		g.fillOval(2, -6, 12, 20, Color.black, true);
	}

	@Test
	public void byteSurfaceClipsAndDrawsWholeShapes() {
		ByteGraphics g = new ByteGraphics(SIZE);
		ArrayList<Integer> heights = sent(g.mis);
		g.drawLine(2, 4, 12, 4, BLACK, true);
		// A horizontal line sends just its one row.
		assertEquals(1, heights.get(0).intValue());
		g.drawLine(3, 0, 4, 8, BLACK, true);
		// Pixels (4,4) and (4,8) on the line from (3,0) to (4,8) sit at indexes 84 and 164.
		assertEquals(BLACK, g.bimage[4 + 4 * 20]);
		assertEquals(BLACK, g.bimage[4 + 8 * 20]);
		pastTheEdges(g);
		g = new ByteGraphics(SIZE);
		// A rectangle the size of the surface must set the bottom row 9, the right column 19 and
		// the left column 0, while the centre (5,5) stays 0.
		g.drawRect(0, 0, 20, 10, BLACK, true);
		assertEquals(BLACK, g.bimage[5 + 9 * 20]);
		assertEquals(BLACK, g.bimage[19 + 5 * 20]);
		assertEquals(BLACK, g.bimage[0 + 8 * 20]);
		assertEquals(0, g.bimage[5 + 5 * 20]);
	}

	@Test
	public void bufferedSurfaceClipsAndSendsItsLines() {
		BufferedGraphics g = new BufferedGraphics(SIZE);
		ArrayList<Integer> heights = sent(g.mis);
		g.drawLine(2, 4, 12, 4, BLACK, true);
		// On the buffered surface, too, a horizontal line sends one row.
		assertEquals(1, heights.get(0).intValue());
		pastTheEdges(g);
		g = new BufferedGraphics(SIZE);
		g.drawRect(0, 0, 20, 10, BLACK, true);
		assertEquals(BLACK, g.bimage[5 + 9 * 20]);
		assertEquals(BLACK, g.bimage[19 + 5 * 20]);
	}

	@Test
	public void intSurfaceDrawsWhatFallsInsideTheClip() {
		IntGraphics g = new IntGraphics(SIZE, Color.white);
		// the clip that inBounds reads is given first
		g.setClip(new Rectangle(SIZE));
		int black = Color.black.getRGB();
		// The line from (0,-10) to (10,10) crosses row 0 at x 5, which is index 5.
		g.drawLine(0, -10, 10, 10, Color.black);
		assertEquals(black, g.iimage[5]);
		// A line leaving the bottom and ovals starting above the top must draw only inside the
		// clip.
		g.drawLine(0, 0, 10, 20, Color.black);
		g.drawOval(2, -6, 12, 20, Color.black);
		g.fillOval(2, -6, 12, 20, Color.black);
		g = new IntGraphics(SIZE, Color.white);
		g.setClip(new Rectangle(SIZE));
		g.drawRect(0, 0, 20, 10, Color.black);
		// Bottom row 9 and right column 19 are set, at indexes 185 and 119.
		assertEquals(black, g.iimage[5 + 9 * 20]);
		assertEquals(black, g.iimage[19 + 5 * 20]);
	}

	@Test
	public void rotationTurnsBothAxes() {
		// The rotation is static state shared with every test, so the finally turns it back by the
		// same angle.
		Graphics.rotate(Math.PI / 2);
		try {
			assertEquals(new Point(340, -450), Graphics.transform(0.01, 0));
		} finally {
			Graphics.rotate(-Math.PI / 2);
		}
	}

	@Test
	public void aFramedPanelDrawsItsFrameInsideItself() {
		Color frame = new Color(1, 2, 3);
		FramedJPanel panel = new FramedJPanel(frame, Color.red, Color.green);
		// The panel sits at (50,50) in its parent, but paint draws in the panel's own coordinates,
		// so its output lands at the image's (0,0).
		panel.setBounds(50, 50, 40, 30);
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		panel.paint(g);
		g.dispose();
		// Expected: the corner in the frame colour, (20,0) in red, and the centre in any colour
		// but the frame's.
		assertEquals(frame.getRGB(), image.getRGB(0, 0));
		assertEquals(Color.red.getRGB(), image.getRGB(20, 0));
		assertNotEquals(frame.getRGB(), image.getRGB(20, 15));
	}
}
