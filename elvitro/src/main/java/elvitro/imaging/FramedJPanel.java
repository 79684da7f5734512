/*
 * Swing panel that paints its normal content and then a two-pixel frame along all four edges in
 * three shades. Each edge helper paints a corner pixel in color1, an outer line in color2 and an
 * inner line in color3. The colors are static fields, so every instance shares them.
 */
package elvitro.imaging;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * Draw a bin or panel with a frame around it.
 */

public class FramedJPanel extends JPanel {
	static protected Color color1 = new Color(126, 126, 126);
	static protected Color color2 = new Color(194, 194, 194);
	static protected Color color3 = new Color(242, 242, 242);
	

	static final LoggerInterface logger = Logger.getInstance("root.org.utils.gui");

	/**
	 * Overwrites the shared static colors, so the panel constructed last sets the frame colors for
	 * all panels painted afterwards.
	 */
	public FramedJPanel(Color color1, Color color2, Color color3) {
		FramedJPanel.color1 = color1;
		FramedJPanel.color2 = color2;
		FramedJPanel.color3 = color3;
	}

	public void paint(java.awt.Graphics g) {
		System.out.println("FramedJPanel: paint graphics " + g);
		if (null == g)
			return;
		super.paint(g);
		Dimension cd = getSize();

		// g draws in the panel's own coordinates and is clipped to it, so the frame lines its
		// edges.
		drawHorizontal(g, 0, 0, cd.width - 1);
		drawVertical(g, 0, 0, cd.height - 1);
		// The bottom and right edges start at size minus two so their two lines end on the last
		// row and column; being drawn last, they overwrite the top and left lines where the edges
		// meet.
		drawHorizontal(g, 0, cd.height - 2, cd.width - 1);
		drawVertical(g, cd.width - 2, 0, cd.height - 1);
	}

	static void drawHorizontal(java.awt.Graphics g, int x, int y, int width) {
		g.setColor(color1);
		g.drawLine(x, y, x, y);// upper left corner
		g.setColor(color2);
		g.drawLine(x + 1, y, x + width, y);
		g.drawLine(x, y + 1, x, y + 1);
		g.setColor(color3);
		g.drawLine(x + 1, y + 1, x + width, y + 1);
	}

	static void drawVertical(java.awt.Graphics g, int x, int y, int height) {
		g.setColor(color1);
		g.drawLine(x, y, x, y);
		g.setColor(color2);
		g.drawLine(x, y + 1, x, y + height);
		g.drawLine(x + 1, y, x + 1, y);
		g.setColor(color3);
		g.drawLine(x + 1, y + 1, x + 1, y + height);
	}

}
