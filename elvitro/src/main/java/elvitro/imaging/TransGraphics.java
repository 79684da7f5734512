/*
 * Maps double coordinates to integer points through a static 3x3 matrix that rotate turns in place
 * and transform applies; since tm is static, a rotation through any instance changes what every
 * instance's transform returns.
 */
package elvitro.imaging;

import java.awt.Point;
import java.util.Vector;

public class TransGraphics {
	static double theta=0.0;

        final static int ROTATE=0x1;
        final static int OFFSETX=0x2;
        final static int OFFSETY=0x4;
        final static int SCALEX=0x8;
        final static int SCALEY=0x10;

		
        int transforms=0;	
	static double tm[]={ -17500.0,0.0,   0.0,    0.0,  17500.0,  0.0,  340.0,   -275.0,   1.0};
	final static Vector tracker=new Vector();
						
	public void rotate(double theta) {
		TransGraphics.theta+=theta;
		transforms|=ROTATE;
		
		// keep the original values so each row is rotated consistently
		double m0=tm[0];
		double m3=tm[3];
		tm[0]=m0*Math.cos(theta)+tm[1]*-Math.sin(theta);
		tm[1]=m0*Math.sin(theta)+tm[1]*Math.cos(theta);
		tm[3]=m3*Math.cos(theta)+tm[4]*-Math.sin(theta);
		tm[4]=m3*Math.sin(theta)+tm[4]*Math.cos(theta);
		
	}
	
	public Point transform(double x, double y) {
		
		// With the starting matrix, (0.5, 0.5) gives tx = -8750 + 0 + 340 = -8410 and ty = 0 +
		// 8750 - 275 = 8475.
		int tx=(int)(tm[0]*x+tm[3]*y+tm[6]);
		int ty=(int)(tm[1]*x+tm[4]*y+tm[7]);
		
		return new Point(tx,ty);
	}
		
}
