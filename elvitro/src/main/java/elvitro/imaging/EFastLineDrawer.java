/*
 * Draws a line with a 16.16 fixed-point walk along the longer axis, adding a constant slope per
 * pixel and rounding the minor coordinate. Depending on axis and direction, one of four loops
 * runs, visiting each major coordinate from start to end inclusive; a zero-length line falls to
 * the last loop and plots one pixel.
 */
package elvitro.imaging;

import java.awt.Color;

public class EFastLineDrawer extends Drawer
		implements LineRenderer {

	String algorithm = "EFLA-E";


	public EFastLineDrawer() {

	}

	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public void drawLine(GraphicsLite g, int x, int y, int x2, int y2, Color c) {
		int j;
		int yLonger = 0;
		int incrementVal;
		int shortLen = y2 - y;
		int longLen = x2 - x;
		if (java.lang.Math.abs(shortLen) > java.lang.Math.abs(longLen)) {
			int swap = shortLen;
			shortLen = longLen;
			longLen = swap;
			yLonger = 1;
		}
		// zero-length line
		if (longLen == 0) {
			incrementVal = 0;
		} else {
			// For (0,0)-(4,2) the slope is 131072 / 4 = 32768, and j starting at 0x8000 (one half)
			// yields y = 0, 1, 1, 2, 2 after >> 16. Coordinates and deltas beyond ±32767 overflow
			// the << 16.
			incrementVal = (shortLen << 16) / longLen;
		}
		if (yLonger != 0) {
			if (longLen > 0) {
				longLen += y;
				j = 0x8000 + (x << 16);
				for (int i = y; i <= longLen; i++) {
					g.pixel(j >> 16, i, c);
					j += incrementVal;
				}
				return;
			}
			longLen += y;
			j = 0x8000 + (x << 16);
			for (int i = y; i >= longLen; i--) {
				g.pixel(j >> 16, i, c);
				j -= incrementVal;
			}
			return;
		}
		if (longLen > 0) {
			longLen += x;
			j = 0x8000 + (y << 16);
			for (int i = x; i <= longLen; i++) {
				g.pixel(i, j >> 16, c);
				j += incrementVal;
			}
			return;
		}
		longLen += x;
		j = 0x8000 + (y << 16);
		for (int i = x; i >= longLen; i--) {
			g.pixel(i, j >> 16, c);
			j -= incrementVal;
		}
	}
}
