/*
 * Rasterizes a line segment by walking inward from both endpoints at once, placing two pixels per
 * step on each side using one of a few fixed patterns. drawLine turns direction into step signs
 * and picks the longer axis as the major one. It then splits on whether the minor axis gains less
 * than half a unit per major step. Every pixel goes through the caller's GraphicsLite.pixel, and
 * the clip rectangle inherited from Drawer is not consulted here.
 */
package elvitro.imaging;

import java.awt.Color;

public class DoubleLineDrawer extends Drawer implements LineRenderer
{
	String algorithm = "Symetric double-step";
	public DoubleLineDrawer()
	{
	}
	
	public void drawLine(GraphicsLite surface, int x0, int y0, int x1, int y1, Color color)
	{
		int dy = y1 - y0;
		int dx = x1 - x0;
		int stepx, stepy;

		// The deltas become magnitudes and their signs move into stepx and stepy, so every branch
		// below works on non-negative dx and dy and direction comes only from the steps.
		if (dy < 0)
		{
			dy = -dy;
			stepy = -1;
		} else
		{
			stepy = 1;
		}
		if (dx < 0)
		{
			dx = -dx;
			stepx = -1;
		} else
		{
			stepx = 1;
		}

		// Both ends are drawn at once, stepping two pixels per iteration from each side
		surface.pixel(x0, y0, color);
		surface.pixel(x1, y1, color);
		// x is the major axis only when dx strictly exceeds dy, so a 45-degree line (dx == dy)
		// takes the y-major branch.
		if (dx > dy)
		{
			// After the two endpoints, dx - 1 interior pixels remain, filled four per iteration
			// (two from each end); for dx = 10 that gives length 2 and extras 1, so 2 + 8 + 1 = 11
			// = dx + 1 pixels.
			int length = (dx - 1) >> 2;
			int extras = (dx - 1) & 3;
			// incr2 = 4dy - 2dx is negative exactly when dy < dx / 2, so each pair of x steps
			// rises at most one row; for dx = 10, dy = 3 it is 12 - 20 = -8, the shallow branch.
			int incr2 = (dy << 2) - (dx << 1);
			if (incr2 < 0)
			{
				// d starts at 4dy - dx and gains incr1 after a flat pair; c splits the one-rise
				// case, where d < c rises on the second pixel of the pair and otherwise on the
				// first.
				int c = dy << 1;
				int incr1 = c << 1;
				int d = incr1 - dx;
				// Each pass moves the start side two columns forward and the end side two back.
				// The second step happens inside the pixel calls because Java evaluates x0 +=
				// stepx before the call, leaving x0/y0 and x1/y1 on the last pixel drawn on each
				// side.
				for (int i = 0; i < length; i++)
				{
					x0 += stepx;
					x1 -= stepx;
					// A negative d keeps both pixels of the pair on the current row, mirrored at
					// the far end.
					if (d < 0)
					{
						surface.pixel(x0, y0, color);
						surface.pixel(x0 += stepx, y0, color);
						surface.pixel(x1, y1, color);
						surface.pixel(x1 -= stepx, y1, color);
						d += incr1;
					} else
					{
						if (d < c)
						{
							surface.pixel(x0, y0, color);
							surface.pixel(x0 += stepx, y0 += stepy, color);
							surface.pixel(x1, y1, color);
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
						} else
						{
							surface.pixel(x0, y0 += stepy, color);
							surface.pixel(x0 += stepx, y0, color);
							surface.pixel(x1, y1 -= stepy, color);
							surface.pixel(x1 -= stepx, y1, color);
						}
						d += incr2;
					}
				}
				// Up to three leftover pixels are placed from the final d: the first two continue
				// from the start side and the third steps in from the end side.
				if (extras > 0)
				{
					if (d < 0)
					{
						surface.pixel(x0 += stepx, y0, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1, color);
					} else
					if (d < c)
					{
						surface.pixel(x0 += stepx, y0, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1, color);
					} else
					{
						surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 1) 
							surface.pixel(x0 += stepx, y0, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
					}
				}
			} else
			{
				// For dy >= dx / 2, c = 2(dy - dx) is not positive, d starts at 4dy - 3dx, and a
				// positive d makes both pixels of the pair rise a row.
				int c = (dy - dx) << 1;
				int incr1 = c << 1;
				int d = incr1 + dx;

				for (int i = 0; i < length; i++)
				{
					x0 += stepx;
					x1 -= stepx;

					if (d > 0)
					{
						surface.pixel(x0, y0 += stepy, color);
						surface.pixel(x0 += stepx, y0 += stepy, color);
						surface.pixel(x1, y1 -= stepy, color);
						surface.pixel(x1 -= stepx, y1 -= stepy, color);
						d += incr1;
					} else
					{
						if (d < c)
						{
							surface.pixel(x0, y0, color);
							surface.pixel(x0 += stepx, y0 += stepy, color);
							surface.pixel(x1, y1, color);
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
						} else
						{
							surface.pixel(x0, y0 += stepy, color);
							surface.pixel(x0 += stepx, y0, color);
							surface.pixel(x1, y1 -= stepy, color);
							surface.pixel(x1 -= stepx, y1, color);
						}
						d += incr2;
					}
				}
				if (extras > 0)
				{
					if (d > 0)
					{
						surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
					} else
					if (d < c)
					{
						surface.pixel(x0 += stepx, y0, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1, color);
					} else
					{
						surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0, color);
						if (extras > 2)
						{
							if (d > c)
								surface.pixel(x1 -= stepx, y1 -= stepy, color);
							else
								surface.pixel(x1 -= stepx, y1, color);
						}
					}
				}
			}
		} else
		{
			// The same scheme with the axes swapped: y advances on every pixel and x is the minor
			// axis; for dy = 9 this gives length 2 and extras 0.
			int length = (dy - 1) >> 2;
			int extras = (dy - 1) & 3;
			int incr2 = (dx << 2) - (dy << 1);
			if (incr2 < 0)
			{
				int c = dx << 1;
				int incr1 = c << 1;
				int d = incr1 - dy;
				for (int i = 0; i < length; i++)
				{
					y0 += stepy;
					y1 -= stepy;
					if (d < 0)
					{
						surface.pixel(x0, y0, color);
						surface.pixel(x0, y0 += stepy, color);
						surface.pixel(x1, y1, color);
						surface.pixel(x1, y1 -= stepy, color);
						d += incr1;
					} else
					{
						if (d < c)
						{
							surface.pixel(x0, y0, color);
							surface.pixel(x0 += stepx, y0 += stepy, color);
							surface.pixel(x1, y1, color);
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
						} else
						{
							surface.pixel(x0 += stepx, y0, color);
							surface.pixel(x0, y0 += stepy, color);
							surface.pixel(x1 -= stepx, y1, color);
							surface.pixel(x1, y1 -= stepy, color);
						}
						d += incr2;
					}
				}
				if (extras > 0)
				{
					if (d < 0)
					{
						surface.pixel(x0, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1, y1 -= stepy, color);
					} else if (d < c)
					{
						surface.pixel(x0, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1, y1 -= stepy, color);
					} else
					{
						surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
					}
				}
			} else
			{
				int c = (dx - dy) << 1;
				int incr1 = c << 1;
				int d = incr1 + dy;

				for (int i = 0; i < length; i++)
				{
					y0 += stepy;
					y1 -= stepy;

					if (d > 0)
					{
						surface.pixel(x0 += stepx, y0, color);
						surface.pixel(x0 += stepx, y0 += stepy, color);
						surface.pixel(x1 -= stepx, y1, color);
						surface.pixel(x1 -= stepx, y1 -= stepy, color);
						d += incr1;
					} else
					{
						if (d < c)
						{
							surface.pixel(x0, y0, color);
							surface.pixel(x0 += stepx, y0 += stepy, color);
							surface.pixel(x1, y1, color);
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
						} else
						{
							surface.pixel(x0 += stepx, y0, color);
							surface.pixel(x0, y0 += stepy, color);
							surface.pixel(x1 -= stepx, y1, color);
							surface.pixel(x1, y1 -= stepy, color);
						}
						d += incr2;
					}
				}
				if (extras > 0)
				{
					if (d > 0)
					{
						surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1 -= stepx, y1 -= stepy, color);
					} else
					if (d < c)
					{
						surface.pixel(x0, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 2)
							surface.pixel(x1, y1 -= stepy, color);
					} else
					{
						surface.pixel(x0 += stepx, y0 += stepy, color);
						if (extras > 1)
							surface.pixel(x0, y0 += stepy, color);
						if (extras > 2)
						{
							if (d > c)
								surface.pixel(x1 -= stepx, y1 -= stepy, color);
							else
								surface.pixel(x1, y1 -= stepy, color);
						}
					}
				}
			}
		}
	}
	
	public String getAlgorithm()
	{
		return algorithm;
	}
	
}
