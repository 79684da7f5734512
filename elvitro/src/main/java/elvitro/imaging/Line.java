package elvitro.imaging;

import java.awt.geom.Point2D;

/** A line */
public class
Line
{
    double slope;
    double intercept;
    /**
     * Set only by the two-point constructors. The other constructors leave these at 0.
     */
    int x1; // debugging info
    int x2;
    int y1;
    int y2;

    /**
     * The coordinates are ints, so their difference is a whole number and this test means exact
     * equality.
     */
    private static final double EPS = 0.000000000001;

    // Build a line from slope and intercept
    public Line(double slope, double intercept) {
        this.slope = slope;
        this.intercept = intercept;
    }

    // Build a line from one point and a slope
    public Line(int x1, int y1, double slope) {
        intercept = -(slope * x1) + y1;
        this.slope = slope;
    }

    // Build a line from two points
    public Line(int x1, int y1, int x2, int y2) {

        // Compute slope and intercept from two points
        if (Math.abs((double)x1 - (double)x2) < EPS)
            slope = Double.POSITIVE_INFINITY;
        else if (Math.abs((double)y1 - (double)y2) < EPS)
            slope = 0;
        else
            slope = (double)(y2-y1) / (x2-x1);
        // For a vertical line this is -infinity*x1 + y1: NaN when x1 is 0, otherwise infinite.
        // getY is then meaningless.
        intercept = -(slope*x1) + y1;

        // Save building blocks for debugging
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    // Build a line from two points
    public Line(Point2D from, Point2D to) {
        // The casts truncate toward zero: 2.9 becomes 2 and -2.9 becomes -2.
        this((int)from.getX(), (int)from.getY(), (int)to.getX(), (int)to.getY());
    }

    // Lookup up Y coordinate of line
    public int getY(int x) {
        // Truncates toward zero rather than rounding.
        return (int)(slope * x + intercept);
    }

    // Get an angle representation from a rise/run representation of a line
    public double slopeToAngle() {
        // The result lies in (-pi/2, pi/2). An infinite slope gives pi/2.
        return Math.atan(slope);
    }

    // Get a rise/run representation from an angle representation of a line
    public static double angleToSlope(double alpha) {
        return Math.tan(alpha);
    }

    // Get the angle of the line
    public double getAngle() {
        return Math.atan(slope);
    }

    // Get slope
    public double getSlope() {
        return slope;
    }

    // Get intercept
    public double getIntercept() {
        return intercept;
    }
}
