/*
 * Maps plane coordinates to integer points through a shared static affine matrix: tm[0], tm[1],
 * tm[3] and tm[4] scale and rotate, and tm[6] and tm[7] translate.
 */
package elvitro.imaging;

import java.awt.Point;

public class Graphics
{
	static double theta  = 0.25;
	static double tm[] = {-17500, 0, 0, 0, 17500, 0, 340, -275, 1};
	
	public static void rotate(double theta)
	{
		// Each row is rotated from its values before the call.
		double t0 = tm[0], t3 = tm[3];
		tm[0] = t0 * Math.cos(theta) + tm[1] * -Math.sin(theta);
		tm[1] = t0 * Math.sin(theta) + tm[1] *  Math.cos(theta);
		tm[3] = t3 * Math.cos(theta) + tm[4] * -Math.sin(theta);
		tm[4] = t3 * Math.sin(theta) + tm[4] *  Math.cos(theta);
	}

public static Point transform(double x, double y)
	{
		// With the initial matrix, (0.01, 0.01) maps to (-175 + 340, 175 - 275) = (165, -100).
		int tx = (int) (tm[0] * x + tm[3] * y + tm[6]);
		int ty = (int) (tm[1] * x + tm[4] * y + tm[7]);
		return new Point(tx, ty);
	}
}
